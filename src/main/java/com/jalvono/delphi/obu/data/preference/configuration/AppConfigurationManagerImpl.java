/*
 * Keeps app-wide settings in an injected SharedPreferences, each under its own string key, and
 * falls back to an injected default locale when no locale is stored. init writes a random UUID
 * installation id once after injection, and that id is later the key that encrypts and decrypts
 * the stored authentication token through ConfigUtil, so init must run before the token is stored
 * or read. The locale and version setters ignore empty values and values equal to the stored one,
 * and all writes use apply.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import java.util.UUID;

import roboguice.util.Ln;

@Singleton
public class AppConfigurationManagerImpl implements AppConfigurationManager {

	private final SharedPreferences sharedPreferences;
	/**
	 * Comes from the binding named locale.default and is returned whenever appLocale or
	 * clientDefaultLocale has not been stored.
	 */
	private String defaultLocale;

	@Inject
	public AppConfigurationManagerImpl(SharedPreferences sharedPreferences,
			@Named("locale.default") String defaultLocale) {
		this.sharedPreferences = sharedPreferences;
		this.defaultLocale = defaultLocale;
	}

	/**
	 * An empty stored id, as on a first launch, triggers generation; an existing id is kept so
	 * that tokens encrypted earlier still decrypt.
	 */
	@PostInjection
	public void init() {
		// Save a random UUID as the installationID
		String randomID = sharedPreferences.getString("installationId", "");
		if ("".equals(randomID)) {
			// The installationID has NOT been persisted for this installation - create it.
			generateInstallationId();
		}
	}

	private void generateInstallationId() {
		String randomID;
		randomID = UUID.randomUUID().toString();
		// apply updates the in-memory value at once, so getInstallationId sees the new id
		// immediately even though the file is written later.
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("installationId",
				randomID));

		// The installation ID is the key for the stored token, so it is not logged
		Ln.d("New installationID created and saved");
	}

	@Override
	public String getInstallationId() {
		return sharedPreferences.getString("installationId", "");
	}

	@Override
	public String getAppVersionName() {
		return sharedPreferences.getString("appVersionName", "Unknown");
	}

	@Override
	public void setAppVersionName(String versionName) {
		// Null or empty names are ignored, and an unchanged name is not rewritten, so the log line
		// marks only real changes.
		if (!TextUtils.isEmpty(versionName)) {
			if (!TextUtils.equals(getAppVersionName(), versionName)) {
				SharedPreferencesCompat.apply(sharedPreferences.edit().putString(
						"appVersionName", versionName));
				Ln.d("App version name was UPDATED to %s", versionName);
			}
		}
	}

	@Override
	public void storeAppLocale(String locale) {
		if (!TextUtils.isEmpty(locale)) {
			if (!TextUtils.equals(retrieveAppLocale(), locale)) {
				SharedPreferencesCompat.apply(sharedPreferences.edit().putString("appLocale",
						locale));
				Ln.d("Locale was UPDATED to %s", locale);
			}
		}
	}

	@Override
	public String retrieveAppLocale() {
		return sharedPreferences.getString("appLocale", defaultLocale);
	}

	/**
	 * Only the part before the first hyphen counts: en-GB gives en-US, zh-TW gives zh-CN, and
	 * fr-FR or FR gives fr.
	 */
	@Override
	public String retrieveAppLocaleForBackend() {
		String locale = sharedPreferences.getString("appLocale", defaultLocale);
		String[] tokens = locale.split("-");
		if (tokens[0].equalsIgnoreCase("en")) {
			return "en-US";
		}
		else if (tokens[0].equalsIgnoreCase("zh")) {
			return "zh-CN";
		}
		else {
			return tokens[0].toLowerCase();
		}
	}

	@Override
	public void storeClientDefaultLocale(String locale) {
		if (!TextUtils.isEmpty(locale)) {
			if (!TextUtils.equals(retrieveClientDefaultLocale(), locale)) {
				SharedPreferencesCompat.apply(sharedPreferences.edit().putString(
						"clientDefaultLocale", locale));
				Ln.d("Locale was UPDATED to %s", locale);
			}
		}
	}

	@Override
	public String retrieveClientDefaultLocale() {
		return sharedPreferences.getString("clientDefaultLocale", defaultLocale);
	}

	@Override
	public String retrieveDefaultLocale() {
		return defaultLocale;
	}

	@Override
	public void storeAuthenticationToken(String accountSid) {
		// If encryption fails, ConfigUtil returns null and that null is what gets passed to
		// putString.
		accountSid = ConfigUtil.obfuscate(getInstallationId(), accountSid);
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString(
				"authenticationToken", accountSid));
	}

	@Override
	public String retrieveAuthenticationToken() {
		// A token that was never stored reads as empty and comes back as an empty string without
		// any decryption.
		String obfuscatedAccountSid = sharedPreferences.getString("authenticationToken", "");
		return ConfigUtil.deObfuscate(getInstallationId(), obfuscatedAccountSid);
	}

}
