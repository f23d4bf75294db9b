/*
 * Relays device-data broadcasts to an owning BluetoothObuSendAndWaitForResponse, handing over the
 * payload only while that owner has a request in progress.
 */
package com.jalvono.delphi.obu.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothObuResponseReceiver extends BroadcastReceiver {

    /**
     * Must be assigned before a matching broadcast arrives, since onReceive reads it without a
     * null check.
     */
    BluetoothObuSendAndWaitForResponse owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE".equals(action)) {
            byte[] deviceData = intent.getByteArrayExtra("com.jalvono.delphi.obu.extra.deviceData");

            Log.d(BluetoothObuSendAndWaitForResponse.TAG, "Received broadcasted data: " + HexUtil.bytesToHexString(deviceData));

            if (owner.inProgress) {
                owner.setResponse(deviceData);
            }
        }
    }
}
