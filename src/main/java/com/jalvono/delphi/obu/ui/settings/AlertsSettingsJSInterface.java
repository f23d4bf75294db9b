/*
 * Bridges JavaScript calls from the alerts settings WebView to the owning fragment and to other
 * settings screens. Each annotated method runs when the page calls it by name. Methods that take a
 * JSON string parse it with Gson into a JsonAlertsNotificationsParam, then either forward its
 * values to the fragment or start another activity for the fragment's vehicle id. The no-argument
 * methods open geofence or report screens directly.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.text.Html;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonAlertsNotificationsParam;

public class AlertsSettingsJSInterface extends BaseJSInterface<AlertsSettingsFragment>
{
    public AlertsSettingsJSInterface(AlertsSettingsFragment fragment)
    {
        super(fragment);
    }

    @JavascriptInterface
    public void updateAlertEnabledState(final String jsonObject)
    {
        Gson gson = new Gson();
        // A new Gson instance is built per call; the page must send fields matching
        // JsonAlertsNotificationsParam's getters for these values to be filled.
        JsonAlertsNotificationsParam parsedJsonObject = gson.fromJson(jsonObject, JsonAlertsNotificationsParam.class);

        // Ignore calls from the WebView while an update is in progress
        if (!parsedJsonObject.getInprogress().equals("1"))
        {
            // The fragment receives the alert type and its new enabled state exactly as parsed,
            // without conversion.
            fragment.updateAlertEnabledState(parsedJsonObject.getAlertType(), parsedJsonObject.getAlertEnabledState());
        }
    }

    @JavascriptInterface
    public void selectCategory(final String jsonObject)
    {
        final Gson gson = new Gson();
        final JsonAlertsNotificationsParam parsedJsonObject = gson.fromJson(jsonObject, JsonAlertsNotificationsParam.class);
        // Opens the alerts screen for one category of the current vehicle, passing the category
        // and its display name from the page.
        AlertsSettingsActivity.startActivity(fragment.getActivity(), fragment.getVehicleId(), parsedJsonObject.getCategory(), parsedJsonObject.getDisplayName());
    }
    
    @JavascriptInterface
    public void changeSetting(final String jsonObject)
    {
        Gson gson = new Gson();
        final JsonAlertsNotificationsParam parsedJsonObject = gson.fromJson(jsonObject, JsonAlertsNotificationsParam.class);
        // Html.fromHtml drops tags and decodes entities, so a name sent as "Speed &amp; Idle" is
        // passed on as "Speed & Idle".
        String alertName = Html.fromHtml(parsedJsonObject.getAlertName()).toString();
        EditAlertSettingActivity.startActivity(fragment.getActivity(), fragment.getVehicleId(), parsedJsonObject.getSetting(), alertName);
    }

    @JavascriptInterface
    public void manageGeofences()
    {
        GeofenceListActivity.startActivity(fragment.getActivity(), null);
    }

    @JavascriptInterface
    public void onOneTimeReportClicked()
    {
        // Each report button opens its report screen for the vehicle id held by the fragment.
        OneTimeReportActivity.startActivity(fragment.getActivity(), fragment.getVehicleId());
    }

    @JavascriptInterface
    public void onRecurringReportClicked()
    {
        RecurringReportActivity.startActivity(fragment.getActivity(), fragment.getVehicleId());
    }

    @JavascriptInterface
    public void onThirdPartyReportClicked()
    {
        ThirdPartyReportActivity.startActivity(fragment.getActivity(), fragment.getVehicleId());
    }
}
