/*
 * Action and deviceId strings with getters only; unset values return null.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonPairedSettingsParam {
	private String action;
	private String deviceId;

	public String getAction() {
		return this.action;
	}

	public String getDeviceId() {
		return this.deviceId;
	}
}
