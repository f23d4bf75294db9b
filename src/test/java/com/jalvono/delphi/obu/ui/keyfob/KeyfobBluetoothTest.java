/*
 * Checks that keyfob commands go to a bonded unit over Bluetooth when the pairing record
 * authorises the phone, and over the network when it does not. Each test launches Host, turns
 * Bluetooth on and bonds an Obu using the record's cipher and starting count, and it signs in only
 * when the keyfob is opened. unit.commands() records each command as its count, a space and the
 * command string, so the tests check both the payload and that the count rises by one per command.
 * The unit's answer mode decides whether the app reports success, a timeout or an invalid answer.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import static com.jalvono.delphi.obu.ui.keyfob.KeyfobNetworkTest.closeDialog;
import static com.jalvono.delphi.obu.ui.keyfob.KeyfobNetworkTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unit.Obu;

/**
 * The phone is paired with the unit and authorised for it by the seeded record (its name is the phone's, its
 * cipher and starting count are the unit's), Bluetooth is on and the unit is in reach.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyfobBluetoothTest {

    /**
     * Expected command strings as the unit records them, compared verbatim.
     */
    private static final String UNLOCK = "pQIQAAAASxk=";
    private static final String LOCK = "pQEQAAAAPH4=";

    private Host host;
    private Obu unit;

    @Before
    public void launch() throws Exception {
        host = Host.launch();
        Device.turnBluetoothOn();
        // The unit is bonded with the same cipher and starting count the backend's record holds.
        JsonObject record = pairingRecord();
        unit = Obu.bond("00:0B:CE:42:17:01", record.get("cipher").getAsString(), record.get("startingCount").getAsInt());
    }

    @After
    public void stop() throws Exception {
        host.stop();
        unit.stop();
    }

    @Test
    public void unlockGoesToTheUnitOverBluetooth() throws Exception {
        openKeyfob();
        send(host, R.id.obu__keyfob_unlock, "Unlock");

        // Count 0 is the first command after bonding, and no network keyfob call is made.
        assertEquals(List.of("0 " + UNLOCK), unit.commands());
        assertEquals("Command sent over Bluetooth.", ShadowToast.getTextOfLatestToast());
        assertNull(host.backend.lastCall("POST", ".*keyfobCommand.*"));
    }

    @Test
    public void aSilentUnitTimesOut() throws Exception {
        // Set before the keyfob opens, so the first command meets a silent unit.
        unit.answer(Obu.Answer.SILENT);
        openKeyfob();
        send(host, R.id.obu__keyfob_unlock, "Unlock");

        assertEquals(List.of("0 " + UNLOCK), unit.commands());
        assertEquals("The vehicle module did not answer in time.", closeDialog());
    }

    @Test
    public void theUnitsAnswerDecidesAndEachCommandTakesTheNextCount() throws Exception {
        openKeyfob();
        // An answer mode applies to the commands sent after it is set; an in-progress reply
        // followed by success still counts as sent.
        unit.answer(Obu.Answer.IN_PROGRESS_THEN_SUCCESS);
        send(host, R.id.obu__keyfob_lock, "Lock");
        assertEquals("Command sent over Bluetooth.", ShadowToast.getTextOfLatestToast());

        unit.answer(Obu.Answer.ERROR);
        send(host, R.id.obu__keyfob_unlock, "Unlock");
        assertEquals("The vehicle module sent an invalid answer.", closeDialog());

        // Counts 0 then 1: the failed second command still used the next count.
        assertEquals(List.of("0 " + LOCK, "1 " + UNLOCK), unit.commands());
    }

    @Test
    public void withoutTheUnitsAuthorisationCommandsGoOverTheNetwork() throws Exception {
        synchronized (host.backend) {
            // Revokes authorisation under the backend's lock before the keyfob is opened.
            pairingRecord().addProperty("authorized", false);
        }
        openKeyfob();
        send(host, R.id.obu__keyfob_unlock, "Unlock");

        // Nothing reaches the unit; a network keyfob command is recorded instead.
        assertEquals(List.of(), unit.commands());
        assertNotNull(host.backend.lastCall("POST", ".*keyfobCommand.*"));
        assertEquals("Command sent over the network.", ShadowToast.getTextOfLatestToast());
    }

    private void openKeyfob() throws Exception {
        // Sign-in waits until here so that tests can change the backend or the unit's answer
        // first.
        host.signIn();
        host.drawer(R.layout.slidingmenu_keyfob);
    }

    /**
     * First paired device of the first unit in the backend state; throws if either array is empty.
     */
    private JsonObject pairingRecord() {
        return host.backend.state().getAsJsonArray("obus").get(0).getAsJsonObject()
                .getAsJsonArray("pairedDevices").get(0).getAsJsonObject();
    }
}
