/*
 * Static helpers that check whether a Bluetooth adapter is fully on and read its name; the
 * no-argument forms use the default adapter.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class ObuUtil {

    public static boolean isBluetoothEnabled() {
        return isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter());
    }

    public static String getDeviceBluetoothName() {
        return getDeviceBluetoothName(BluetoothAdapter.getDefaultAdapter());
    }

    public static boolean isBluetoothEnabled(BluetoothAdapter adapter) {
        return (adapter != null) && (adapter.getState() == BluetoothAdapter.STATE_ON);
    }

    public static String getDeviceBluetoothName(BluetoothAdapter adapter) {
        String fullName;

        if (isBluetoothEnabled(adapter) == false) {
            fullName = null;
        }
        else {
            fullName = adapter.getName();
            // Names over 15 characters keep only their first 15. Null is returned when the adapter
            // is missing or not fully on.
            if (fullName.length() > 15) {
                fullName = fullName.substring(0, 15);
            }
        }
        return fullName;
    }
}
