/*
 * Stores feature flags as booleans in a private preference file of their own, which only
 * setUpPermissions writes, using each permission's name and enabled value. Each query reads one
 * fixed key, so a permission name must match that string exactly to take effect. Absent keys read
 * as false, except DTC_QUERY, which reads as true. Registered listeners hear only of changes to
 * this file.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;

import java.util.List;

@Singleton
public class DelphiConfigurationManagerImpl implements DelphiConfigurationManager {

	/**
	 * Opened on construction from the DelphiConfiguration file, which holds nothing but flags, so
	 * getAll in setUpPermissions sees only flag keys.
	 */
	private SharedPreferences sharedPreferences;

	@Inject
	public DelphiConfigurationManagerImpl(Context context) {
		sharedPreferences = context.getSharedPreferences("DelphiConfiguration",
				Context.MODE_PRIVATE);
	}

	/**
	 * permissions must not be null, since isEmpty is called on it; when a name repeats, the last
	 * entry wins because later putBoolean calls on one editor overwrite earlier ones.
	 */
	@Override
	public void setUpPermissions(List<UserConfigurations.Permission> permissions) {
		// An empty list keeps the previous flags. A non-empty list replaces them all, so flags
		// missing from it fall back to their defaults. One edit swaps them at once, so a reader on
		// another thread never sees the flags cleared.
		if (!permissions.isEmpty()) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// A key that is removed here and put again below ends up with the put value, because
			// the editor keeps one pending change per key.
			for (String key : sharedPreferences.getAll().keySet()) {
				editor.remove(key);
			}
			for (UserConfigurations.Permission permission : permissions) {
				editor.putBoolean(permission.name, permission.enabled);
			}
			// apply commits the change in memory at once and writes the file in the background.
			SharedPreferencesCompat.apply(editor);
		}
	}

	@Override
	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
		sharedPreferences.registerOnSharedPreferenceChangeListener(l);
	}

	@Override
	public boolean isAccessOBDLocatorSupported() {
		// A missing flag reads as false here and in every query below except isDtcQuerySupported.
		return sharedPreferences.getBoolean("ACCESS_OBD_LOCATOR", false);
	}

	@Override
	public boolean isAddSMSNotificationSupported() {
		return sharedPreferences.getBoolean("ADD_SMS_NOTIFICATION", false);
	}

	@Override
	public boolean isAccessKeyfobSupported() {
		return sharedPreferences.getBoolean("ACCESS_KEYFOB", false);
	}

	@Override
	public boolean isUseBluetoothSupported() {
		return sharedPreferences.getBoolean("USE_BLUETOOTH", false);
	}

	@Override
	public boolean isUseChromeVINDecodingSupported() {
		return sharedPreferences
				.getBoolean("USE_CHROME_VIN_DECODING", false);
	}

	@Override
	public boolean isPubNubSupported() {
		return sharedPreferences.getBoolean("PUBNUB", false);
	}

	@Override
	public boolean isVehicleNickameDescriptionSupported() {
		return sharedPreferences.getBoolean("ENABLE_VEHICLE_NICKNAME_DESCRIPTION", false);
	}

	@Override
	public boolean isEmergecyCallButtonSupported() {
		return sharedPreferences.getBoolean("ENABLE_EMERGENCY_CALL_BUTTON", false);
	}

	@Override
	public boolean isMultiVehicleSupported() {
		return sharedPreferences.getBoolean("ENABLE_MULTI_VEHICLE", false);
	}

	@Override
	public boolean isUserDerivedReportsSupported() {
		return sharedPreferences.getBoolean("USER_DERIVED_REPORTS", false);
	}

	@Override
	public boolean isThirdPartyReportsSupported() {
		return sharedPreferences.getBoolean("THIRD_PARTY_REPORTS", false);
	}

	@Override
	public boolean isLaunchExternalAppSupported() {
		return sharedPreferences.getBoolean("LAUNCH_EXTERNAL_APP", false);
	}

	@Override
	public boolean isEcoDriveSupported() {
		return sharedPreferences.getBoolean("ECODRIVE", false);
	}

	@Override
	public boolean isHideClearDtcFromVehicle() {
		// Reads HIDE_CLEAR_DTC_FROM_VEHICLE, so true here means the option is hidden rather than
		// supported.
		return sharedPreferences.getBoolean("HIDE_CLEAR_DTC_FROM_VEHICLE", false);
	}

	@Override
	public boolean isDealerSearchSupported() {
		// Reads DEFAULT_DEALER rather than a key named after dealer search, so the permission must
		// carry that name.
		return sharedPreferences.getBoolean("DEFAULT_DEALER", false);
	}

	@Override
	public boolean isBrandFeatureSupported() {
		return sharedPreferences.getBoolean("USE_BRAND", false);
	}

	@Override
	public boolean isExpressConsentSupported() {
		return sharedPreferences.getBoolean("DISPLAY_EXPRESS_CONSENT_MESSAGE", false);
	}

	@Override
	public boolean isDisplayOilLifeSupported() {
		return sharedPreferences.getBoolean("DISPLAY_OIL_LIFE", false);
	}

	@Override
	public boolean isUseBrandedEulaSupported() {
		return sharedPreferences.getBoolean("USE_BRANDED_EULA", false);
	}

	@Override
	public boolean isDtcQuerySupported() {
		// Defaults to true, so a permission list that omits DTC_QUERY leaves it on and only an
		// explicit false turns it off.
		return sharedPreferences.getBoolean("DTC_QUERY", true);
	}

}
