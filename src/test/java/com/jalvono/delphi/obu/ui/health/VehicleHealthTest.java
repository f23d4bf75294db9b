/*
 * Exercises the vehicle health screen, which is opened with host.js("health") after sign-in,
 * against the backend's diagnostic code records for vehicle 5001. One test scans for codes, clears
 * them in the vehicle and refreshes until the empty message appears. Another opens a code's
 * detail. A third makes the scan fail and checks the error dialog while the list keeps its rows.
 * Menu and dialog presses go through helpers that settle the host after each click, and column
 * reads one text per code row in list order.
 */
package com.jalvono.delphi.obu.ui.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleHealthTest {

    private Host host;
    /**
     * Captured once in launch; later checks read this same ListView after scans and refreshes.
     */
    private ListView list;

    @Before
    public void launch() throws Exception {
        host = Host.launch().signIn();
        host.js("health");
        list = host.current().findViewById(R.id.vehicle_health_list);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aScanReportsTheVehiclesCodesWithTheirTextsAndClearingThemInTheVehicleEmptiesTheList() {
        // Before any scan, only one code is listed.
        assertEquals(Arrays.asList("P0128"), column(R.id.vehicle_health_fragment_list_item_dtc_code));

        menu(R.id.scan_dtc);
        // Confirming the scan prompt adds the second code after the first.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("P0128", "P0300"), column(R.id.vehicle_health_fragment_list_item_dtc_code));
        assertEquals(Arrays.asList("Coolant thermostat below regulating temperature", "Random or multiple cylinder misfire detected"),
                column(R.id.vehicle_health_fragment_list_item_dtc_description));

        menu(R.id.clear_dtc);
        press(DialogInterface.BUTTON_POSITIVE); // clear in the vehicle
        press(DialogInterface.BUTTON_POSITIVE); // the warning
        // Reads the codes under the backend's lock, since the clear request may be handled on
        // another thread.
        synchronized (host.backend) {
            for (JsonElement dtc : host.backend.vehicle("5001").getAsJsonArray("dtcs")) {
                assertEquals(true, dtc.getAsJsonObject().get("cleared").getAsBoolean());
            }
        }
        // The refresh reloads the codes; once all are cleared, the list is hidden and the empty
        // message is shown.
        menu(R.id.obu__snapshot_refresh);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.no_health_codes_message).getVisibility());
    }

    @Test
    public void aCodesDetailShowsWhatItMeansAndWhatToDo() {
        // Position 1, not 0: column skips items that are not VehicleHealthFormatted, and the
        // detail below shows that the item at 1 is the P0128 code.
        list.getAdapter().getView(1, null, list).performClick();
        host.settle();

        assertEquals("Coolant thermostat below regulating temperature", text(R.id.vehicle_health_detail_fragment_dtc_title));
        assertEquals("P0128", text(R.id.vehicle_health_detail_fragment_dtc_code));
        assertEquals("The engine takes too long to reach its normal operating temperature.", text(R.id.vehicle_health_detail_fragment_meaning));
        assertEquals("Have the thermostat checked at your next service.", text(R.id.vehicle_health_detail_fragment_html_content));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.vehicle_health_detail_fragment_schedule_appointment).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.vehicle_health_detail_fragment_call_dealer).getVisibility());
    }

    @Test
    public void aFailedScanShowsTheVehiclesErrorAndKeepsTheList() {
        // Makes the backend fail its next request with this error code, which the dialog text
        // below embeds.
        host.backend.failNextRequest("E-00002");
        menu(R.id.scan_dtc);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("The request failed (E-00002).", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed scan leaves the earlier list unchanged.
        assertEquals(Arrays.asList("P0128"), column(R.id.vehicle_health_fragment_list_item_dtc_code));
    }

    private void menu(int id) {
        // Clicks the item on the current activity's options menu, then settles so its work
        // completes before the next step.
        shadowOf(host.current()).clickMenuItem(id);
        host.settle();
    }

    private void press(int button) {
        // Acts on the most recently created alert dialog, so each press must come right after the
        // dialog it targets appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        host.settle();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** The texts one view of each code's row shows, in list order. */
    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items that are not VehicleHealthFormatted are skipped, so only code rows count; each
            // row is built afresh from the adapter.
            if (list.getItemAtPosition(i) instanceof VehicleHealthFormatted) {
                texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }
}
