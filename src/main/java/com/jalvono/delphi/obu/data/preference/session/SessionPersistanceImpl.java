/*
 * Keeps the user id and GUID in the app's default shared preferences under "userID" and
 * "userGUID", and passes the token through to AppConfigurationManager. Each setter reads the
 * stored value first and writes only when it differs. The getters read storage on every call and
 * cache nothing. init is run after injection to convert a user id saved as an int, so later long
 * reads of that key do not fail. isValid looks only at the token, and clear resets all three
 * values.
 */
package com.jalvono.delphi.obu.data.preference.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import roboguice.util.Ln;

public class SessionPersistanceImpl implements SessionPersistance {

	private SharedPreferences sharedPreferences;
	private AppConfigurationManager appConfigurationManager;

	@Inject
	SessionPersistanceImpl(Context context, AppConfigurationManager configurationManager) {
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		this.appConfigurationManager = configurationManager;
	}
	
	@PostInjection
	public void init(){
		// a user id stored as int is rewritten as long
		try {
			// SharedPreferences.getLong throws ClassCastException when the key holds an int. The
			// returned value is ignored, because this call only probes the stored type.
			sharedPreferences.getLong("userID", 0l);
		} catch (ClassCastException e) {
			int oldUserId = sharedPreferences.getInt("userID", 0);
			// putLong replaces the int entry under the same key, so every later loadUserId call
			// reads a long without throwing.
			this.saveUserId(oldUserId);
		}
	}

	@Override
	public void setUserId(long userId) {
		// Comparing with the stored value first skips both the write and the log line when nothing
		// changed.
		if (this.loadUserId() != userId) {
			this.saveUserId(userId);
			Ln.d("userId was UPDATED");
		}
	}

	@Override
	public void setUserGuid(String userGuid) {
		if (!TextUtils.equals(this.loadUserGuid(), userGuid)) {
			this.saveUserGuid(userGuid);
			Ln.d("userGuid was UPDATED");
		}
	}

	@Override
	public long getUserId() {
		return this.loadUserId();
	}

	@Override
	public String getUserGuid() {
		return this.loadUserGuid();
	}

	@Override
	public void setToken(String authenticationToken) {
		if (!TextUtils.equals(this.loadToken(), authenticationToken)) {
			this.saveToken(authenticationToken);
			Ln.d("Session info is UPDATED");
		}
	}

	public String getToken() {
		return this.loadToken();
	}

	@Override
	public boolean isValid() {

		// Only the token counts; the user id and GUID are not checked. A null or empty token gives
		// false.
		boolean valid = !TextUtils.isEmpty(loadToken());
		return valid;
	}

	/**
	 * Null makes isValid return false after clear, since TextUtils.isEmpty(null) is true.
	 */
	protected static final String INVALID_AUTHENTICATION_TOKEN = null;

	@Override
	public void clear() {
        // These are the same defaults the loaders return for a missing key, so after clear
        // getUserGuid returns "" and getUserId returns 0.
        this.saveUserGuid("");
        this.saveUserId(0);
		this.saveToken(INVALID_AUTHENTICATION_TOKEN);
	}

	private void saveUserId(long userId) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putLong("userID", userId);
		SharedPreferencesCompat.apply(edit);
	}

	private void saveUserGuid(String userGuid) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("userGUID", userGuid);
		SharedPreferencesCompat.apply(edit);
	}

	private void saveToken(String authenticationToken) {
		appConfigurationManager.storeAuthenticationToken(authenticationToken);
	}

	private String loadToken() {
		return appConfigurationManager.retrieveAuthenticationToken();
	}

	private long loadUserId() {
		return sharedPreferences.getLong("userID", 0);
	}

	private String loadUserGuid() {
		return sharedPreferences.getString("userGUID", "");
	}
}
