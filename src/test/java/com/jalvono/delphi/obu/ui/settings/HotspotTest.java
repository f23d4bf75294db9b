/*
 * Tests the Wi-Fi hotspot of the premium unit 7001, opened before each test through account
 * settings and the device list. save opens the hotspot settings page, loads one sub-page, sends
 * the page's values and confirms the dialog that follows. ok clicks the latest alert's positive
 * button and settles. hotspot reads one section of the first stored unit's hotspot object under
 * the backend lock. The tests compare these stored values with what the pages show.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {

    private Host host;

    @Before
    public void openPremiumUnit() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_settings);
        host.js("loadPage", "{\"setting\":\"accountSettings\"}");
        host.js("loadPage", "{\"setting\":\"vddSettings\"}");
        host.js("viewDeviceDetails", "{\"id\":\"7001\",\"vddIsPremium\":true}");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void nameBroadcastPasswordAndShutOffTimesAreSentKeptAndShownBack() throws Exception {
        save("ssidSettings", "{\"SSIDName\":\"CarNet\",\"broadcastSSIDFlag\":false}");
        // A successful save returns to the unit's detail page.
        assertEquals(ObuDetailActivity.class, host.current().getClass());

        // The confirmation does not match, so the password page stays open with a toast and the
        // stored password keeps its old value.
        save("passwordSettings", "{\"password\":\"carnet2024\",\"confirmPassword\":\"carnet2025\"}");
        assertEquals(HotspotPasswordSettingsActivity.class, host.current().getClass());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("focus2016", hotspot("obuHotSpotNetworkKey").get("password").getAsString());
        // This is sent directly instead of through save, because the password page is still open.
        host.js("updateHotspotConfig", "{\"password\":\"carnet2024\",\"confirmPassword\":\"carnet2024\"}");
        ok();
        assertEquals(ObuDetailActivity.class, host.current().getClass());

        // Only forceShutOffTime is checked in storage. The auto shut-off value of 60 is checked on
        // the page.
        save("shutOffTimeSettings", "{\"autoShutOffTime\":60,\"forceShutOffTime\":240}");

        assertEquals("CarNet", hotspot("obuHotSpotSSIDInfo").get("hotSpotSSIDName").getAsString());
        assertEquals(false, hotspot("obuHotSpotSSIDInfo").get("hotSpotSSIDBroadcastFlag").getAsBoolean());
        assertEquals("carnet2024", hotspot("obuHotSpotNetworkKey").get("password").getAsString());
        assertEquals(240, hotspot("obuHotSpotModeInfo").get("forceShutOffTime").getAsInt());
        host.js("viewSettings", "{\"setting\":\"WifiHotspotSettings\"}");
        assertTrue(host.page(), host.page().contains("CarNet"));
        assertTrue(host.page(), host.page().contains("carnet2024"));
        assertTrue(host.page(), host.page().contains("Auto shut-off (minutes): 60"));
        assertTrue(host.page(), host.page().contains("Forced shut-off (minutes): 240"));
    }

    @Test
    public void connectedDevicesAreListedAndRefreshedFromTheUnitByPolling() throws Exception {
        host.js("viewSettings", "{\"setting\":\"connectedDevices\"}");
        assertTrue(host.page(), host.page().contains("Connected devices: 2"));
        // A third client is added directly to the backend. The page still shows 2 until the unit
        // is polled.
        synchronized (host.backend) {
            JsonObject client = new JsonObject();
            client.addProperty("clientName", "Road laptop");
            client.addProperty("hotSpotClientID", 3);
            client.addProperty("macAddressBase64", "AAECAwQF");
            host.backend.state().getAsJsonArray("obus").get(0).getAsJsonObject().getAsJsonArray("hotspotClients").add(client);
        }

        // The menu item sends a PUT to the vehicle's wificlients request, and after settling the
        // page lists the third client.
        shadowOf(host.current()).clickMenuItem(R.id.obu__retrieve_wifi_connected_devices);
        host.settle();

        assertNotNull(host.backend.lastCall("PUT", ".*/vehicles/5001/requests/wificlients"));
        assertTrue(host.page(), host.page().contains("Connected devices: 3"));
        assertTrue(host.page(), host.page().contains("Road laptop"));
    }

    /** Opens one hotspot setting from the unit's details, sends the page's values and confirms. */
    private void save(String setting, String json) throws Exception {
        host.js("viewSettings", "{\"setting\":\"WifiHotspotSettings\"}");
        host.js("loadActivity", "{\"setting\":\"" + setting + "\"}");
        host.js("updateHotspotConfig", json);
        ok();
    }

    private void ok() {
        // Confirms the most recent AlertDialog and lets the resulting work finish before the
        // caller checks anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private JsonObject hotspot(String section) {
        synchronized (host.backend) {
            return host.backend.state().getAsJsonArray("obus").get(0).getAsJsonObject().getAsJsonObject("hotspot").getAsJsonObject(section);
        }
    }
}
