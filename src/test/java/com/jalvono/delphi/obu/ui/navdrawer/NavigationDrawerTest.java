/*
 * Tests the navigation drawer: which rows appear for a given account configuration and which
 * screen each row opens. Each test edits the backend's configuration before signIn, turning
 * permissions on or off by name and adding the external-app and emergency-contact settings. rows()
 * reads back the layout resource name of every drawer item, so the expected lists can be written
 * as names.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.dealer.DealerActivity;
import com.jalvono.delphi.obu.ui.dealer.RoadsideAssistanceActivity;
import com.jalvono.delphi.obu.ui.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.settings.SettingsActivity;
import com.jalvono.delphi.obu.ui.status.BaseCarStatusActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * The intent action the external-app row sends; everyRowOpensItsScreen registers an activity
     * for it, while rowsFollowTheirConditions leaves it unresolved.
     */
    private static final String FLEET_APP = "com.example.fleet.OPEN";

    private Host host;

    @Before
    public void launch() throws Exception {
        // Launched without signing in, so each test can change the configuration first.
        host = Host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Sets the account's permissions, and its external app and emergency-contact settings. */
    private void configure(boolean on, String... permissions) {
        // Only permissions whose Name is among the arguments change, and the rest keep their
        // stored Enabled value; the three settings are appended on every call, so calling
        // configure twice adds each of them twice.
        JsonObject configuration = host.backend.state().getAsJsonObject("configuration");
        for (JsonElement permission : configuration.getAsJsonArray("Permissions")) {
            if (List.of(permissions).contains(permission.getAsJsonObject().get("Name").getAsString())) {
                permission.getAsJsonObject().addProperty("Enabled", on);
            }
        }
        configuration.getAsJsonArray("TenantSettings").add(setting("ExternalAppAndroid", FLEET_APP));
        // The label is a string resource name, and the not-installed test expects that resource's
        // text as the app name.
        configuration.getAsJsonArray("TenantSettings").add(setting("ExternalAppLabel", "obu__common_fleetApp"));
        configuration.getAsJsonArray("BrandSettings").add(setting("EmergencyContactText", "emergency_contact_info.title"));
    }

    private static JsonObject setting(String key, String value) {
        JsonObject setting = new JsonObject();
        setting.addProperty("Key", key);
        setting.addProperty("Value", value);
        return setting;
    }

    private List<String> rows() {
        ListView list = (ListView) host.current().findViewById(R.id.drawer_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each drawer item carries its layout resource, whose entry name gives a readable
            // string such as slidingmenu_logout.
            rows.add(host.current().getResources().getResourceEntryName(((DelphiNavigationDrawer.DrawerMenuItem) list.getItemAtPosition(i)).layoutRes));
        }
        return rows;
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        configure(true, "LAUNCH_EXTERNAL_APP", "USE_BRAND");
        ComponentName fleet = new ComponentName("com.example.fleet", "com.example.fleet.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(fleet);
        IntentFilter filter = new IntentFilter(FLEET_APP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(fleet, filter);
        host.signIn();
        // Eleven rows in all: the eight listed below, plus the location row, the external app and
        // logout.
        assertEquals(11, rows().size());
        // The location row is tested with its screen.
        Object[][] rows = {{R.layout.slidingmenu_service_and_maintenance, DealerActivity.class},
                {R.layout.slidingmenu_alerts, VehicleAlertActivity.class}, {R.layout.slidingmenu_health, VehicleHealthActivity.class},
                {R.layout.slidingmenu_trips, RecentTripActivity.class}, {R.layout.slidingmenu_keyfob, KeyfobActivity.class},
                {R.layout.slidingmenu_settings, SettingsActivity.class},
                {R.layout.slidingmenu_roadside_assistance, RoadsideAssistanceActivity.class},
                {R.layout.slidingmenu_basecarstatus, BaseCarStatusActivity.class}};
        for (Object[] row : rows) {
            host.drawer((Integer) row[0]);
            assertEquals(row[1], host.current().getClass());
        }
        // The external app opens outside this app, so the intent is read from otherApps instead of
        // from the current activity.
        host.drawer(R.layout.slidingmenu_externalapp);
        assertEquals(FLEET_APP, host.otherApps.get(0).getAction());
        // Logout comes last because it ends the session and returns to the login screen.
        host.drawer(R.layout.slidingmenu_logout);
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void rowsFollowTheirConditions() throws Exception {
        // Turns off keyfob, default dealer and brand, then turns the external app on; the second
        // call appends the settings again.
        configure(false, "ACCESS_KEYFOB", "DEFAULT_DEALER", "USE_BRAND");
        configure(true, "LAUNCH_EXTERNAL_APP");
        host.signIn();
        // Three rows fewer than with everything on, and the external-app row comes after logout.
        assertEquals(List.of("slidingmenu_basecarstatus", "slidingmenu_location", "slidingmenu_alerts", "slidingmenu_health",
                "slidingmenu_trips", "slidingmenu_settings", "slidingmenu_logout", "slidingmenu_externalapp"), rows());
        // The external app is not installed.
        host.drawer(R.layout.slidingmenu_externalapp);
        // With no activity registered for the action, the row leaves the dashboard in place and
        // shows an alert whose {appName} placeholder is filled with the configured label's text.
        assertEquals(BaseCarStatusActivity.class, host.current().getClass());
        assertEquals(host.current().getString(R.string.obu__dialog_appNotInstalled).replace("{appName}",
                host.current().getString(R.string.obu__common_fleetApp)), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
