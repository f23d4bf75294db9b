package com.jalvono.delphi.obu.ui.keyfob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unit.Obu;

@RunWith(RobolectricTestRunner.class)
public class KeyfobTest {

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
    @org.junit.Ignore public void lockOverNetwork() throws Exception {
        host.signIn();
        host.drawer(R.layout.slidingmenu_keyfob);
        press(R.id.obu__keyfob_lock);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("CALLS " + host.backend.calls());
    }

    @Test
    public void unlockOverBluetooth() throws Exception {
        Device.turnBluetoothOn();
        JsonObject record = host.backend.state().getAsJsonArray("obus").get(0).getAsJsonObject()
                .getAsJsonArray("pairedDevices").get(0).getAsJsonObject();
        Obu unit = Obu.bond("00:11:22:33:44:55", record.get("cipher").getAsString(), record.get("startingCount").getAsInt());
        host.signIn();
        host.drawer(R.layout.slidingmenu_keyfob);
        unit.awaitLink();
        press(R.id.obu__keyfob_unlock);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("UNIT " + unit.commands());
        System.out.println("CALLS " + host.backend.calls());
        unit.stop();
    }

    private void press(int button) {
        host.current().findViewById(button).performClick();
        host.settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
