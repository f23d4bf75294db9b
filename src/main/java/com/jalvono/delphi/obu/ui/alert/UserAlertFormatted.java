/*
 * Turns a user alert's message and title tokens into localized display strings. In the message,
 * every "{tenantServiceTitle}" is replaced by the tenant service title read from the external
 * configuration. The no-argument constructor leaves both strings empty instead of null.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.content.Context;

import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.util.ResourceUtil;

public class UserAlertFormatted {

	private String messageString = "";
	private String titleString = "";

	public UserAlertFormatted(){
		
	}
	
	public UserAlertFormatted(Context context, UserAlert alert, ExternalConfigurationManager externalConfigurationManager) {
		messageString = ResourceUtil.getLocalizedStringFromStringToken(context, alert.token);
		// The replacement only runs on the message; the title text is used exactly as the resource
		// lookup returns it.
		messageString = messageString.replace("{tenantServiceTitle}", externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.TenantServiceTitle));
		titleString = ResourceUtil.getLocalizedStringFromStringToken(context, alert.titleToken);
	}

	public String getMessageString() {
		return messageString;
	}

	public String getTitleString() {
		return titleString;
	}

}
