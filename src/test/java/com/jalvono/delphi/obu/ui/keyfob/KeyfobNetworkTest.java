/*
 * Checks keyfob commands sent through the backend: each press opens a confirmation titled with the
 * command's name, and confirming it posts the command and polls for its request. Host is signed in
 * and the keyfob drawer opened before each test. The static helpers send, closeDialog and shown
 * are shared with the Bluetooth and setup tests. They find the dialog on screen by scanning
 * Robolectric's shown dialogs from newest to oldest.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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
    public void eachCommandIsConfirmedSentPolledAndReported() {
        // buttons and names are parallel arrays; names[i] must be the title of the confirmation
        // that buttons[i] opens.
        int[] buttons = {R.id.obu__keyfob_lock, R.id.obu__keyfob_unlock, R.id.obu__keyfob_trunk, R.id.obu__keyfob_panic,
                R.id.obu__keyfob_start_engine, R.id.obu__keyfob_stop_engine};
        String[] names = {"Lock", "Unlock", "Trunk", "Panic", "Start engine", "Stop engine"};
        for (int i = 0; i < buttons.length; i++) {
            send(host, buttons[i], names[i]);
        }

        List<String> sent = new ArrayList<>();
        synchronized (host.backend) {
            // keyfobLog holds one entry per posted command, in order, read here by labelFunction.
            host.backend.state().getAsJsonArray("keyfobLog").forEach(c -> sent.add(c.getAsJsonObject().get("labelFunction").getAsString()));
        }
        assertEquals(List.of("Lock_Button", "Unlock_Button", "Trunk_Button", "Panic_Button", "RemoteStart_Button",
                "RemoteStop_Button"), sent);
        // The app polled the vehicle's request status at least once.
        assertNotNull(host.backend.lastCall("GET", ".*/vehicles/5001/requests/.*"));
        // One toast for each of the six commands.
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("Command sent over the network.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCommandsShowTheServersError() {
        // Fails only the next matching POST, with HTTP 500 and this error code, which the app
        // shows as the command-set-changed message.
        host.backend.failNext("POST", ".*keyfobCommand.*", 500, "E-00004");
        send(host, R.id.obu__keyfob_unlock, "Unlock");
        assertEquals("The commands for this vehicle have changed. Try again.", closeDialog());
        // the commands are loaded again after the unit's command set changed
        assertTrue(host.backend.calls().indexOf(host.backend.lastCall("GET", ".*/obus/7001/keyfob/commands/?"))
                > host.backend.calls().indexOf(host.backend.lastCall("POST", ".*keyfobCommand.*")));

        // A general failure; its code appears inside the generic message.
        host.backend.failNextRequest("E-00021");
        send(host, R.id.obu__keyfob_panic, "Panic");
        assertEquals("The request failed (E-00021).", closeDialog());
    }

    /** Presses a keyfob button and confirms the command, whose name the confirmation shows. */
    static void send(Host host, int button, String command) {
        host.current().findViewById(button).performClick();
        // Settling after each click makes sure the dialog exists before shown() looks for it and
        // the command finishes before the caller asserts.
        host.settle();
        AlertDialog confirmation = shown();
        assertEquals(command, shadowOf(confirmation).getTitle().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Reads the message of the dialog on screen and closes it with its OK button. */
    static String closeDialog() {
        AlertDialog dialog = shown();
        // The message is read after the click, from the same dialog object.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The dialog on screen. */
    static AlertDialog shown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks backwards so the newest dialog that is still showing wins over older ones left in
        // the list.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                // The cast requires an AlertDialog; any other Dialog throws ClassCastException.
                return (AlertDialog) dialogs.get(i);
            }
        }
        // Fails the test when no dialog is showing.
        throw new AssertionError("no dialog on screen");
    }
}
