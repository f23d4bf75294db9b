/*
 * Declares app-wide settings access: an authentication token, the app locale and its backend form,
 * a client default locale, the default locale, the installation id and the app version name.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public interface AppConfigurationManager {

	void storeAuthenticationToken(String accountSid);

	String retrieveAuthenticationToken();

	void storeAppLocale(String locale);

	String retrieveAppLocale();

	String retrieveAppLocaleForBackend();

	void storeClientDefaultLocale(String locale);

	String retrieveClientDefaultLocale();

	String retrieveDefaultLocale();

	String getInstallationId();

	void setAppVersionName(String appVersionName);

	String getAppVersionName();
}
