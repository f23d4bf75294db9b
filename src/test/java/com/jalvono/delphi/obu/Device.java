package com.jalvono.delphi.obu;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/**
 * Puts Robolectric's emulated phone into the state of a real one: its Bluetooth adapter reports a real state
 * (Robolectric's starts at 0, which no adapter reports) and carries the name of the seeded user's phone.
 */
public final class Device {

    private Device() {
    }

    public static void prepare() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        adapter.setName("Dana's Pixel");
    }

    /** The user turns Bluetooth on: the adapter is on and the system tells the apps so. */
    public static void turnBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }
}
