package com.jalvono.delphi.obu.util;

import android.location.Location;

import com.jalvono.delphi.obu.domain.model.status.LatLon;

public class LatLonUtil {
    /**
     * Checks to see whether two coordinates are equal.
     */
    public static boolean isDuplicate(LatLon loc1, LatLon loc2) {
        return loc1.equals(loc2);
    }

    public static boolean isMoreThanOneMetreApart(LatLon loc1, LatLon loc2) {
        float[] result = new float[1];
        Location.distanceBetween(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude, result);
        // distanceBetween writes metres into result[0]. Exactly one metre counts as not apart.
        return result[0] > 1.0f;
    }

    /**
     * Validates that neither the latitude nor the longitude of a LatLon point is zero.
     */
    public static boolean isValidCoordinate(LatLon loc) {
        return !JalvonoMath.equals(loc.latitude, 0.0, 0.001) && !JalvonoMath.equals(loc.longitude, 0.0, 0.001);
    }

}
