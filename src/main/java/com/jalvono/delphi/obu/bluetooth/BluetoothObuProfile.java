package com.jalvono.delphi.obu.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Public APIs for the Bluetooth Device Cloud OBU Profile.
 */
public interface BluetoothObuProfile extends BluetoothProfile {

    /**
     * To be called when starting the injection if the android
     * application requires to use this class.
     */
    void initialize();

    /**
     * Set a ServiceListener for the profile
     *
     * @param l the listener to notify of service connection changes
     */
    void setListener(ServiceListener l);

    /**
     * Closes the connection to the Bluetooth OBU Service
     */
    void close();

    /**
     * Returns true if OBU Bluetooth Service is connected
     *
     * @return true if OBU Bluetooth Service is connected
     */
    boolean isServiceConnected();

    /**
     * Writes to connected remote OBU device
     *
     * @param device is the connected remote device
     * @param data is the byte array data
     *
     * @return true if successfully writes to remote device; otherwise false
     */
    boolean writeData(BluetoothDevice device, byte[] data);

}
