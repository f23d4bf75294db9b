/*
 * Receives button presses from the Bluetooth device page and forwards them to
 * BluetoothAuthorizationActionFragment. Each method parses the JSON into a JsonPairedSettingsParam
 * and copies the device id and action onto the fragment's public fields. It then calls the
 * matching fragment method, which reads those fields at call time.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonPairedSettingsParam;

public class BluetoothAuthorizationActionJSInterface extends BaseJSInterface<BluetoothAuthorizationActionFragment> {
    public BluetoothAuthorizationActionJSInterface(BluetoothAuthorizationActionFragment fragment) {
        super(fragment);
    }

    @JavascriptInterface
    public void changeBluetoothAuthorizationState(final String jsonObject) {
        final Gson gson = new Gson();
        final JsonPairedSettingsParam parsedJsonObject = gson.fromJson(jsonObject, JsonPairedSettingsParam.class);
        fragment.bluetoothDeviceId = parsedJsonObject.getDeviceId();
        fragment.bluetoothSelectedAction = parsedJsonObject.getAction();
        // The fields must be set before this call, since changeBTDeviceAuthorizationStatus decides
        // between authorize and unauthorize from bluetoothSelectedAction.
        fragment.changeBTDeviceAuthorizationStatus();
    }

    @JavascriptInterface
    public void unpairBluetoothDevice(final String jsonObject) {
        final Gson gson = new Gson();
        final JsonPairedSettingsParam parsedJsonObject = gson.fromJson(jsonObject, JsonPairedSettingsParam.class);
        fragment.bluetoothDeviceId = parsedJsonObject.getDeviceId();
        fragment.bluetoothSelectedAction = parsedJsonObject.getAction();
        fragment.unpairDevice();
    }
}
