package com.jalvono.delphi.obu;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

/**
 * Puts Robolectric's emulated phone into the state of a real one: its Bluetooth adapter reports a real state
 * (Robolectric's starts at 0, which no adapter reports).
 */
public final class Device {

    private Device() {
    }

    public static void prepare() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
    }
}
