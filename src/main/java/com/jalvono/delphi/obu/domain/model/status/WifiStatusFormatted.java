/*
 * Stores whether the Wi-Fi hotspot is enabled as the text "true" or "false".
 */
package com.jalvono.delphi.obu.domain.model.status;

public class WifiStatusFormatted {

	private String wifiHotspotEnabled;

	/**
	 * @param wifiHotspotEnabled the wifiHotspotEnabled to set
	 */
	public void setWifiHotspotEnabled(boolean wifiHotspotEnabled) {
		if (wifiHotspotEnabled==true) {
			this.wifiHotspotEnabled = Boolean.toString(true);
		} else {
			this.wifiHotspotEnabled = Boolean.toString(false);
		}
	}

}
