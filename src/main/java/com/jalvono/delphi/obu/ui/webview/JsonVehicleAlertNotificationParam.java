/*
 * Both lists are only read here. Nothing assigns them, so they stay null unless filled
 * reflectively.
 */
package com.jalvono.delphi.obu.ui.webview;

import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;

import java.util.ArrayList;

/**
 * Carries the alert configuration settings and notifications of a vehicle.
 */
public class JsonVehicleAlertNotificationParam {

	private ArrayList<VehicleAlertConfigurationSetting> alertConfiguration;
	private ArrayList<VehicleAlertConfigurationNotification> notifications;

	/**
	 * Hands back the stored list itself, so edits made by the caller change this object's list.
	 */
	public ArrayList<VehicleAlertConfigurationSetting> getAlertConfiguration() {
		return this.alertConfiguration;
	}

	public ArrayList<VehicleAlertConfigurationNotification> getNotifications() {
		return this.notifications;
	}

}
