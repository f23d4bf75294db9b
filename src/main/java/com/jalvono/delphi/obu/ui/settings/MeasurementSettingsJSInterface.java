/*
 * Bridges the measurement settings web page to its fragment: the page calls setMeasurementSystem
 * with a JSON string, and its measurementSystem value is passed to the fragment to save. Malformed
 * JSON or a missing key is logged at debug level and dropped.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class MeasurementSettingsJSInterface extends BaseJSInterface<MeasurementSettingsFragment> {

    public MeasurementSettingsJSInterface(MeasurementSettingsFragment fragment) {
        super(fragment);
    }

    @JavascriptInterface
    public void setMeasurementSystem(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            String measurementSystem = jsonObj.getString("measurementSystem");
            fragment.setSystemOfMeasurement( measurementSystem );
        } catch (JSONException e) {
            Ln.d(e);
        }
    }

}
