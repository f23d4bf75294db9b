/*
 * Exposes two methods to JavaScript in the Bluetooth settings page: btDiscover forwards to the
 * fragment's discovery request, and changeSetting parses a JSON string into a setting name and
 * parameter and, for "BluetoothDeviceSettingChange" in any letter case, opens the authorization
 * activity with that parameter and the fragment's selected vehicle id.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsParam;

public class BluetoothSettingsJSInterface extends BaseJSInterface<BluetoothSettingsFragment> {
    public BluetoothSettingsJSInterface(final BluetoothSettingsFragment fragment) {
        super(fragment);
    }

    @JavascriptInterface
    public void btDiscover() {
        fragment.enableObuDiscoveryMode();
    }

    @JavascriptInterface
    public void changeSetting(final String value) {
        final Gson gson = new Gson();
        final JsonSettingsParam fromJson = gson.fromJson(value, JsonSettingsParam.class);
        if(fromJson.setting.equalsIgnoreCase("BluetoothDeviceSettingChange")){
            BluetoothAuthorizationActionActivity.startActivity(fragment.getActivity(), fromJson.param, fragment.getSelectedVehicleId());
        }
    }
}
