package com.jalvono.delphi.obu.util.roboguice.provider;

import android.bluetooth.BluetoothAdapter;

import com.google.inject.Provider;

/**
 * Returns the device's Bluetooth adapter, or null on a device without Bluetooth, so every
 * injection point must be @Nullable.
 */
public class BluetoothAdapterProvider implements Provider<BluetoothAdapter> {

    @Override
    public BluetoothAdapter get() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
