/*
 * Declares the getters and setters for per-tenant and per-user settings, such as theme, brand, map
 * and measurement options, notification locale and time zone, emergency number details, label
 * tokens, and map display flags. ExternalConfigurationManagerImpl fills several of these from
 * server configuration. UserConfigurationLabelProvider reads the label tokens and resolves them
 * into text.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import com.jalvono.delphi.obu.domain.model.core.Brand;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapDimensions;

public interface UserConfigurationManager {

    void setUserTheme(String currentTheme);

    void setBrandInfo(Brand brand);

    void setMapProvider(String mapProvider);

    void setMeasurementSystem(String measurementSystem);

    void setNotificationLocale(String notificationLocale);

    void setNotificationTimeZone(String timezone);

    /**
     * ExternalConfigurationManagerImpl calls this only after Integer.parseInt succeeds on the
     * server value.
     */
    void setReportTimeoutInterval(int reportTimeoutInterval);

    /**
     * Fed from the MaximumMultiVehiclesAllowed entry after a successful parse.
     * getMaxVehiclesToShowOnMap reads the value back.
     */
    void setMaxVehiclesToShowOnMap(int maxVehiclesToShowOnMap);

    void setTenant(String tenant);

    void setEmergencyNumber(String emergencyNumber);

    /**
     * The stored token is a string resource token, not display text.
     * UserConfigurationLabelProvider resolves it into the label.
     */
    void setTermsOfServiceLabelToken(String termsOfServiceLabelToken);

    void setObuIdentifier(String identifier);

    /**
     * Resolved by getEmergencyNumberLabel, which returns null when this token is empty.
     */
    void setEmergencyNumberLabelToken(String emergencyNumberLabelToken);

    void setSMSNumberFormattingHint(String smsNumberFormattingHint);

    void setCopyrightNotice(String copyrightNotice);

    void setUnknownMapCoordinates(LatLon coordinates);

    void resetThemeToDefault();

    String getBrandName();

    ThemeType getUserTheme();

    MeasurementSystemType getMeasurementSystemType();

    String getNotificationLocale();

    String getTenant();

    String getObuIdentifier();

    String getMapProvider();

    String getTimeFormat();

    void setTimeFormat(String timeFormat);

    int getMaxVehiclesToShowOnMap();

    StaticMapDimensions getStaticMapDimensions();

    /**
     * Takes the two pixel sizes separately, while getStaticMapDimensions returns them together as
     * one StaticMapDimensions.
     */
    void setStaticMapDimensions(int xDimensionPixels, int yDimensionsPixels);

    String getEmergencyNumber();

    String getTermsOfServiceLabelToken();

    String getEmergencyNumberLabelToken();

    int getReportTimeoutInterval();

    String getSMSNumberFormattingHint();

    void setShowGeofencesOnMap(boolean showGeofencesOnMap);

    boolean shouldShowGeofencesOnMap();

    void setShowMultiVehicleFirstTimeDialog(boolean showMultiVehicleFirstTimeDialog);

    boolean getShowMultiVehicleFirstTimeDialog();

    LatLon getUnknownMapCoordinates();

    void setShowLiveTrackingWarning(boolean showLiveTrackingWarning);

    boolean shouldShowLiveTrackingWarning();

    String getCopyrightNotice();
}
