/*
 * Keeps the cloud base URL in a cached field backed by the default shared preferences under the
 * key cloudBaseUrl. init must run after construction to load the saved value or the built-in
 * default. storeCloudBaseUrl updates both the cache and the preferences, but only for non-empty
 * https URLs with a host. clearCloudBaseUrl drops the saved key and resets the cache to the same
 * default, so the two default strings must be changed together.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

@Singleton
public class CloudUrlManagerImpl implements CloudUrlManager {

	private final SharedPreferences sharedPreferences;
	private String cloudBaseUrl;

	@Inject
	public CloudUrlManagerImpl(Context context) {
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	@PostInjection
	public void init() {
		cloudBaseUrl = sharedPreferences.getString("cloudBaseUrl",
				"https://cloud-api.example:8443");
	}

	@Override
	public void storeCloudBaseUrl(String url) {
		// A rejected url leaves both the cache and the saved value unchanged. The check trims the
		// url, but the untrimmed string is what gets stored.
		if (!TextUtils.isEmpty(url) && isHttpsUrl(url)) {
			this.cloudBaseUrl = url;
			saveCloudBaseUrl(url);
		}
	}

	private static boolean isHttpsUrl(String url) {
		Uri uri = Uri.parse(url.trim());
		return "https".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
	}

	/**
	 * Make a call to save in the shared preference the new url to use every
	 * time we launch the app
	 * 
	 * @param url
	 */
	private void saveCloudBaseUrl(String url) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("cloudBaseUrl", url));
	}

	@Override
	public String retrieveCloudBaseUrl() {
		// Returns null if init has not run yet.
		return cloudBaseUrl;
	}

	@Override
	public void clearCloudBaseUrl() {
		SharedPreferencesCompat.apply(sharedPreferences.edit().remove("cloudBaseUrl"));
		cloudBaseUrl = "https://cloud-api.example:8443";
	}

}
