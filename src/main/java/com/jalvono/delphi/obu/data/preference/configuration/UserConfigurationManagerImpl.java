/*
 * Stores user configuration in the injected SharedPreferences, one key per setting, and reads each
 * value back with a default injected by name. Most getters read storage on every call, but the
 * tenant is cached in a field that init fills after injection and then mirrors to the analytics
 * tracker. Most string setters ignore null or empty input, so an earlier stored value survives a
 * blank update. Every write goes through SharedPreferencesCompat.apply on a fresh editor.
 * getUserTheme can ignore the saved theme when the forced-default flag is set.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.domain.model.core.Brand;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapDimensions;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import java.util.Locale;

import roboguice.util.Ln;

/**
 * Bound as a singleton, so every injection point shares the one cached tenant value.
 */
@Singleton
public class UserConfigurationManagerImpl implements UserConfigurationManager {

	/**
	 * Cached copy of the stored tenant. It stays null until init runs, and getTenant returns it
	 * without touching storage.
	 */
	private String tenant;
	private Tracker tracker;
	/**
	 * When true, getUserTheme returns the injected default theme and never looks at the one saved
	 * by setUserTheme.
	 */
	private boolean forceDefaultTheme;

	private SharedPreferences sharedPreferences;

	private String defaultTenant;
	private String defaultTheme;
	private String defaultMeasurementSystem;
	private String defaultTimeFormat;
	/**
	 * Built once from the three injected map defaults. getUnknownMapCoordinates falls back to it
	 * field by field.
	 */
	private LatLon defaultUnknownMapCoordinates;
	private String defaultMapProider;
	private String defaultEmergencyNumber;
	private String defaultEmergencyNumberLabelToken;
	private String defaultObuIdentifier;
	private int defaultMaxVehiclesToShowOnMap;
	private String defaultSMSNumberFormattingHint;
	private int defaultReportTimeoutInterval;

	/**
	 * Only copies the injected values into fields. No preference is read until init runs after
	 * injection.
	 */
	@Inject
	public UserConfigurationManagerImpl(SharedPreferences sharedPreferences, Tracker tracker,
			@Named("tenant.default") String defaultTenant,
			@Named("theme.default") String defaultTheme,
			@Named("measurementsystem.default") String defaultMeasurementSystem,
			@Named("timeformat.default") String defaultTimeFormat,
			@Named("mapcoords.latitude.default") double defaultMapLatitude,
			@Named("mapcoords.longitude.default") double defaultMapLongitude,
			@Named("mapcoords.zoomlevel.default") float defaultMapZoomLevel,
			@Named("mapprovider.default") String defaultMapProvider,
			@Named("emergencynumber.default") String defaultEmerencyNumber,
			@Named("emergencynumber.label.token.default") String defaultEmerencyNumberLabelToken,
			@Named("obuIdentifier.default") String defaultObuIdentifier,
			@Named("theme.default.force") boolean forceDefaultTheme,
			@Named("maxVehiclesToShowOnMap.default") int defaultMaxVehiclesToShowOnMap,
			@Named("SMSNumberFormattingHint.default") String defaultSMSNumberFormattingHint,
			@Named("reportTimeoutInterval.default") int defaultReportTimeoutInterval) {

		this.sharedPreferences = sharedPreferences;
		this.tracker = tracker;
		this.defaultTenant = defaultTenant;
		this.defaultTheme = defaultTheme;
		this.defaultMeasurementSystem = defaultMeasurementSystem;
		this.defaultTimeFormat = defaultTimeFormat;
		this.forceDefaultTheme = forceDefaultTheme;
		this.defaultUnknownMapCoordinates = new LatLon(defaultMapLatitude, defaultMapLongitude, defaultMapZoomLevel);
		this.defaultMapProider = defaultMapProvider;
		this.defaultEmergencyNumber = defaultEmerencyNumber;
		this.defaultEmergencyNumberLabelToken = defaultEmerencyNumberLabelToken;
		this.defaultObuIdentifier = defaultObuIdentifier;
		this.defaultMaxVehiclesToShowOnMap = defaultMaxVehiclesToShowOnMap;
		this.defaultSMSNumberFormattingHint = defaultSMSNumberFormattingHint;
		this.defaultReportTimeoutInterval = defaultReportTimeoutInterval;
	}

	/**
	 * Loads the stored tenant into the cache, or uses the injected default when none is stored,
	 * and passes it to the tracker. getTenant depends on this having run first.
	 */
	@PostInjection
	public void init() {
		//initialize the cached values.
		tenant = sharedPreferences.getString("tenant", defaultTenant);
		setTrackerTenantValue(tenant);
	}

