/*
 * Declares a monitor that tells one listener, as a boolean, whether a named Bluetooth device is
 * authorized.
 */
package com.jalvono.delphi.obu.data.bluetooth;

public interface BluetoothDeviceAuthorizationMonitor {

    public interface OnBluetoothDeviceAuthorizationChangedListener {
        public void onBluetoothDeviceAuthorizationChanged(boolean isAuthorized);
    }

    public void setOnBluetoothDeviceAuthorizationChangedListener(OnBluetoothDeviceAuthorizationChangedListener listener);
}
