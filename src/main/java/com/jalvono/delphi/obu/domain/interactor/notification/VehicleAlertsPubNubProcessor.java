/*
 * When a message arrives on a vehicle channel, ignores its body and asks the server for that
 * vehicle's alerts. The vehicle's refresh date is recorded only if that request finishes with code
 * 200. process stores the request id and vehicle id in fields, and the listener checks the id
 * against every finished request. A second message arriving before the first request finishes
 * replaces both fields, so only the latest request can update the date.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

public class VehicleAlertsPubNubProcessor implements PubNubProcessor {

	private final DelphiRequestHelper requestHelper;
	private final SessionManager sessionManager;
	private final SharedPreferences sharedPreferences;
	private final DateProvider dateProvider;

	/**
	 * Holds the id of the latest request started by process; the listener compares finished
	 * requests against it.
	 */
	private int requestId;
	private long vehicleId;

	@Inject
	VehicleAlertsPubNubProcessor(DelphiRequestHelper requestHelper, SessionManager sessionManager,
								 SharedPreferences sharedPreferences, DateProvider dateProvider) {
		this.requestHelper = requestHelper;
		this.sessionManager = sessionManager;
		this.sharedPreferences = sharedPreferences;
		this.dateProvider = dateProvider;
	}

	@Override
    public void process(String channel, Object rawMsg) {
		// The channel name must be a vehicle id in decimal, such as "7"; any other channel makes
		// parseLong throw NumberFormatException.
		Long vehicleId = Long.parseLong(channel);
    	Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleId, (rawMsg != null ? rawMsg.toString() : null));
		this.vehicleId = vehicleId;
		// The message body is not used; any message on the channel simply triggers a fresh alerts
		// request.
		requestId = requestHelper.getVehicleAlerts(sessionManager.getSessionUserId(), vehicleId);
		requestHelper.addOnRequestFinishedListener(requestListener);
    }

	private final RequestHelper.OnRequestFinishedListener requestListener = new RequestHelper.OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
			// Results of unrelated requests pass through here and are ignored. The matching
			// request detaches the listener, even when it failed.
			if (requestId == VehicleAlertsPubNubProcessor.this.requestId) {
				requestHelper.removeOnRequestFinishedListener(this);
				// Any code other than 200 leaves the stored refresh date unchanged.
				if (resultCode == 200) {
					updateVehicleRefreshDate(dateProvider.get());
				}
			}
		}
	};

	private void updateVehicleRefreshDate(Date date) {
		VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(vehicleId), date);
	}

}
