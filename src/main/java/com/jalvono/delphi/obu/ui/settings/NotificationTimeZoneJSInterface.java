/*
 * Bridges the time zone web page to its fragment: updateTimeZone parses the JSON, reads
 * notificationTimeZone and passes it to the fragment to save. Malformed JSON or a missing key is
 * logged at debug level and ignored.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class NotificationTimeZoneJSInterface extends BaseJSInterface<NotificationTimeZoneSettingsFragment> {

    public NotificationTimeZoneJSInterface(NotificationTimeZoneSettingsFragment fragment) {
        super(fragment);
    }

    @JavascriptInterface
    public void updateTimeZone(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String timeZone = json.getString("notificationTimeZone");

            fragment.updateNotificationTimeZone(timeZone);

        } catch (JSONException e) {
            Ln.d(e);
        }
    }

}
