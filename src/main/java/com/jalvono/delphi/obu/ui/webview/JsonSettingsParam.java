package com.jalvono.delphi.obu.ui.webview;

/**
 * Both fields are public and stay null when not supplied.
 */
public class JsonSettingsParam {
	/*
	 * When the user clicks "save" this passes the name of the "setting" and the string or boolean parameter.
	 */

	/**
	 * Name of the setting that changed.
	 */
	public String setting;

	/**
	 * String or Boolean parameter, e.g. "24", "8097", true
	 */
	public String param;
}
