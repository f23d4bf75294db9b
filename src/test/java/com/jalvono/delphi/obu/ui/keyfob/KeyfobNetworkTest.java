package com.jalvono.delphi.obu.ui.keyfob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class KeyfobNetworkTest {

    private Host host;

    @Before
    public void openKeyfob() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_keyfob);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void lockIsSentPolledAndReported() {
        send(host, R.id.obu__keyfob_lock, "Lock");

        assertEquals("Command sent over the network.", ShadowToast.getTextOfLatestToast());
        Backend.Call sent = host.backend.lastCall("POST", ".*/obu/keyfobCommand/1001/5001");
        assertTrue(sent.body, sent.body.contains("\"labelFunction\":\"Lock_Button\""));
        assertNotNull(host.backend.lastCall("GET", ".*/vehicles/5001/requests/.*"));
    }

    @Test
    public void failedCommandsShowTheServersError() {
        host.backend.failNext("POST", ".*keyfobCommand.*", 500, "E-00004");
        send(host, R.id.obu__keyfob_unlock, "Unlock");
        assertEquals("The commands for this vehicle have changed. Try again.", dialogMessage());
        // the commands are loaded again after the unit's command set changed
        assertTrue(host.backend.calls().indexOf(host.backend.lastCall("GET", ".*/obus/7001/keyfob/commands/?"))
                > host.backend.calls().indexOf(host.backend.lastCall("POST", ".*keyfobCommand.*")));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        host.backend.failNextRequest("E-00021");
        send(host, R.id.obu__keyfob_panic, "Panic");
        assertEquals("The request failed (E-00021).", dialogMessage());
    }

    /** Presses a keyfob button and confirms the command, whose name the confirmation shows. */
    static void send(Host host, int button, String command) {
        host.current().findViewById(button).performClick();
        host.settle();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(command, shadowOf(confirmation).getTitle().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
