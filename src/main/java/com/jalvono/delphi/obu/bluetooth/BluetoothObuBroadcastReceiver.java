/*
 * Turns one broadcast action into a start or stop of the OBU Bluetooth service, picking the
 * operation from an integer extra; any other action, or any extra value other than 0 and 1, does
 * nothing.
 */
package com.jalvono.delphi.obu.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts or stops the DelphiObuBluetoothService when a start/stop
 * broadcast is received.
 */
public class BluetoothObuBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.jalvono.delphi.bluetooth.START_STOP_BLUETOOTH_SERVICE".equals(action)) {
            // A missing extra defaults to 0, so a broadcast without it stops the service.
            int state = intent.getIntExtra("com.jalvono.delphi.bluetooth.action", 0);
            Intent serviceIntent = new Intent(context.getApplicationContext(), DelphiObuBluetoothService.class);
            switch (state) {
                case 0:
                    context.stopService(serviceIntent);
                    break;
                case 1:
                    context.startService(serviceIntent);
                    break;
            }
        }
    }
}
