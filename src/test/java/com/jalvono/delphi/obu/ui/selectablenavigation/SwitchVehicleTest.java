/*
 * Checks that picking the second vehicle in the action bar's spinner reloads the dashboard for it.
 * vehicles searches the window's view tree depth first for a Spinner. The test reads the item
 * titles, selects position 1 and lets the host settle. It then checks the status fragment's
 * vehicle id and the engine status and address last pushed to the page. Finally it searches the
 * tree again and expects position 1 still selected.
 */
package com.jalvono.delphi.obu.ui.selectablenavigation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.ui.status.BaseCarStatusFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchVehicleTest {

    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** The action bar's vehicle list. */
    private static Spinner vehicles(View view) {
        // Returns the first Spinner in depth-first order, or null if the tree has none. For a view
        // that is not a ViewGroup, the loop condition fails at once.
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = vehicles(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void choosingTheSecondVehicleReloadsTheDashboardForIt() throws Exception {
        host = Host.launch().signIn();
        Spinner spinner = vehicles(host.current().getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each spinner item is a SelectableNavigationViewItem, and its title is what the list
            // compares.
            titles.add(((SelectableNavigationViewItem) spinner.getItemAtPosition(i)).title);
        }
        assertEquals(List.of("Blue Focus", "Weekend car"), titles);
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        host.settle();
        assertEquals("5002", host.fragment(BaseCarStatusFragment.class).getVehicleId());
        JsonObject status = host.lastPushed("setVehicleEngineStatus").getAsJsonObject();
        // A delta of 0 means the odometer must match exactly.
        assertEquals(73550, status.get("odometerMiles").getAsDouble(), 0);
        assertEquals("301 East Liberty Street", host.lastPushed("setVehicleAddress").getAsJsonObject().get("addressNumberStreet").getAsString());
        // The tree is searched again so the check covers whatever spinner is on screen after the
        // reload.
        assertEquals(1, vehicles(host.current().getWindow().getDecorView()).getSelectedItemPosition());
    }
}
