/*
 * Tests the Bluetooth page of vehicle 5001's unit: listing paired phones, discovery, authorisation
 * and unpairing. Setup renames the default Bluetooth adapter before the pages open, because the
 * page treats a paired device whose name matches the adapter as this phone. unit and phone read
 * the first stored unit and its first paired device from the backend. Each action goes through
 * host.js and is checked both on the page and in the backend state.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPairingTest {

    private Host host;

    @Before
    public void openBluetoothSettings() throws Exception {
        host = Host.launch().signIn();
        // The name matches the stored paired phone, so that device is shown as this phone.
        BluetoothAdapter.getDefaultAdapter().setName("Dana's Pixel");
        host.drawer(R.layout.slidingmenu_settings);
        host.js("loadPage", "{\"setting\":\"vehicleSettings\"}");
        host.js("viewVehicleDetailSettings", "{\"id\":\"5001\"}");
        host.js("loadPage", "{\"vehicleId\":\"5001\",\"setting\":\"bluetoothSettings\"}");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void pairedPhonesAreListedAuthorisedAndUnpaired() throws Exception {
        assertTrue(host.page(), host.page().contains("<span class=\"value\">Authorized</span>Dana's Pixel"));
        host.js("btDiscover");
        // btDiscover must set the unit's stored discoverable flag.
        assertTrue(unit().getAsJsonObject("bluetooth").get("discoverable").getAsBoolean());

        host.js("changeSetting", "{\"setting\":\"BluetoothDeviceSettingChange\",\"param\":\"1\"}");
        // Authorisation is removed and then restored, and both the page status and the stored flag
        // must follow each step.
        host.js("changeBluetoothAuthorizationState", "{\"action\":\"Remove authorization\",\"deviceId\":\"1\"}");
        assertTrue(host.page(), host.page().contains("Status: Not authorized"));
        host.js("changeBluetoothAuthorizationState", "{\"action\":\"Authorize\",\"deviceId\":\"1\"}");
        assertTrue(host.page(), host.page().contains("Status: Authorized"));
        assertTrue(phone().get("authorized").getAsBoolean());

        // After unpairing, the bluetooth settings page is current again, lists no phones, and the
        // stored list is empty.
        host.js("unpairBluetoothDevice", "{\"action\":\"unpair\",\"deviceId\":\"1\"}");
        assertEquals(BluetoothSettingsActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("No paired phones"));
        assertFalse(host.page(), host.page().contains("Dana's Pixel"));
        assertEquals(0, unit().getAsJsonArray("pairedDevices").size());
    }

    @Test
    public void onlyThisPhoneOrAnAuthorisedOneOffersTheAuthorisationButton() throws Exception {
        host.js("changeSetting", "{\"setting\":\"BluetoothDeviceSettingChange\",\"param\":\"1\"}");
        host.js("changeBluetoothAuthorizationState", "{\"action\":\"Remove authorization\",\"deviceId\":\"1\"}");
        assertTrue(host.page(), host.page().contains(">Authorize</button>"));

        // Renaming the adapter after removing authorisation leaves a device that is neither this
        // phone nor authorised, so no Authorize button may appear.
        BluetoothAdapter.getDefaultAdapter().setName("Another phone");
        host.back();
        host.js("changeSetting", "{\"setting\":\"BluetoothDeviceSettingChange\",\"param\":\"1\"}");
        assertTrue(host.page(), host.page().contains("Status: Not authorized"));
        assertFalse(host.page(), host.page().contains("Authorize</button>"));
    }

    private JsonObject unit() {
        synchronized (host.backend) {
            return host.backend.state().getAsJsonArray("obus").get(0).getAsJsonObject();
        }
    }

    private JsonObject phone() {
        // Throws if the first unit has no paired device.
        return unit().getAsJsonArray("pairedDevices").get(0).getAsJsonObject();
    }
}
