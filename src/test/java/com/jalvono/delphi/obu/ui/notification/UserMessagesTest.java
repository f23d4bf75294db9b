/*
 * Drives the user-message dialogs shown after sign-in, using a Host whose clock can be moved
 * forward. tap finds a button in the latest dialog, asserts it is visible, clicks it and lets the
 * host settle. text reads a TextView from that same dialog. comeBackAfter advances the clock and
 * then backgrounds and restores the app, which is when messages are fetched again, so a reminder
 * put off for some days reappears only after that much time. Backend state is read under the
 * backend's own lock.
 */
package com.jalvono.delphi.obu.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserMessagesTest {

    /**
     * Id of the seeded reminder. PUT and DELETE requests are matched on paths that end with it.
     */
    private static final String GUID = "b8e1d2c4-5f60-4a71-8b92-0c1d2e3f4a01";

    private Host host;

    /** Signs in: the seeded maintenance reminder of the Civic is waiting at the backend. */
    @Before
    public void signIn() throws Exception {
        host = Host.launch().signIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void remindMeLaterTomorrowPutsTheReminderOffForADayAndDismissClearsIt() throws Exception {
        assertEquals("Weekend car is due for maintenance at 75,000 miles.", text(R.id.user_message_dialog_body));
        tap(R.id.user_message_dialog_remind_me_later);
        tap(R.id.user_message_remind_me_later_dialog_tomorrow_button);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // nextRemindBy is midnight of the next local date, so the expected body is built from
        // today's date plus one day instead of a fixed string.
        assertEquals("{\"nextRemindBy\": \"" + new LocalDate().plusDays(1) + "T00:00:00\"}",
                host.backend.lastCall("PUT", ".*/users/1001/messages/" + GUID).body);
        // After one day the reminder date has been reached, so coming back shows the dialog again.
        comeBackAfter(Duration.ofDays(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Maintenance due", text(R.id.user_message_dialog_title));

        tap(R.id.user_message_dialog_dismiss);
        assertNotNull(host.backend.lastCall("DELETE", ".*/users/1001/messages/" + GUID));
        synchronized (host.backend) {
            assertEquals(0, host.backend.state().getAsJsonArray("userMessages").size());
        }
    }

    @Test
    public void nextWeekKeepsTheReminderAwayForSevenDays() throws Exception {
        tap(R.id.user_message_dialog_remind_me_later);
        tap(R.id.user_message_remind_me_later_dialog_next_week_button);

        // Six days is short of the seven-day delay, so no dialog shows. One more day reaches it
        // and the reminder returns.
        comeBackAfter(Duration.ofDays(6));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        comeBackAfter(Duration.ofDays(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Maintenance due", text(R.id.user_message_dialog_title));
    }

    @Test
    public void aPlainMessageComesFirstAndOkClearsItButNotTheReminder() throws Exception {
        // Adds a second message, of another type and for vehicle 5002, directly into the backend
        // state under its lock.
        synchronized (host.backend) {
            host.backend.state().getAsJsonArray("userMessages").add(JsonParser.parseString("{\"id\":3,"
                    + "\"messageID\":\"5e9a1c3b-27d4-4b8f-9e61-0a4c7d2b8f15\",\"userMessageType\":\"INCOMPATIBLE_VEHICLE\","
                    + "\"entityType\":\"USER_MESSAGE\",\"vehicleId\":\"5002\",\"timestamp\":\"2025-06-02T06:00:00Z\","
                    + "\"token\":\"common.userMessages.INCOMPATIBLE_VEHICLE.message\","
                    + "\"titleToken\":\"common.userMessages.INCOMPATIBLE_VEHICLE.title\"}"));
        }
        // A zero duration comes back at once, only to make the app fetch the new message.
        comeBackAfter(Duration.ZERO);

        // The plain message appears as a standard AlertDialog ahead of the reminder.
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertEquals("Vehicle not supported", shadowOf(message).getTitle().toString());
        assertEquals("Connected Car cannot read all data from this vehicle.", shadowOf(message).getMessage().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK removes only the plain message, so the reminder with GUID stays as the single entry.
        host.settle();
        synchronized (host.backend) {
            assertEquals(1, host.backend.state().getAsJsonArray("userMessages").size());
            assertEquals(GUID, host.backend.state().getAsJsonArray("userMessages").get(0).getAsJsonObject().get("messageID").getAsString());
        }
    }

    private String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(id);
        // Checking visibility first makes a hidden button fail the test instead of being clicked
        // anyway.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        host.settle();
    }

    /** Lets the time pass, then leaves the app and comes back to it. */
    private void comeBackAfter(Duration time) {
        // The clock moves before backgrounding, so the refresh on return sees the later time.
        host.advanceClock(time);
        host.background(0);
    }
}
