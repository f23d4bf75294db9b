/*
 * Drives the alerts screen through a Host: each test signs in, opens the alerts from the
 * dashboard's page script and picks the second vehicle, then reads the alert ListView by header
 * text. The tests cover clearing two selected alerts, a maintenance alert's details and dealer
 * link, a health alert opening VehicleHealthActivity with its report, and a clear the server
 * refuses. The helpers build each row through the adapter, and every action is followed by
 * host.settle() before anything is read back.
 */
package com.jalvono.delphi.obu.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.ui.health.VehicleHealthActivity;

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
public class VehicleAlertTest {

    private Host host;
    private ListView list;

    /** Opens the alerts from the dashboard and picks the second vehicle (the list is sorted: Blue Focus, Weekend car). */
    @Before
    public void launch() throws Exception {
        host = Host.launch().signIn();
        host.js("alerts");
        ViewGroup toolbar = host.current().findViewById(R.id.menu_activity_toolbar);
        // The toolbar's spinner is found by type, not by id, and index 1 is selected in each
        // Spinner found; with no Spinner present the selection would stay as it was.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                ((Spinner) toolbar.getChildAt(i)).setSelection(1);
            }
        }
        // The list is looked up only after settle, once the chosen vehicle's alerts have had their
        // chance to load.
        host.settle();
        list = host.current().findViewById(R.id.alert_list);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void alertsListWithIconsAndTwoSelectedOnesAreCleared() {
        // Headers are compared in list order, so a change in the order the alerts are shown fails
        // this too.
        assertEquals(Arrays.asList("Low fuel", "Vehicle health", "Maintenance due"), column(R.id.alert_header));
        assertEquals("A vehicle health problem was found.", ((TextView) row("Vehicle health").findViewById(R.id.alert_description)).getText());
        assertNotNull(((ImageView) row("Low fuel").findViewById(R.id.alert_icon)).getDrawable());

        // Only two of the three rows are clicked; "Vehicle health" is left unselected so it is the
        // one expected to remain.
        click("Low fuel");
        click("Maintenance due");
        host.current().findViewById(R.id.clear_alerts).performClick();
        host.settle();
        // Clearing asks for confirmation first; the latest dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals(Arrays.asList("Vehicle health"), column(R.id.alert_header));
        // The backend's vehicle data is read while holding the backend's lock, so the read does
        // not interleave with other code that locks the same object.
        synchronized (host.backend) {
            // Two of vehicle 5002's three alerts were cleared, so its alerts array on the server
            // holds exactly one.
            assertEquals(1, host.backend.vehicle("5002").getAsJsonArray("alerts").size());
        }
    }

    @Test
    public void aMaintenanceAlertsDetailsListWhatToDoAndOfferTheDealer() {
        row("Maintenance due").findViewById(R.id.more_details_link).performClick();
        host.settle();

        assertEquals("Maintenance is due at 75,000 miles.", text(R.id.vehicle_maintenance_detail_fragment_dtc_code));
        assertEquals("Here is what to do at 75,000 miles:", text(R.id.vehicle_maintenance_detail_fragment_heres_what_happens));
        assertTrue(text(R.id.vehicle_maintenance_detail_fragment_html_content).contains("Rotate the tires"));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.vehicle_maintenance_detail_fragment_call_dealer).getVisibility());

        host.current().findViewById(R.id.vehicle_maintenance_detail_fragment_schedule_appointment).performClick();
        // The link starts no activity of its own; the started intent is read from the application
        // and must be a VIEW of the dealer's service page carrying the vehicle's VIN.
        Intent browser = shadowOf(host.current().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://lakeside-ford.example.com/service?vin=19XFB2F59EE215830", browser.getDataString());
    }

    @Test
    public void aHealthAlertOpensVehicleHealthWithItsReport() {
        row("Vehicle health").findViewById(R.id.more_details_link).performClick();
        host.settle();

        assertEquals(VehicleHealthActivity.class, host.current().getClass());
        // The health report for alert 41 of vehicle 5002 must have been fetched; the regex allows
        // any host and prefix before the path.
        assertNotNull(host.backend.lastCall("GET", ".*/vehicles/5002/health/41"));
        ListView codes = host.current().findViewById(R.id.vehicle_health_list);
        assertEquals("P0171", ((VehicleHealthFormatted) codes.getItemAtPosition(1)).getCode());
        assertEquals("P0442", ((VehicleHealthFormatted) codes.getItemAtPosition(2)).getCode());
    }

    @Test
    public void alertsThatCannotBeClearedStayListedWithAnError() {
        // Only the next PUT to the alerts path fails with 500; the trailing "/?" lets the path
        // match with or without a final slash.
        host.backend.failNext("PUT", ".*/vehicles/5002/alerts/?", 500, null);
        click("Low fuel");
        host.current().findViewById(R.id.clear_alerts).performClick();
        host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        // The failure shows as a dialog titled with the common error string, and all three alerts
        // stay listed.
        assertEquals(host.current().getString(R.string.obu__common_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(3, column(R.id.alert_header).size());
    }

    /**
     * The item click carries the row view and its position; the id passed is 0.
     */
    private void click(String header) {
        list.performItemClick(row(header), position(header), 0);
    }

    /** A row as the list draws it (rows off the screen included). */
    private View row(String header) {
        return list.getAdapter().getView(position(header), null, list);
    }

    /**
     * Scans every position, skipping those whose item is null, and compares each freshly built
     * row's header text; contentEquals is used because getText returns a CharSequence. An absent
     * header fails with the list of headers present.
     */
    private int position(String header) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null
                    && header.contentEquals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.alert_header)).getText())) {
                return i;
            }
        }
        throw new AssertionError("no alert " + header + " in " + column(R.id.alert_header));
    }

    /**
     * Positions with a null item are skipped, so the result can be shorter than getCount().
     */
    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
