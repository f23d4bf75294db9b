package com.jalvono.delphi.obu.ui.webview;

/**
 * When the user clicks "save" this passes the new email address
 */
public class JsonSettingsEmailAddressChangeParam {
	/**
	 * No setter exists, so this stays null unless written to directly.
	 */
	private String notificationEmailAddress;
	
	public String getNotificationEmailAddress() {
		return this.notificationEmailAddress;
	}
}
