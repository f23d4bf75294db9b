/*
 * Pairs a vehicleId with a setting name; both are strings and null when unset.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonVehicleDetailSettingParam {
	private String vehicleId;
	private String setting;

	public String getVehicleId(){
		return vehicleId;
	}

	public String getSetting(){
		return setting;
	}
}
