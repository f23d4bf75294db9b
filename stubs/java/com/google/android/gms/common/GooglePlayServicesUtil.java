/*
 * Stand-in for Play services: what the app asks of Play services as a whole.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The licence notices of the open-source software inside Play services. The stand-in holds
     * none.
     */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Maps and location are served by a plain stand-in for Google Play services, which holds no open-source software of its own.";
    }
}
