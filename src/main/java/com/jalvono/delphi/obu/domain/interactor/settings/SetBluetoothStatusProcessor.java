/*
 * Asks the backend to set the OBU's Bluetooth state and discoverability, then logs whether the
 * response confirms both. process copies the two flags from the extras into a new
 * BluetoothDeviceStatus. The factory builds a REST method for the user, the OBU and that status,
 * and process executes it. The returned status only drives a log line; the callback gets the HTTP
 * status code and message.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.SetBluetoothStatusRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import roboguice.util.Ln;

public class SetBluetoothStatusProcessor implements Processor {

    private final SetBluetoothStatusRestMethodFactory factory;

    @Inject
    public SetBluetoothStatusProcessor(SetBluetoothStatusRestMethodFactory factory) {
        this.factory = factory;
    }

    @Override
    public Bundle process(Bundle extras, RequestProcessorCallback callback) {
        String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        String obuId = extras.getString("com.jalvono.delphi.obu.extra.obuId");
        // Bundle.getBoolean returns false for an absent key, so a request without these extras
        // asks for Bluetooth off and not discoverable.
        boolean bluetoothStatus = extras.getBoolean("com.jalvono.delphi.obu.extra.bluetooth.status.value");
        boolean discoverable = extras.getBoolean("com.jalvono.delphi.obu.extra.bluetooth.status.discoverable");
        BluetoothDeviceStatus bluetoothDeviceStatusForJsonMessage = new BluetoothDeviceStatus();
        bluetoothDeviceStatusForJsonMessage.setBluetoothStatus(bluetoothStatus);
        bluetoothDeviceStatusForJsonMessage.setDiscoverable(discoverable);
        RestMethodResult<BluetoothDeviceStatus> result = factory.create(userId, obuId, bluetoothDeviceStatusForJsonMessage).execute();
        BluetoothDeviceStatus responseBluetoothDeviceStatus = result.getResource();

        // Success is logged only when a resource came back with both discoverable and Bluetooth
        // on. A response with Bluetooth on but not discoverable, or no resource at all, takes the
        // failure message.
        if (responseBluetoothDeviceStatus != null && responseBluetoothDeviceStatus.isDiscoverable() && responseBluetoothDeviceStatus.isBluetoothStatus()) {
            Ln.i("OBU status is successfully set to Discoverable");
        } else {
            Ln.i("OBU status couldn't be set to Discoverable!");
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
