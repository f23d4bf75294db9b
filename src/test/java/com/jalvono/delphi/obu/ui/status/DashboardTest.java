/*
 * Robolectric tests for the dashboard shown after sign-in. They read the values the app pushed
 * into the page through host.pushed and host.lastPushed. They also call page functions, trigger
 * the snapshot menu item and inspect the calls that host.backend and host.maps recorded. Snapshot
 * tests set up the backend first (polls still in progress, a changed value or a failing request)
 * and then check the calls made and the result shown.
 */
package com.jalvono.delphi.obu.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.ecodrive.EcoDriveActivity;
import com.jalvono.delphi.obu.ui.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Host host;

    @Before
    public void signIn() throws Exception {
        host = Host.launch().signIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    private JsonObject last(String method) {
        // Throws if the last push for the method is not a JSON object.
        return host.lastPushed(method).getAsJsonObject();
    }

    /** The texts of the alerts, trips and trouble codes pushed into the page. */
    private List<String> listTexts() {
        // Texts are collected from every setAlertTripHealth push, not only the last one, so an
        // item pushed twice appears twice.
        List<String> texts = new ArrayList<>();
        for (JsonElement list : host.pushed("setAlertTripHealth")) {
            list.getAsJsonArray().forEach(item -> texts.add(item.getAsJsonObject().get("dashboardFormattedString").getAsString()));
        }
        return texts;
    }

    private void takeSnapshot() {
        shadowOf(host.current()).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        host.settle();
    }

    @Test
    public void showsTheSeededVehicle() {
        // No "$obu__" placeholder may be left unreplaced in the page.
        assertFalse(host.page(), host.page().contains("$obu__"));
        JsonObject status = last("setVehicleEngineStatus");
        assertEquals(48213.4, status.get("odometerMiles").getAsDouble(), 0.01);
        assertEquals("64", status.get("fuelLevel").getAsString());
        assertEquals("12.6", status.get("batteryVoltage").getAsString());
        assertEquals(42, status.get("oilLifePercentage").getAsInt());
        assertTrue(host.lastPushed("setOilLifePercentageVisible").getAsBoolean());
        assertTrue(last("setPremiumObu").get("premiumVdd").getAsBoolean());
        assertEquals("true", last("setWifiHotspotStatus").get("wifiHotspotEnabled").getAsString());
        assertFalse(last("setRefreshedTimestamp").get("snapshotDate").getAsString().isEmpty());
        List<String> texts = listTexts();
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("The vehicle went faster than 70.0 mph.")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("<strong>5.3 mi</strong>")));
        assertTrue(texts.toString(), texts.contains("Coolant thermostat below regulating temperature"));
        assertEquals(82.9, last("setEcoDriveInfo").get("score").getAsDouble(), 0.01);
        assertEquals("210 South Main Street", last("setVehicleAddress").get("addressNumberStreet").getAsString());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        Object[][] links = {{"alerts", VehicleAlertActivity.class}, {"recentTrips", RecentTripActivity.class},
                {"health", VehicleHealthActivity.class}, {"launchEcoDrive", EcoDriveActivity.class}};
        for (Object[] link : links) {
            host.js((String) link[0]);
            assertEquals(link[1], host.current().getClass());
            host.back();
            assertEquals(BaseCarStatusActivity.class, host.current().getClass());
        }
    }

    @Test
    public void addressAndMapImageComeFromTheGoogleStandIn() throws Exception {
        // Dots in the coordinates are escaped so they match literally, and the trailing ".*"
        // accepts any further query parameters.
        assertNotNull(host.maps.lastCall("GET https://maps\\.googleapis\\.com/maps/api/geocode/json\\?latlng=42\\.4895,-83\\.1446&.*"));
        assertEquals("Royal Oak, MI", last("setVehicleAddress").get("addressCityState").getAsString());
        // The page has not told its map size yet: it is asked to measure it and calls back.
        assertTrue(host.lastPushed("setMapImageDimensions").isJsonNull());
        // The page reports a 320 x 160 area, and the static map request must use that size.
        host.js("setMapImageDimensions", "{\"width\":320,\"height\":160}");
        assertNotNull(host.maps.lastCall("GET https://maps\\.googleapis\\.com/maps/api/staticmap\\?center=42\\.4895,-83\\.1446&zoom=15&size=320x160&.*"));
        String url = host.lastPushed("setMapUrl").getAsString();
        // The text of the pushed map URL before '?' is read as a local file path, and the image
        // must match the size the page reported.
        BufferedImage image = ImageIO.read(new File(url.substring(0, url.indexOf('?'))));
        assertEquals(320, image.getWidth());
        assertEquals(160, image.getHeight());
    }

    @Test
    public void snapshotPollsUntilSuccessAndShowsTheNewStatus() {
        // Two polls answered as still in progress plus the final one make three GETs on a
        // /requests/ path.
        host.backend.setPollsInProgress(2);
        synchronized (host.backend) {
            // The fuel level changes before the snapshot, so "37" can come only from the refreshed
            // status.
            host.backend.vehicle("5001").getAsJsonObject("engineStatus").addProperty("fuelLevel", 37);
        }
        takeSnapshot();
        assertEquals(3, host.backend.calls().stream().filter(c -> c.method.equals("GET") && c.path.contains("/requests/")).count());
        assertEquals("37", last("setVehicleEngineStatus").get("fuelLevel").getAsString());
        assertTrue(ShadowToast.showedToast(host.current().getString(R.string.obu__dialog_common_dataRefreshSuccessful)));
    }

    @Test
    public void failedSnapshotShowsTheAppError() {
        host.backend.failNextRequest("E-00012");
        takeSnapshot();
        // The error dialog is held by a DialogFragment tagged "ALERT_DIALOG" in the support
        // fragment manager.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("ALERT_DIALOG")).getDialog();
        assertEquals(host.current().getString(R.string.obu__error_vehicleRefreshTitle), shadowOf(dialog).getTitle().toString());
        // The message is the error code's text, then a space, then the refresh hint.
        assertEquals(host.current().getString(R.string.obu__error_e00012) + " " + host.current().getString(R.string.obu__dialog_common_vehicleRefreshDialog),
                shadowOf(dialog).getMessage().toString());
    }
}
