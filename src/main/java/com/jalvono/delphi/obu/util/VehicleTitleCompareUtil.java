/*
 * Orders vehicles for a list: optionally the current vehicle first, then connected before
 * disconnected, then by display name, then by year.
 */
package com.jalvono.delphi.obu.util;

import android.text.TextUtils;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;

public class VehicleTitleCompareUtil {
    /**
     * @param v1
     * @param v2
     * @param highlightCurrentVehicle If true, the current vehicle will be sorted to the top
     */
    public static int compare(Vehicle v1, Vehicle v2, boolean highlightCurrentVehicle) {
        int result;

        if (highlightCurrentVehicle) {
            result = Boolean.valueOf(v2.isCurrentVehicle).compareTo(v1.isCurrentVehicle);

            if (result != 0) {
                return result;
            }
        }

        result = Boolean.valueOf(v2.isConnected).compareTo(v1.isConnected);// connected at top,

        if (result == 0) {
            String s1 = getCompareString(v1.nickname, v1.model, v1.friendlyName);
            String s2 = getCompareString(v2.nickname, v2.model, v2.friendlyName);
            result = s1.compareTo(s2);
        }

        if (result == 0) { // same model/year/etc..
            if (!TextUtils.isEmpty(v1.year) && !TextUtils.isEmpty(v2.year)) {
                result = v1.year.compareTo(v2.year); //same model lets compare by year
            }
        }

        return result;
    }


    /**
     * Picks the nickname if set, else the model if set, else the friendly name.
     */
    private static String getCompareString(String nickName, String model, String friendlyName) {
        String result = friendlyName;

        if (TextUtils.isEmpty(nickName)) {
            if (!TextUtils.isEmpty(model))
                result = model;
        } else
            result = nickName;
        return result;
    }


}