	@Override
	public void setTenant(String tenant) {
		// Skips both empty input and a value equal to the cached one. Re-sending the current
		// tenant therefore causes no write, no log and no tracker call.
		if(!TextUtils.isEmpty(tenant) && ! TextUtils.equals(this.tenant, tenant)) {
			this.tenant = tenant;
			saveTenant(tenant);
			Ln.d("Tenant was UPDATED to %s", tenant);
		}
	}

	/**
	 * Writes storage and the tracker but does not set the cached field. A direct call is not
	 * reflected by getTenant until setTenant or init updates the cache.
	 */
	public void saveTenant(String tenant) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("tenant", tenant));
		setTrackerTenantValue(tenant);
	}

	/**
	 * The tracker is only given non-empty tenants. An empty stored or default tenant leaves the
	 * tracker's tenant as it was.
	 */
	private void setTrackerTenantValue(String tenant) {
		if(!TextUtils.isEmpty(tenant)) {
			tracker.setTenant(tenant);
		}
	}

	@Override
	public String getTenant() {
		return tenant;
	}

	@Override
	public void setUserTheme(String userTheme) {
		// An empty theme name is ignored, so the previously saved theme stays in effect.
		if (!TextUtils.isEmpty(userTheme)) {
			saveUserTheme(userTheme);
			Ln.d("Theme was UPDATED to %s", userTheme);
		}
	}

	private void saveUserTheme(String userTheme) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("userTheme", userTheme));
	}

	@Override
	public ThemeType getUserTheme() {
		ThemeType themeType;

		if (forceDefaultTheme) {
			themeType = retrieveDefaultTheme();
		} else {
			themeType = retrieveSavedTheme();
		}
		return themeType;
	}

	private ThemeType retrieveSavedTheme() {
		// The saved name, or the default when nothing is saved, is lower-cased before the enum
		// lookup. A saved "Dark" is therefore looked up as "dark".
		String userTheme = sharedPreferences.getString("userTheme", defaultTheme);
		ThemeType themeType;

		try {
			themeType = ThemeType.valueOf(userTheme.toLowerCase());
		} catch (IllegalArgumentException e) {
			Ln.d("Warning: Unrecognized theme %s, falling back to default theme", userTheme);
			themeType = retrieveDefaultTheme();
		}
		return themeType;
	}

	/**
	 * The default name is used exactly as injected, without lower-casing. This returns null when
	 * no constant matches, so callers of getUserTheme can receive null.
	 */
	private ThemeType retrieveDefaultTheme() {
		ThemeType themeType = null;

		try {
			themeType = ThemeType.valueOf(defaultTheme);
		} catch (IllegalArgumentException e) {
			Ln.d("Error: Default theme %s, could not be found", defaultTheme);
		}

		return themeType;
	}

	@Override
	public void resetThemeToDefault() {
		// Writes the default name as the saved theme rather than removing the key. It passes
		// through setUserTheme's empty check, so an empty default leaves the saved theme
		// unchanged.
		setUserTheme(defaultTheme);
	}

	@Override
	public void setMeasurementSystem(String measurementSystemType) {
		storeMeasurementSystem(measurementSystemType);
	}

	private void storeMeasurementSystem(String measurementSystem) {
		if (!TextUtils.isEmpty(measurementSystem)) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().putString("measurementSystem", measurementSystem));
			Ln.d("measurementSystem was UPDATED");
		}
	}

	@Override
	public MeasurementSystemType getMeasurementSystemType() {
		// Upper-cases with Locale.US so the result does not depend on the device's language rules.
		// For example, a stored "metric" is looked up as the constant METRIC.
		String measurementSystemString = sharedPreferences.getString("measurementSystem", defaultMeasurementSystem).toUpperCase(Locale.US);
		return MeasurementSystemType.valueOf(measurementSystemString);	
	}

	@Override
	public void setTimeFormat(String timeFormat) {
		if (!TextUtils.isEmpty(timeFormat)) {
			saveTimeFormat(timeFormat);
			Ln.d("timeFormat was UPDATED");
		}
	}

	@Override
	public String getTimeFormat() {
		return sharedPreferences.getString("timeFormat", defaultTimeFormat);
	}

	private void saveTimeFormat(String timeFormat) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("timeFormat", timeFormat));
	}

	@Override
	public void setNotificationLocale(String notificationLocale) {
		if (!TextUtils.isEmpty(notificationLocale)) {
			saveNotificationLocale(notificationLocale);
			Ln.d("notificationLocale was UPDATED");
		}
	}

	@Override
	public String getNotificationLocale() {
		// Returns an empty string when no locale has been stored, since there is no injected
		// default for this key.
		return sharedPreferences.getString("notificationLocale", "");
	}

	private void saveNotificationLocale(String notificationLocale) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("notificationLocale", notificationLocale));
	}

	@Override
	public void setUnknownMapCoordinates(LatLon unknownMapCoordinates) {
		// A null value is ignored and the previously stored coordinates are kept.
		if (unknownMapCoordinates != null) {
			saveUnknownMapCoordinates(unknownMapCoordinates);
			Ln.d("unknownMapCoordinates were UPDATED");
		}
	}

	@Override
	public LatLon getUnknownMapCoordinates() {
		// Values are stored as floats, so the double defaults are cast the same way. Both stored
		// and default readings then carry float precision.
		double latitude = sharedPreferences.getFloat("unknownMapLatitude", (float) defaultUnknownMapCoordinates.latitude);
		double longitude = sharedPreferences.getFloat("unknownMapLongitude", (float) defaultUnknownMapCoordinates.longitude);
		float zoomLevel = sharedPreferences.getFloat("unknownMapZoomLevel", defaultUnknownMapCoordinates.zoomLevel);
		return new LatLon(latitude, longitude, zoomLevel);
	}

	private void saveUnknownMapCoordinates(LatLon unknownMapCoordinates) {
		// Each component is applied with its own editor, so the three keys are written separately
		// rather than in one combined edit.
		SharedPreferencesCompat.apply(sharedPreferences.edit().putFloat("unknownMapLatitude", (float) unknownMapCoordinates.latitude));
		SharedPreferencesCompat.apply(sharedPreferences.edit().putFloat("unknownMapLongitude", (float) unknownMapCoordinates.longitude));
		SharedPreferencesCompat.apply(sharedPreferences.edit().putFloat("unknownMapZoomLevel", unknownMapCoordinates.zoomLevel));
	}

	@Override
	public void setMapProvider(String mapProvider) {
		if (!TextUtils.isEmpty(mapProvider)) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().putString("mapProvider", mapProvider));
			Ln.d("MapProvider was updated to %s", mapProvider);
		}
	}

	@Override
	public String getMapProvider() {
		return sharedPreferences.getString("mapProvider", defaultMapProider);
	}

	@Override
	public void setEmergencyNumber(String emergencyNumber) {
		if (!TextUtils.isEmpty(emergencyNumber)) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().putString("emergencyNumber", emergencyNumber));
			Ln.d("Emergency Number was updated to %s", emergencyNumber);
		}
	}

	@Override
	public String getEmergencyNumber() {
		return sharedPreferences.getString("emergencyNumber", defaultEmergencyNumber);
	}

	@Override
	public void setEmergencyNumberLabelToken(String emergencyNumberLabelToken) {
		if (!TextUtils.isEmpty(emergencyNumberLabelToken)) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().putString("emergencyNumberLabelToken", emergencyNumberLabelToken));
			Ln.d("EmergencyNumberLabelToken was updated to %s", emergencyNumberLabelToken);
		}

	}

	@Override
	public String getEmergencyNumberLabelToken() {
		return sharedPreferences.getString("emergencyNumberLabelToken", defaultEmergencyNumberLabelToken);
	}

	@Override
	public void setObuIdentifier(String obuIdentifier) {
		if (!TextUtils.isEmpty(obuIdentifier)) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().putString("obuIdentifier", obuIdentifier));
			Ln.d("OBU IDENTIFIER was updated to %s", obuIdentifier);
		} 
	}

	@Override
	public String getObuIdentifier() {
		return sharedPreferences.getString("obuIdentifier", defaultObuIdentifier);
	}

	@Override
	public void setNotificationTimeZone(String notificationTimeZone) {
		if (!TextUtils.isEmpty(notificationTimeZone)) {
			saveNotificationTimeZone(notificationTimeZone);
			Ln.d("notificationTimeZone was UPDATED");
		}
	}

	private void saveNotificationTimeZone(String notificationTimeZone) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("notificationTimeZone", notificationTimeZone));
	}

	@Override
	public boolean shouldShowLiveTrackingWarning() {
		// Defaults to true, so the warning shows until setShowLiveTrackingWarning(false) is
		// stored.
		return sharedPreferences.getBoolean("showLiveTrackingWarning", true);
	}

	@Override
	public void setShowLiveTrackingWarning(boolean show) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putBoolean("showLiveTrackingWarning", show));
		Ln.d("Live Tracking warning dialog will%s be shown next time Live Tracking is activated", show ? "" : " not");
	}

	@Override
	public boolean shouldShowGeofencesOnMap() {
		// Defaults to true until a false value is stored.
		return sharedPreferences.getBoolean("showGeofencesOnMap", true);
	}

	@Override
	public void setShowGeofencesOnMap(boolean show) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putBoolean("showGeofencesOnMap", show));
		Ln.d("Geofences will%s be shown on the Location screen", show ? "" : " not");
	}

	@Override
	public String getTermsOfServiceLabelToken() {
		return sharedPreferences.getString("termsOfServiceLabelToken", "");
	}

	/**
	 * Unlike most string setters here, there is no empty check, so an empty token is stored as
	 * given.
	 */
	@Override
	public void setTermsOfServiceLabelToken(String tokenName) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("termsOfServiceLabelToken", tokenName));
		Ln.d("termsOfServiceLabelToken was UPDATED");
	}

	@Override
	public int getMaxVehiclesToShowOnMap() {
		// Stored under the key "maximumVehiclesToShowOnMap", which getter and setter must keep
		// identical.
		return sharedPreferences.getInt("maximumVehiclesToShowOnMap", defaultMaxVehiclesToShowOnMap);
	}

	@Override
	public void setMaxVehiclesToShowOnMap(int maxVehiclesToShowOnMap) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putInt("maximumVehiclesToShowOnMap", maxVehiclesToShowOnMap));
		Ln.d("maximumVehiclesToShowOnMap was UPDATED");
	}

	@Override
	public boolean getShowMultiVehicleFirstTimeDialog() {
		// On the first call the key is missing, so true is written before reading. Afterwards only
		// setShowMultiVehicleFirstTimeDialog changes the result.
		if (!sharedPreferences.contains("showMultiVehicleFirstTimeDialog")) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().putBoolean("showMultiVehicleFirstTimeDialog", true));
		}

		return sharedPreferences.getBoolean("showMultiVehicleFirstTimeDialog", true);
	}

	@Override
	public void setShowMultiVehicleFirstTimeDialog(boolean showMultiVehicleFirstTimeDialog) {
		SharedPreferencesCompat.apply(sharedPreferences.edit().putBoolean("showMultiVehicleFirstTimeDialog", showMultiVehicleFirstTimeDialog));
	}

	@Override
	public StaticMapDimensions getStaticMapDimensions() {
		// Either dimension reads as 0 when it has never been stored.
		return new StaticMapDimensions(sharedPreferences.getInt("staticMapWidth", 0), sharedPreferences.getInt("staticMapHeight", 0));
	}

	@Override
	public void setStaticMapDimensions(int width, int height) {
		// Width and height are applied with separate editors, so each is written on its own.
		SharedPreferencesCompat.apply(sharedPreferences.edit().putInt("staticMapWidth", width));
		SharedPreferencesCompat.apply(sharedPreferences.edit().putInt("staticMapHeight", height));
	}

	@Override
	public String getSMSNumberFormattingHint() {
		return sharedPreferences.getString("SMSNumberFormattingHint", defaultSMSNumberFormattingHint);
	}

	@Override
	public void setSMSNumberFormattingHint(String hint) {
		// Stores the hint as given, with no empty check.
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("SMSNumberFormattingHint", hint));
	}

	@Override
	public void setReportTimeoutInterval(int timeout) {
		// Stored unchecked. getReportTimeoutInterval returns the injected default only while the
		// key is absent.
		SharedPreferencesCompat.apply(sharedPreferences.edit().putInt("reportTimeoutInterval", timeout));
	}

	@Override
	public int getReportTimeoutInterval() {
		return sharedPreferences.getInt("reportTimeoutInterval", defaultReportTimeoutInterval);
	}

	@Override
	public void setBrandInfo(Brand brand) {
		// A null brand is ignored. Otherwise name, id and api id are each applied with their own
		// editor, and only the name is read back by this class.
		if (brand != null) {
			SharedPreferencesCompat.apply(sharedPreferences.edit().putString("BRAND_INFO_BRAND_NAME", brand.brandName));
			SharedPreferencesCompat.apply(sharedPreferences.edit().putInt("BRAND_INFO_BRAND_ID", brand.brandId));
			SharedPreferencesCompat.apply(sharedPreferences.edit().putString("BRAND_INFO_API_ID", brand.apiId));
		}
	}

	@Override
	public String getBrandName() {
		// Returns an empty string until setBrandInfo has stored a brand.
		return sharedPreferences.getString("BRAND_INFO_BRAND_NAME", "");
	}
	
	@Override
	public void setCopyrightNotice(String copyrightNotice) {
		// Stored as given, with no empty or null check.
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString("COPYRIGHT_NOTICE", copyrightNotice));
	}
	
	@Override
	public String getCopyrightNotice() {
		// Returns an empty string when no notice has been stored.
		return sharedPreferences.getString("COPYRIGHT_NOTICE", "");
	}
}
