/*
 * Read-only holder of hotspot settings. Nothing here compares password with confirmPassword, so
 * that check is left to callers. With no setters, values arrive reflectively; unset ints read 0,
 * strings null and the flag false.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonObuHotspotConfigParam {
	private int autoShutOffTime;
	private int forceShutOffTime;
	private String SSIDName;
	private String password;
	private String confirmPassword;
	private boolean broadcastSSIDFlag;
	
	public int getAutoShutOffTime() {
		return autoShutOffTime;
	}
	public int getForceShutOffTime() {
		return forceShutOffTime;
	}
	public String getSSIDName() {
		return SSIDName;
	}
	public String getPassword() {
		return password;
	}
	public String getConfirmPassword() {
		return confirmPassword;
	}
	public boolean isBroadcastSSIDFlag() {
		return broadcastSSIDFlag;
	}
	
	
}
