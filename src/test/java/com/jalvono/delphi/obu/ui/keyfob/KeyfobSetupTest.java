/*
 * Follows keyless-ride setup when the vehicle's unit offers no keyfob commands. The keyfob screen
 * disables its buttons and prompts for setup, confirming opens the configuration web page, and
 * completing the page returns to an enabled keyfob. The test opens the page's URL itself over
 * HttpURLConnection, checks its script and posts to it to create the pairing. It then passes the
 * response to the app's bridge with host.js.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyfobSetupTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void setupOpensTheConfigurationPageWhichReturnsToTheKeyfob() throws Exception {
        // keyless ride is not set up for the vehicle yet: the unit offers no commands
        JsonObject unit = host.backend.state().getAsJsonArray("obus").get(0).getAsJsonObject();
        // Both edits happen before sign-in, so the app loads a unit with no commands and no pairs.
        unit.remove("keyfobCommands");
        host.backend.state().add("keylessRidePairs", new JsonArray());
        host.signIn();
        host.drawer(R.layout.slidingmenu_keyfob);
        // Lock stays disabled while the unit has no commands.
        assertFalse(host.current().findViewById(R.id.obu__keyfob_lock).isEnabled());

        // The setup prompt appears on its own once the drawer opens.
        AlertDialog prompt = KeyfobNetworkTest.shown();
        assertEquals("Set up keyfob", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(KeyfobConfigActivity.class, host.current().getClass());
        String page = shadowOf(host.webView()).getLastLoadedUrl();
        // Only the prefix is checked: the unit, user and vehicle ids and the slot, with more
        // parameters after the final &.
        assertTrue(page, page.startsWith(host.backend.baseUrl() + "/keylessride/config/config_landing.aspx?obuId=7001&userId=1001"
                + "&vehicleId=5001&vehicleSlot=1&"));

        // the stand-in's page: its one control posts the page's address, then calls the app's bridge with the answer
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("r.open('POST', location.href)") && html.contains("window.delphi.keylessComplete(r.responseText)"));
        // A second connection, since an HttpURLConnection carries a single request.
        connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setRequestMethod("POST");
        // The POST response is kept as the pair to hand to the bridge.
        String pair = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (host.backend) {
            // The POST alone creates one pair and gives the unit six commands, before the app is
            // told.
            assertEquals(1, host.backend.state().getAsJsonArray("keylessRidePairs").size());
            assertEquals(6, unit.getAsJsonArray("keyfobCommands").size());
        }
        // Passing the POST response to the app must bring back the keyfob screen.
        host.js("keylessComplete", pair);
        assertEquals(KeyfobActivity.class, host.current().getClass());
        assertTrue(host.current().findViewById(R.id.obu__keyfob_lock).isEnabled());
        // Setup is disabled once a pair exists.
        assertFalse(host.current().findViewById(R.id.obu__keyfob_setup).isEnabled());
    }
}
