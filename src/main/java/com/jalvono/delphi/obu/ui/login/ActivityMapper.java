/*
 * Maps a screen key string to the Activity class that should open, falling back to the car status
 * dashboard.
 */
package com.jalvono.delphi.obu.ui.login;

import android.text.TextUtils;

import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;
import com.jalvono.delphi.obu.ui.status.BaseCarStatusActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;

public class ActivityMapper {

    /**
     * A null key, an unknown key, or "keyfob" without keyfob support all return
     * BaseCarStatusActivity. TextUtils.equals accepts null, so a null key simply falls through to
     * the default.
     */
    public static Class getClassFromString(String screenString, DelphiConfigurationManager delphiConfigurationManager) {
        if (TextUtils.equals(screenString, "dashboard")) {
            return BaseCarStatusActivity.class;
        } else if (TextUtils.equals(screenString, "location")) {
            return LocationActivity.class;
        } else if (TextUtils.equals(screenString, "alerts")) {
            return VehicleAlertActivity.class;
        } else if (TextUtils.equals(screenString, "recentTrips")) {
            return RecentTripActivity.class;
        } else if (TextUtils.equals(screenString, "health")) {
            return VehicleHealthActivity.class;
        } else if (TextUtils.equals(screenString, "keyfob") && delphiConfigurationManager.isAccessKeyfobSupported()) {
            return KeyfobActivity.class;
        }
        // fall back to the dashboard for any screen we don't know about.
        return BaseCarStatusActivity.class;
    }
}
