/*
 * Tests the alert settings of vehicle 5001, reached before each test through the settings drawer,
 * vehicle management and the vehicle's detail page. configuration looks up one alert by ID in the
 * backend's stored vehicle and returns a deep copy made under the backend lock, or null if no
 * alert has that ID. Saves go through updateAlertConfiguration with the template filled with an
 * SMS number. The stored threshold and targets are checked, and so is the page when reopened.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

    /**
     * Format template in which %s takes the SMS number. The speed threshold 80 and the email
     * target are fixed.
     */
    private static final String SAVE_80_BY_EMAIL_AND_SMS = "{\"alertConfiguration\":[{\"key\":\"SPEED_THRESHOLD\",\"value\":\"80\"}],"
            + "\"notifications\":[{\"type\":\"email\",\"value\":\"demo@example.com\"},{\"type\":\"sms\",\"value\":\"%s\"}]}";

    private Host host;

    @Before
    public void openAlertSettings() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_settings);
        host.js("loadPage", "{\"setting\":\"vehicleSettings\"}");
        host.js("viewVehicleDetailSettings", "{\"id\":\"5001\"}");
        host.js("loadPage", "{\"vehicleId\":\"5001\",\"setting\":\"alertsAndNotifications\"}");
    }

    @After
    public void stop() {
        host.stop();
    }

    private JsonObject configuration(String alertType) {
        synchronized (host.backend) {
            for (JsonElement c : host.backend.vehicle("5001").getAsJsonArray("alertConfigurations")) {
                if (c.getAsJsonObject().get("ID").getAsString().equals(alertType)) {
                    // The copy is made inside the lock, so reading it later does not touch the
                    // live backend state.
                    return c.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    private void openSpeedAlert() throws Exception {
        host.js("changeSetting", "{\"setting\":\"SPEED\",\"alertName\":\"Speed\"}");
        // Fails early if the speed alert did not open its edit page.
        assertEquals(EditAlertSettingActivity.class, host.current().getClass());
    }

    @Test
    public void alertSwitchIsSentAndKept() throws Exception {
        assertEquals(AlertsSettingsActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("id=\"alert-SPEED\" class=\"toggle off\""));
        assertTrue(host.page(), host.page().contains("id=\"alert-FUELLOW\" class=\"toggle on\""));

        host.js("updateAlertEnabledState", "{\"inprogress\":\"0\",\"alertType\":\"SPEED\",\"alertEnabledState\":\"on\"}");
        // The result goes back to the page's switch control as "alertType,succeed", and the stored
        // enabled flag must now be true.
        assertEquals("SPEED,succeed", host.pushed("enableSwitchCtrl").get(0).getAsString());
        assertTrue(configuration("SPEED").get("enabled").getAsBoolean());

        // Going back and reloading shows that the toggle state comes from stored data, not from
        // the earlier page.
        host.back();
        host.js("loadPage", "{\"vehicleId\":\"5001\",\"setting\":\"alertsAndNotifications\"}");
        assertTrue(host.page(), host.page().contains("id=\"alert-SPEED\" class=\"toggle on\""));
    }

    @Test
    public void speedLimitAndNotificationTargetsAreSavedAndShownOnReopening() throws Exception {
        openSpeedAlert();
        assertTrue(host.page(), host.page().contains("<label for=\"SPEED_THRESHOLD\">Speed limit (mph)</label>"));
        assertTrue(host.page(), host.page().contains("id=\"SPEED_THRESHOLD\" value=\"70\""));
        // Before saving there is only the email target. After the save, reopening pushes two
        // notifications.
        assertEquals("{\"type\":\"email\",\"value\":\"demo@example.com\"}", host.pushed("addNotification").get(0).toString());

        // The native save button only asks the page for its values, seen as one saveButtonClicked
        // push. The save itself is the updateAlertConfiguration call that follows.
        host.current().findViewById(R.id.obu__alert_config_save_button).performClick();
        host.settle();
        assertEquals(1, host.pushed("saveButtonClicked").size());
        host.js("updateAlertConfiguration", String.format(SAVE_80_BY_EMAIL_AND_SMS, "248 555 0142"));
        assertEquals(AlertsSettingsActivity.class, host.current().getClass());
        assertEquals("80", configuration("SPEED").getAsJsonArray("alertConfigurationSettings").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals(2, configuration("SPEED").getAsJsonArray("notifications").size());

        openSpeedAlert();
        assertTrue(host.page(), host.page().contains("id=\"SPEED_THRESHOLD\" value=\"80\""));
        assertEquals(2, host.pushed("addNotification").size());
    }

    @Test
    public void smsNumberOfTheWrongLengthIsRefused() throws Exception {
        openSpeedAlert();
        // "555 0142" has only seven digits, so it is too short.
        host.js("updateAlertConfiguration", String.format(SAVE_80_BY_EMAIL_AND_SMS, "555 0142"));
        assertTrue(host.dialogs().toString(), host.dialogs().contains("Enter a 10-digit mobile number."));
        // This number has 21 characters, one over the limit of 20.
        host.js("updateAlertConfiguration", String.format(SAVE_80_BY_EMAIL_AND_SMS, "248555014224855501422"));
        assertTrue(host.dialogs().toString(), host.dialogs().contains("The mobile number is too long: it can have at most 20 characters."));
        assertEquals(EditAlertSettingActivity.class, host.current().getClass());
        // Both refusals keep the edit page open and leave the stored threshold at 70.
        assertEquals("70", configuration("SPEED").getAsJsonArray("alertConfigurationSettings").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void geofenceAlertsAreListedUnderTheirCategoryAndManageGeofencesOpensTheGeofences() throws Exception {
        // the location screen loads the vehicle's geofences; the alert settings list their alerts once they are known
        RoboGuice.getInjector(host.current()).getInstance(DelphiRequestHelper.class).getGeofences("5001", "1001");
        // Settling lets the geofence response arrive before the alert page is reloaded.
        host.settle();
        host.back();
        host.js("loadPage", "{\"vehicleId\":\"5001\",\"setting\":\"alertsAndNotifications\"}");
        assertTrue(host.page(), host.page().contains("data-id=\"Geofence\" onclick=\"selectCategory(this)\">Geofence</li>"));

        host.js("selectCategory", "{\"category\":\"Geofence\",\"displayName\":\"Geofence\"}");
        assertTrue(host.page(), host.page().contains("<h1>Geofence</h1>"));
        assertTrue(host.page(), host.page().contains("<span class=\"name\">Home</span>"));
        assertTrue(host.page(), host.page().contains("<span class=\"name\">Office</span>"));

        host.js("changeSetting", "{\"setting\":\"GEOFENCE1\",\"alertName\":\"Home\"}");
        // The edit page for GEOFENCE1 shows the geofence named Home with the entry option checked
        // and a link to edit the geofence.
        assertTrue(host.page(), host.page().contains("id=\"GEOFENCE\" value=\"Home\""));
        assertTrue(host.page(), host.page().contains("id=\"ENTRY\" checked"));
        assertTrue(host.page(), host.page().contains("onclick=\"editGeofence()\""));

        host.back();
        // manageGeofences is called without a JSON argument.
        host.js("manageGeofences");
        assertEquals(GeofenceListActivity.class, host.current().getClass());
    }
}
