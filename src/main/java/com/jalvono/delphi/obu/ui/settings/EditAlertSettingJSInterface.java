/*
 * Bridges calls from the page's JavaScript into the fragment: each method parses its JSON argument
 * with Gson and forwards the result, sending settings plus notifications to updateAlertSetting and
 * a geofence id to editGeofence.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonIdStringParam;
import com.jalvono.delphi.obu.ui.webview.JsonVehicleAlertNotificationParam;

public class EditAlertSettingJSInterface extends BaseJSInterface<EditAlertSettingFragment> {

	public EditAlertSettingJSInterface(EditAlertSettingFragment fragment) {
		super(fragment);
	}

	@JavascriptInterface
	public void updateAlertConfiguration(String json) {
		Gson gson = new Gson();
		JsonVehicleAlertNotificationParam parm = gson.fromJson(json, JsonVehicleAlertNotificationParam.class);
		fragment.updateAlertSetting(parm.getAlertConfiguration(), parm.getNotifications());
	}

	@JavascriptInterface
	public void manageGeofence(String json) {
		Gson gson = new Gson();
		JsonIdStringParam parm = gson.fromJson(json, JsonIdStringParam.class);
		// The id is used as the geofence name.
		fragment.editGeofence(parm.getId());
	}
}
