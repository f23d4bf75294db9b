package com.jalvono.delphi.obu.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Provides the APIs for controlling the Bluetooth OBU device.
 * Use {@link BluetoothProfile.ServiceListener} to get the BluetoothObu
 * proxy object.
 */
public interface BluetoothProfile {

    /**
     * A ServiceListener interface
     */
    interface ServiceListener {
        /**
         * BluetoothObu passes 1 as profile and itself as proxy, ready for calls.
         */
        public void onServiceConnected(int profile, BluetoothProfile proxy);

        /**
         * After this, calls on the proxy return defaults until onServiceConnected runs again.
         */
        public void onServiceDisconnected(int profile);
    }

    /**
     * Return the list of connected devices.
     *
     * @return List of connected Bluetooth devices
     */
    List<BluetoothDevice> getConnectedDevices();

    /**
     * Get the connection state of the profile.
     * This function can be used to check whether the local OBU device is
     * connected to a remote device supporting the OBU Bluetooth profile.
     *
     * @param device Remote Bluetooth Device
     * @return State of the profile connection
     */
    int getConnectionState(BluetoothDevice device);
}
