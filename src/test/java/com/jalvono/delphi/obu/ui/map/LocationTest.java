/*
 * Tests the location screen under Robolectric, with a GPS fix simulated before sign-in. It covers
 * the vehicle markers and info card, the refresh and zoom menus, directions handed to another app,
 * live tracking with its countdown, and hiding a vehicle. Tests change a vehicle's JSON in the
 * test backend and then read the screen, while MapScreen turns map taps and marker titles into
 * plain calls.
 */
package com.jalvono.delphi.obu.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui.HideShowVehicleActivity;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private Host host;
    private MapScreen map;

    @Before
    public void openLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This fix is the user's own position, and it becomes the starting point of the directions
        // checked in the first test.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.5467);
        here.setLongitude(-83.2113);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_location);
        map = new MapScreen(host);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theMapShowsEveryVehicleAndTellsTheChosenOnesAddressAndTheWayToIt() {
        assertEquals(LocationActivity.class, host.current().getClass());
        assertTrue(map.markers().containsAll(Arrays.asList("Blue Focus", "Weekend car")));

        // Taps just above the weekend car's coordinates, where its marker is drawn, which selects
        // it and fills the card.
        map.tap(42.2808, -83.7430);
        assertEquals("Weekend car", text(R.id.vehicle_name));
        assertEquals("Silver sedan", text(R.id.vehicle_description));
        assertEquals("301 East Liberty Street, Ann Arbor, MI", text(R.id.address));

        // Moves vehicle 5001 in the backend under its lock; the screen shows the new place only
        // after the refresh below.
        synchronized (host.backend) {
            JsonObject location = host.backend.vehicle("5001").getAsJsonObject("location");
            location.addProperty("latitude", 42.2411);
            location.addProperty("longitude", -83.6130);
        }
        menu(R.id.obu__location_menuitem_refresh);
        // Zooming to all vehicles brings the moved vehicle into view, so the tap at its new
        // coordinates lands on its marker.
        menu(R.id.obu__location_menuitem_zoom_all_vehicles);
        map.tap(42.2411, -83.6130);
        assertEquals("Blue Focus", text(R.id.vehicle_name));
        assertEquals("100 West Michigan Avenue, Ypsilanti, MI", text(R.id.address));

        menu(R.id.obu__location_menuitem_zoom_to_vehicle);
        assertEquals(42.2411, map.camera().latitude, 1e-4);

        // The directions request leaves the app as an intent captured in host.otherApps; its data
        // carries the simulated fix as the start and the moved vehicle as the destination.
        menu(R.id.obu__location_menuitem_directions_to_vehicle);
        assertEquals("http://maps.google.com/maps?saddr=42.5467,-83.2113&daddr=42.2411,-83.613",
                host.otherApps.get(0).getDataString());
    }

    @Test
    public void liveTrackingFollowsTheVehicleWithACountdownUntilStopped() {
        // Live tracking begins only after its warning dialog is accepted.
        menu(R.id.obu__location_menuitem_livetracking);
        ((AlertDialog) host.dialog("LiveTrackingWarningDialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        synchronized (host.backend) {
            JsonObject location = host.backend.vehicle("5001").getAsJsonObject("location");
            // Speed and heading are set in the backend after tracking starts, so the tracked
            // updates carry them to the status panel.
            location.addProperty("speed", 42);
            location.addProperty("heading", 90);
        }
        host.settle(10);

        assertTrue(host.backend.vehicle("5001").getAsJsonObject("liveTracking").get("enabled").getAsBoolean());
        // The pattern accepts any value from 9:00 to 9:59, and the countdown text itself is the
        // failure message; a heading of 90 is expected to show as E.
        assertTrue(text(R.id.obu__livetracking_countdown), text(R.id.obu__livetracking_countdown).matches("9:[0-5]\\d"));
        assertEquals("Speed: 42 mph", text(R.id.obu__livetracking_status_speed));
        assertEquals("E", text(R.id.obu__livetracking_status_heading));

        host.current().findViewById(R.id.obu__location_stop_live_tracking_button).performClick();
        // the stopped state reaches the screen through a query on a thread the host does not see
        host.settleUntil(() -> !host.current().findViewById(R.id.live_tracking_data_container).isShown());
        assertFalse(host.backend.vehicle("5001").getAsJsonObject("liveTracking").get("enabled").getAsBoolean());
        assertFalse(host.current().findViewById(R.id.live_tracking_data_container).isShown());
    }

    @Test
    public void aHiddenVehicleStaysOffTheMap() {
        menu(R.id.obu__location_hide_show_vehicles);
        assertEquals(HideShowVehicleActivity.class, host.current().getClass());
        ListView vehicles = host.current().findViewById(R.id.hide_show_vehicle_list);
        // Row 1 of the hide/show list is the weekend car; clicking it and saving hides it, as the
        // marker checks below show.
        assertEquals("Weekend car", ((TextView) vehicles.getChildAt(1).findViewById(R.id.hide_show_vehicle_item_title)).getText());
        vehicles.performItemClick(vehicles.getChildAt(1), 1, 1);
        host.current().findViewById(R.id.hide_show_vehicle_save_button).performClick();
        host.settle();

        assertEquals(LocationActivity.class, host.current().getClass());
        assertEquals(Collections.singletonList("Blue Focus"), vehicleMarkers());
        // Leaving and reopening the location screen shows the hidden state is kept, not just
        // applied to the map already open.
        host.drawer(R.layout.slidingmenu_basecarstatus);
        host.drawer(R.layout.slidingmenu_location);
        assertEquals(Collections.singletonList("Blue Focus"), vehicleMarkers());
    }

    /** The markers of vehicles; the others are the geofences'. */
    private List<String> vehicleMarkers() {
        // markers() builds a new list on each call, so removing the geofence titles here leaves
        // the map untouched; removeAll drops every occurrence of Home and Office.
        List<String> titles = map.markers();
        titles.removeAll(Arrays.asList("Home", "Office"));
        return titles;
    }

    private void menu(int id) {
        shadowOf(host.current()).clickMenuItem(id);
        host.settle();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
