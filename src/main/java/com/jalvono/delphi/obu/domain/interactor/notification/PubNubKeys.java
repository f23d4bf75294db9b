/*
 * Stores the subscribe, authorization and cipher keys in shared preferences, each passed through
 * ConfigUtil with the app installation id before writing and after reading. update writes only the
 * values that differ from what is stored. It calls PubNubManager.changeKeys once if any key was
 * written. Construction deletes a leftover publish-key entry.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ConfigUtil;

public class PubNubKeys {

	public final String PUBLISH = "PUBNUB_KEY_PUBLISH";
	public final String SUBSCRIBE = "PUBNUB_KEY_SUBSCRIBE";
	public final String SECRET = "PUBNUB_KEY_SECRET";
	public final String CIPHER = "PUBNUB_KEY_CIPHER";

	private SharedPreferences sharedPreferences;
	private PubNubManager pubNubManager;
	private AppConfigurationManager appConfigurationManager;

	@Inject
	PubNubKeys(SharedPreferences sharedPreferences, PubNubManager pubNubManager, AppConfigurationManager appConfigurationManager) {
		this.sharedPreferences = sharedPreferences;
		this.pubNubManager = pubNubManager;
		this.appConfigurationManager = appConfigurationManager;

		// Remove old stale key
		if (sharedPreferences.contains(PUBLISH)) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().remove(PUBLISH));
		}
	}

	/**
	 * The authorization key is stored under the SECRET name. Every setKeyIfNew call runs
	 * regardless of earlier results, so all changed keys are saved before changeKeys runs.
	 */
	public void update(final PubNubConfiguration pubNubConfiguration) {
		boolean subscribeKeyChanged = setKeyIfNew(SUBSCRIBE, pubNubConfiguration.subscribeKey);
		subscribeKeyChanged |= setKeyIfNew(SECRET, pubNubConfiguration.authorizationKey);

		boolean cipherKeyChanged = setKeyIfNew(CIPHER, pubNubConfiguration.cipherKey);

		if (subscribeKeyChanged | cipherKeyChanged) {
			pubNubManager.changeKeys();
		}
	}

	/**
	 * Checks the stored values, not the decoded ones. Each of the three entries must exist and be
	 * non-empty.
	 */
	public boolean areSet() {
		return (sharedPreferences.contains(SUBSCRIBE)
				&& !TextUtils.isEmpty(getKey(SUBSCRIBE))
				&& sharedPreferences.contains(SECRET)
				&& !TextUtils.isEmpty(getKey(SECRET))
				&& sharedPreferences.contains(CIPHER)
				&& !TextUtils.isEmpty(getKey(CIPHER)));
	}


	/**
	 * A null new key is treated as "", so clearing a stored key counts as a change. The comparison
	 * is made against the decoded stored value. If ConfigUtil returns null nothing is written and
	 * the result is false.
	 */
	private boolean setKeyIfNew(String KEY, String newKey) {
		if (newKey == null) {
			newKey = "";
		}

		String oldKey = ConfigUtil.deObfuscate(appConfigurationManager.getInstallationId(), getKey(KEY));
		if (!newKey.equals(oldKey)) {
			String obfuscatedKey = ConfigUtil.obfuscate(appConfigurationManager.getInstallationId(), newKey);

			if (obfuscatedKey != null) {
				SharedPreferencesCompat.apply(sharedPreferences.edit().putString(KEY, obfuscatedKey));
				return true;
			}
		}
		return false;
	}

	public String getSubscribeKey() {
		return ConfigUtil.deObfuscate(appConfigurationManager.getInstallationId(), getKey(SUBSCRIBE));
	}

	public String getSecretKey() {
		return ConfigUtil.deObfuscate(appConfigurationManager.getInstallationId(), getKey(SECRET));
	}

	public String getCipherKey() {
		return ConfigUtil.deObfuscate(appConfigurationManager.getInstallationId(), getKey(CIPHER));
	}

	private String getKey(String KEY) {
		return sharedPreferences.getString(KEY, "");
	}
}
