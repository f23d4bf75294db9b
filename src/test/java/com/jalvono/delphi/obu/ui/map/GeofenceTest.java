/*
 * Drives the geofence screens from start to finish under Robolectric. Each test starts on the
 * location map with fine-location permission granted and an account signed in, then works through
 * menus, dialogs and lists. It checks both what the screens show and the geofence JSON that the
 * test backend holds for the vehicle. The private helpers wrap the repeated steps: menu clicks an
 * options item, save fills in and confirms the tagged naming dialog, names reads every list row,
 * and geofence looks up a stored geofence by name. After each action the test calls settle before
 * it reads the screen that action leads to.
 */
package com.jalvono.delphi.obu.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.map.geofence.CreateEditGeofenceActivity;
import com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity;
import com.jalvono.delphi.obu.ui.settings.EditAlertSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    private Host host;
    private MapScreen map;

    @Before
    public void openLocation() throws Exception {
        // The permission is granted before launch, so the app already holds it when the location
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_location);
        map = new MapScreen(host);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aGeofenceMadeAroundASearchedAddressIsListedTurnedOffEditedAndDeleted() {
        // the weekend car becomes the current vehicle: its geofences are managed
        map.tap(42.2808, -83.7430);
        host.current().findViewById(R.id.obu__location_select_button).performClick();
        host.settle();
        menu(R.id.obu__location_menuitem_edit_geofence);
        assertEquals(Arrays.asList("School"), names());

        host.current().findViewById(R.id.obu__create_new_geofence).performClick();
        host.settle();
        menu(R.id.search);
        // The SearchView is not looked up by id but found by walking the window's whole view tree;
        // passing true submits the query as well as filling it in.
        find(host.current().getWindow().getDecorView(), SearchView.class).setQuery("Street", true);
        host.settle();
        ListView results = host.current().findViewById(android.R.id.list);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) {
            // Each result row is itself a TextView, built fresh from the adapter, so every result
            // is read and not just those laid out on screen.
            found.add(((TextView) results.getAdapter().getView(i, null, results)).getText().toString());
        }
        assertEquals(Arrays.asList("151 Martin Street Birmingham, MI United States 48009",
                "210 South Main Street Royal Oak, MI United States 48067", "301 East Liberty Street Ann Arbor, MI United States 48104"), found);
        // Choosing the first result moves the map camera onto it, which the latitude check
        // confirms to within 1e-4 degrees.
        results.performItemClick(null, 0, 0);
        host.settle();
        assertEquals(42.5467, map.camera().latitude, 1e-4);
        save("Home");

        assertEquals(GeofenceListActivity.class, host.current().getClass());
        assertEquals(Arrays.asList("School", "Home"), names());
        // The new geofence is stored on vehicle 5002, the vehicle made current at the start of
        // this test.
        JsonObject home = geofence("5002", "Home");
        assertEquals("CIRCLE", home.get("geoFenceTypeEnum").getAsString());
        assertEquals(-83.2113, home.getAsJsonArray("geoPoints").get(0).getAsJsonObject().get("longitude").getAsDouble(), 1e-4);

        // Row 1 is Home, listed after School; unticking its box turns the geofence off in the
        // backend as well as on screen.
        row(1).findViewById(R.id.obu__listview_checkbox).performClick();
        host.settle();
        assertFalse(geofence("5002", "Home").get("enabled").getAsBoolean());
        assertFalse(((CheckBox) row(1).findViewById(R.id.obu__listview_checkbox)).isChecked());

        ListView list = host.current().findViewById(android.R.id.list);
        // Clicking the row opens the editor centred on the stored geofence, so the camera is back
        // at the search result's latitude.
        list.performItemClick(row(1), 1, 1);
        host.settle();
        assertEquals(CreateEditGeofenceActivity.class, host.current().getClass());
        assertEquals(42.5467, map.camera().latitude, 1e-4);
        // Renaming keeps the geofence turned off, so the enabled flag survives an edit.
        save("Home near school");
        assertEquals(Arrays.asList("School", "Home near school"), names());
        assertFalse(geofence("5002", "Home near school").get("enabled").getAsBoolean());

        // After the save the current activity may be a new list screen, so the ListView is looked
        // up again instead of reusing the one found earlier.
        list = host.current().findViewById(android.R.id.list);
        list.performItemClick(row(1), 1, 1);
        host.settle();
        menu(R.id.delete);
        // Deletion goes through a confirmation dialog, and only its positive button removes the
        // geofence, leaving School as the vehicle's single stored geofence.
        dialog("DIALOG").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(Arrays.asList("School"), names());
        assertEquals(1, host.backend.vehicle("5002").getAsJsonArray("geofences").size());
    }

    @Test
    public void aSeventhGeofenceIsRefusedAndANameInUseIsAskedForAgain() {
        // The backend is locked while its JSON is changed. Three deep copies of the first geofence
        // are appended, each given its own ID (700, 701, 702) and name (Spot 0 to Spot 2), so they
        // count as separate geofences that share no objects with the original.
        synchronized (host.backend) {
            JsonArray geofences = host.backend.vehicle("5001").getAsJsonArray("geofences");
            for (int i = 0; i < 3; i++) {
                JsonObject copy = geofences.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("geoFenceID", 700 + i);
                copy.addProperty("geoFenceName", "Spot " + i);
                geofences.add(copy);
            }
        }
        // the map loads the vehicle's geofences when it opens
        host.drawer(R.layout.slidingmenu_basecarstatus);
        host.drawer(R.layout.slidingmenu_location);
        menu(R.id.obu__location_menuitem_edit_geofence);
        host.current().findViewById(R.id.obu__create_new_geofence).performClick();
        host.settle();
        // Office is already one of the vehicle's geofence names, so this save is refused and the
        // e00030 error string is shown.
        save("Office");
        AlertDialog error = dialog("ERROR_DIALOG");
        assertEquals(host.current().getString(R.string.obu__error_e00030), shadowOf(error).getMessage());
        // Dismissing the error brings the naming dialog back with the typed name kept; its
        // negative button cancels it, and the next save opens a fresh one.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Office", ((EditText) dialog("DIALOG_SAVE_GEOFENCE").findViewById(R.id.edit)).getText().toString());
        dialog("DIALOG_SAVE_GEOFENCE").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        save("Garage");
        // Worked count: six minus Garage and the three copies means the vehicle started with two
        // geofences; 2 + 3 = 5 after setup, Office was refused, and Garage makes six.
        assertEquals(6, names().size());

        // With six stored, asking for a seventh stays on the list screen and shows the
        // maximum-count alert instead of opening the editor.
        host.current().findViewById(R.id.obu__create_new_geofence).performClick();
        host.settle();
        assertEquals(GeofenceListActivity.class, host.current().getClass());
        assertEquals(host.current().getString(R.string.obu__dialog_location_geofence_maxCountReached),
                shadowOf(dialog("ALERT_DIALOG")).getMessage());
    }

    @Test
    public void managingTheGeofenceOfAnAlertEditsThatGeofence() throws Exception {
        // Opens the alert setting screen for vehicle 5001's geofence alert; the manageGeofence
        // call then names the Home geofence to edit.
        EditAlertSettingActivity.startActivity(host.current(), "5001", "GEOFENCE", "Geofence");
        host.settle();
        host.js("manageGeofence", "{\"id\":\"Home\"}");

        assertEquals(CreateEditGeofenceActivity.class, host.current().getClass());
        assertEquals(42.5615, map.camera().latitude, 1e-4);
        // Saving under the same name updates the stored geofence, which keeps ID 601 instead of
        // getting a new one; its radius passes anywhere from 285 to 315 meters, that is 300 plus
        // or minus 15.
        save("Home");
        JsonObject home = geofence("5001", "Home");
        assertEquals(601, home.get("geoFenceID").getAsInt());
        assertEquals(300, home.get("radiusLengthInMeters").getAsInt(), 15);
    }

    private void menu(int id) {
        // Clicks the item through Robolectric's activity shadow, then settles so the item's effect
        // is on screen before the caller reads it.
        shadowOf(host.current()).clickMenuItem(id);
        host.settle();
    }

    /** Saves the geofence on the screen under this name. */
    private void save(String name) {
        // The name goes into the dialog's edit field and is confirmed with the positive button; a
        // refused name leaves an error dialog open for the caller to deal with, as the
        // seventh-geofence test does.
        menu(R.id.save);
        AlertDialog dialog = dialog("DIALOG_SAVE_GEOFENCE");
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private AlertDialog dialog(String tag) {
        return (AlertDialog) host.dialog(tag);
    }

    private View row(int position) {
        ListView list = host.current().findViewById(android.R.id.list);
        // getChildAt counts laid-out children, so it matches the adapter position only while the
        // list is scrolled to its top.
        return list.getChildAt(position);
    }

    private List<String> names() {
        ListView list = host.current().findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing null as the convert view builds a new row for every adapter position, so
            // rows that are not laid out are read too.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.obu__listview_textview)).getText().toString());
        }
        return names;
    }

    private JsonObject geofence(String vehicleId, String name) {
        // Searches the vehicle's stored geofences under the backend's lock and returns the first
        // one with exactly this name; the AssertionError makes a missing geofence fail the test
        // with its name in the message.
        synchronized (host.backend) {
            for (JsonElement geofence : host.backend.vehicle(vehicleId).getAsJsonArray("geofences")) {
                if (name.equals(geofence.getAsJsonObject().get("geoFenceName").getAsString())) {
                    return geofence.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no geofence " + name);
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Depth-first, checking a parent before its children; returns the first view of the type,
        // or null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
