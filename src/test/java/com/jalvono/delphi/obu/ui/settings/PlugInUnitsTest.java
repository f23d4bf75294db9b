/*
 * Robolectric tests for the list of plug-in units. setUp signs in and loads the account settings
 * page and then the unit page by JavaScript calls. The tests check the activity on top, the page
 * HTML, alert dialogs and host.backend's state. One test adds a unit, opens it and deletes it. The
 * other sends a serial number the backend already knows and expects a refusal.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlugInUnitsTest {

    private Host host;

    @Before
    public void openUnits() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_settings);
        // The account settings page is loaded before vddSettings, so the unit page opens by the
        // same navigation path the user takes.
        host.js("loadPage", "{\"setting\":\"accountSettings\"}");
        host.js("loadPage", "{\"setting\":\"vddSettings\"}");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aUnitAddedBySerialNumberIsListedAndCanBeDeleted() throws Exception {
        assertEquals(ObuManagementActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("4651230002"));
        host.js("addVDD");
        host.js("addNewVdd", "{\"esn\":\"4651230077\",\"regKey\":\"Q7Q7Q7\"}");

        assertEquals(ObuManagementActivity.class, host.current().getClass());
        // The backend gives the new unit id 7003, and the viewDevice link carrying that id is what
        // viewDeviceDetails then opens.
        assertTrue(host.page(), host.page().contains("viewDevice('7003', false)\">ESN: 4651230077"));
        host.js("viewDeviceDetails", "{\"id\":\"7003\",\"vddIsPremium\":false}");
        assertTrue(host.page(), host.page().contains("Q7Q7Q7"));
        host.js("deleteVdd");
        // Deleting asks for confirmation first, so the positive button of the newest alert is
        // clicked and the host settles before the list is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals(ObuManagementActivity.class, host.current().getClass());
        assertFalse(host.page(), host.page().contains("4651230077"));
        // The backend object is locked while its state is read, as everywhere these tests touch
        // it.
        synchronized (host.backend) {
            assertFalse(host.backend.state().toString().contains("4651230077"));
        }
    }

    @Test
    public void aSerialNumberTheBackendKnowsGetsTheAlreadyProvisionedAnswer() throws Exception {
        host.js("addVDD");
        // This serial number makes the add fail: the app stays on ObuAddActivity, shows a dialog
        // and reloads the page with vddAlreadyProvisioned set to true.
        host.js("addNewVdd", "{\"esn\":\"4651239999\",\"regKey\":\"X1\"}");

        assertEquals(ObuAddActivity.class, host.current().getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This module is already registered.", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(host.webView()).getLastLoadedUrl().contains("\"vddAlreadyProvisioned\": true"));
    }
}
