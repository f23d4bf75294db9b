/*
 * Robolectric tests drive the PIN lock flow through Host. Each test signs in, opens the settings
 * drawer, loads the userPincode page with a JavaScript call and types digits on the
 * PincodeLockActivity keypad with enter. The class of the current activity and the message on the
 * PIN screen show which step the flow is at. pincodeShown reads what the app last pushed to the
 * page's setPincodeEnabled. Each test gets a new host from openSettings, and stop shuts it down
 * afterwards.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.settings.pincode.PincodeLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PincodeTest {

    private Host host;

    @Before
    public void openSettings() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_settings);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the keypad keys, as the user does, and returns the message the PIN screen then shows (or null). */
    private String enter(String digits) {
        // Each key is found by a tag equal to its digit, so digits may hold only characters that
        // have a key; a missing tag gives null and the click throws NullPointerException.
        for (char digit : digits.toCharArray()) {
            host.current().getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        // Settling once after all taps lets the app finish handling the whole sequence, so the
        // activity and message read below reflect the last key.
        host.settle();
        TextView message = (TextView) host.current().findViewById(R.id.txt_message);
        // Once a PIN is accepted the current activity can be one without txt_message, which is why
        // null is returned instead of text.
        return message == null ? null : message.getText().toString();
    }

    private String pincodeShown() {
        List<JsonElement> pushed = host.pushed("setPincodeEnabled");
        // Only the latest push counts, and an empty list throws IndexOutOfBoundsException, so this
        // may only be called after the page was told at least once.
        return pushed.get(pushed.size() - 1).getAsString();
    }

    @Test
    public void pinIsSetTwiceAskedForOnReturnRefusedWhenWrongAndTurnedOff() throws Exception {
        host.js("loadPage", "{\"setting\":\"userPincode\"}");
        assertEquals(PincodeLockActivity.class, host.current().getClass());
        assertEquals("Enter the PIN again", enter("1234"));
        enter("1234");
        assertEquals(SettingsActivity.class, host.current().getClass());
        assertEquals("on", pincodeShown());

        // With a PIN set, background(6) brings the lock screen back; after the PIN is turned off
        // the same call leaves SettingsActivity on top.
        host.background(6);
        assertEquals(PincodeLockActivity.class, host.current().getClass());
        assertEquals("Incorrect PIN. Try again.", enter("9999"));
        assertEquals(PincodeLockActivity.class, host.current().getClass());
        enter("1234");
        assertEquals(SettingsActivity.class, host.current().getClass());

        // Opening the setting while a PIN is on asks for the current PIN only once, and entering
        // it switches the setting to "off".
        host.js("loadPage", "{\"setting\":\"userPincode\"}");
        enter("1234");
        assertEquals(SettingsActivity.class, host.current().getClass());
        assertEquals("off", pincodeShown());
        host.background(6);
        assertEquals(SettingsActivity.class, host.current().getClass());
    }

    @Test
    public void secondPinThatDiffersStartsTheSettingOver() throws Exception {
        host.js("loadPage", "{\"setting\":\"userPincode\"}");
        enter("1234");
        // A second PIN that differs sends the flow back to the first step, so 5555 must then be
        // entered twice.
        assertEquals("The PINs did not match.\nEnter a 4-digit PIN", enter("4321"));
        assertEquals("Enter the PIN again", enter("5555"));
        enter("5555");
        assertEquals(SettingsActivity.class, host.current().getClass());
        assertEquals("on", pincodeShown());
    }
}
