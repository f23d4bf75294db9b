/*
 * Tracks the Bluetooth adapter's power state by listening for the system state-change broadcast
 * and passing each new state to one listener. Setting a non-null listener registers the receiver
 * and reports the current state at once; setting null unregisters it. With no injected adapter, no
 * receiver is registered and the state is reported as OFF. Non-null and null listeners must
 * alternate, because a second registration throws.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import javax.annotation.Nullable;

public class BluetoothActionStateChangeMonitorImpl implements BluetoothActionStateChangeMonitor {

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private OnBluetoothStateChangedListener listener;
    private BroadcastReceiver bluetoothActionChangeReceiver;

    @Inject
    public BluetoothActionStateChangeMonitorImpl(Context context, @Nullable BluetoothAdapter bluetoothAdapter) {
        // Holding the application context means registration and unregistration always go through
        // the same context, whichever one was injected.
        this.context = context.getApplicationContext();
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Override
    public void setBluetoothStateChangeMonitorListener(OnBluetoothStateChangedListener listener) {
        this.listener = listener;

        if (this.listener != null) {
            if (isBluetoothSupported()) {
                registerBluetoothStatusChangeReceiver();
            }
            // The current state is pushed immediately, so the listener need not wait for a
            // broadcast.
            listener.onBluetoothStateChanged(getCurrentState());
        }
        else {
            if (isBluetoothSupported()) {
                unregisterBluetoothStatusChangeReceiver();
            }
        }
    }

    protected void registerBluetoothStatusChangeReceiver() {
        // Reached when a non-null listener is set twice without a null in between.
        if (bluetoothActionChangeReceiver != null) {
            throw new IllegalStateException(
                    "bluetoothActionChangeReceiver not null.  Did you perhaps already register this receiver?");
        }
        bluetoothActionChangeReceiver = createBluetoothStatusChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothActionChangeReceiver, intentFilter);
    }

    protected void unregisterBluetoothStatusChangeReceiver() {
        if (bluetoothActionChangeReceiver != null) {
            context.unregisterReceiver(bluetoothActionChangeReceiver);
            // Clearing the field lets a later registration pass the null check; calling unregister
            // a second time does nothing.
            bluetoothActionChangeReceiver = null;
        }
    }

    private BroadcastReceiver createBluetoothStatusChangeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A missing extra defaults to STATE_OFF, which maps to OFF.
                    int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    handleBluetoothActionStateChange(newState);
                }
            }
        };
    }

    private void handleBluetoothActionStateChange(int bluetoothActionState) {
        // An unrecognized code throws here, inside the receiver callback, before the listener is
        // consulted.
        BluetoothState bluetoothState = BluetoothState.fromBluetoothAdapterStateInt(bluetoothActionState);
        if (listener != null) {
            listener.onBluetoothStateChanged(bluetoothState);
        }
    }

    private BluetoothState getCurrentState() {
        BluetoothState bluetoothState = BluetoothState.OFF;
        if (isBluetoothSupported()) {
            int bluetoothActionState = bluetoothAdapter.getState();
            bluetoothState = BluetoothState.fromBluetoothAdapterStateInt(bluetoothActionState);
        }
        return bluetoothState;
    }

    private boolean isBluetoothSupported() {
        return bluetoothAdapter != null;
    }

}
