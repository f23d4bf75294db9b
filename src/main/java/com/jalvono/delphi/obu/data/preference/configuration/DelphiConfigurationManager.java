/*
 * Declares the boolean feature flags the app queries, the call that replaces them from a list of
 * UserConfigurations permissions, and listener registration for following those changes.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;

import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;

import java.util.List;

public interface DelphiConfigurationManager {

	/**
	 * A non-empty list replaces every flag, while an empty list leaves the current flags
	 * unchanged.
	 */
	void setUpPermissions(List<UserConfigurations.Permission> permissions);

	/**
	 * The listener is told about each flag whose value setUpPermissions changes.
	 */
	void registerListener(SharedPreferences.OnSharedPreferenceChangeListener l);

	boolean isAccessOBDLocatorSupported();

	boolean isAddSMSNotificationSupported();

	boolean isAccessKeyfobSupported();

	boolean isUseBluetoothSupported();

	boolean isUseChromeVINDecodingSupported();

	boolean isPubNubSupported();

	boolean isVehicleNickameDescriptionSupported();

	boolean isEmergecyCallButtonSupported();

	boolean isMultiVehicleSupported();

	boolean isUserDerivedReportsSupported();

	boolean isThirdPartyReportsSupported();

	boolean isLaunchExternalAppSupported();

	boolean isEcoDriveSupported();

	boolean isHideClearDtcFromVehicle();

	boolean isDealerSearchSupported();

	boolean isBrandFeatureSupported();

	boolean isExpressConsentSupported();

	boolean isDisplayOilLifeSupported();

	boolean isUseBrandedEulaSupported();
	
	/**
	 * Unlike the other flags, the implementation reports this one as on when it is absent.
	 */
	boolean isDtcQuerySupported();
	
}
