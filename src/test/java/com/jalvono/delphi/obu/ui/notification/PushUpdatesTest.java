/*
 * Tests that messages published on the push channels reach the screens. Setup turns on the PUBNUB
 * permission and empties userMessages before signing in. Each test waits until the app has
 * subscribed to the vehicle channel or the user channel, publishes through the test backend, and
 * then waits for the result. That result is data pushed to the dashboard, GET calls recorded by
 * the backend, or a dialog, read through the predicates at the end of the class.
 */
package com.jalvono.delphi.obu.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushUpdatesTest {

    /**
     * The user's own channel, on which the reminder tests publish; the vehicle channel is v-
     * followed by the vehicle id.
     */
    private static final String USER_CHANNEL = "u-3f6c2a9e-8d41-4b7a-9c05-1e2d3f4a5b6c";

    private Host host;

    /** Signs in to an account with push messages on and no user messages waiting. */
    @Before
    public void signIn() throws Exception {
        host = Host.launch();
        // The configuration is changed under the backend's lock and before signIn, so the session
        // starts with push turned on.
        synchronized (host.backend) {
            for (JsonElement permission : host.backend.state().getAsJsonObject("configuration").getAsJsonArray("Permissions")) {
                if (permission.getAsJsonObject().get("Name").getAsString().equals("PUBNUB")) {
                    permission.getAsJsonObject().addProperty("Enabled", true);
                }
            }
            // An empty userMessages array means the only user message a test sees is the one it
            // adds.
            host.backend.state().add("userMessages", new JsonArray());
        }
        host.signIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void engineStatusPushedOnTheVehicleChannelShowsOnTheOpenDashboard() throws Exception {
        // Each test waits for the subscription before publishing, so the message goes to a channel
        // the app already listens on.
        host.settleUntil(() -> host.pubnub.isSubscribed("v-5001"));
        // A deep copy is changed, so the backend's stored engine status keeps its old odometer and
        // only the message carries 48999.5.
        JsonObject status = host.backend.vehicle("5001").getAsJsonObject("engineStatus").deepCopy();
        status.addProperty("odometer", 48999.5);
        JsonObject message = new JsonObject();
        message.add("vehicleEngineStatus", status);

        host.backend.publish("v-5001", message);

        // 48999.5 is exactly representable as a double, so the == test in odometerShown matches
        // without rounding; the assertion after the wait fails the test if the wait ended without
        // a match.
        host.settleUntil(() -> odometerShown(48999.5));
        assertTrue(odometerShown(48999.5));
    }

    @Test
    public void locationPushedOnTheVehicleChannelShowsItsAddressOnTheOpenDashboard() throws Exception {
        host.settleUntil(() -> host.pubnub.isSubscribed("v-5001"));
        JsonObject location = host.backend.vehicle("5001").getAsJsonObject("location").deepCopy();
        location.addProperty("latitude", 42.5467);
        location.addProperty("longitude", -83.2113);
        JsonObject message = new JsonObject();
        message.add("vehicleLocation", location);

        host.backend.publish("v-5001", message);

        host.settleUntil(() -> addressShown("151 Martin Street"));
        assertTrue(addressShown("151 Martin Street"));
    }

    @Test
    public void alertsTroubleCodesAndTripsPushedAreFetchedAndThePushedWifiStateShows() throws Exception {
        host.settleUntil(() -> host.pubnub.isSubscribed("v-5001"));
        // Only calls recorded after this index count, so fetches made during sign-in cannot
        // satisfy the check.
        int before = host.backend.calls().size();

        // Three flags ask the app to fetch alerts, trouble codes and ignition cycles, while
        // wifiState carries its value directly.
        host.backend.publish("v-5001", JsonParser.parseString(
                "{\"vehicleAlerts\":true,\"dtcs\":true,\"ignitionCycles\":true,\"wifiState\":false}").getAsJsonObject());

        // These are prefixes, since calledSince uses startsWith, so the ignition-cycle call
        // matches whatever follows timestamp/.
        List<String> fetched = List.of("GET /mobile.svc/users/1001/vehicles/5001/alerts/", "GET /mobile.svc/users/1001/vehicles/5001/dtcs/",
                "GET /mobile.svc/vehicle/ignitioncycles/1001/5001/timestamp/");
        host.settleUntil(() -> fetched.stream().allMatch(f -> calledSince(before, f))
                && hotspotShownOff());
        // The recorded calls serve as the failure message, to show what was fetched instead.
        assertTrue(host.backend.calls().toString(), fetched.stream().allMatch(f -> calledSince(before, f)));
        assertTrue(hotspotShownOff());
    }

    @Test
    public void aFetchedAlertOfATypeTheAppDoesNotKnowIsListedWithoutAnIcon() throws Exception {
        host.settleUntil(() -> host.pubnub.isSubscribed("v-5001"));
        synchronized (host.backend) {
            // An alert of a type the screen has no icon for is added under the lock, so the fetch
            // triggered below returns it.
            host.backend.vehicle("5001").getAsJsonArray("alerts").add(JsonParser.parseString("{\"id\":8009,\"alertType\":\"LIVETRACKING\","
                    + "\"alertHeader\":\"Live tracking\",\"description\":\"Tracking started\",\"entered\":true,"
                    + "\"timestamp\":\"2025-06-01T20:00:00Z\",\"rowKey\":\"5001-8009\",\"values\":[]}"));
        }
        int before = host.backend.calls().size();
        host.backend.publish("v-5001", JsonParser.parseString("{\"vehicleAlerts\":true}").getAsJsonObject());
        host.settleUntil(() -> calledSince(before, "GET /mobile.svc/users/1001/vehicles/5001/alerts/"));

        // host.js("alerts") leads to the alert list read below.
        host.js("alerts");
        ListView list = host.current().findViewById(R.id.alert_list);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Positions with no item are skipped, so only rows backed by an alert are rendered and
            // read.
            if (list.getItemAtPosition(i) == null) {
                continue;
            }
            View row = list.getAdapter().getView(i, null, list);
            String header = ((TextView) row.findViewById(R.id.alert_header)).getText().toString();
            headers.add(header);
            if (header.equals("Live tracking")) {
                // The unknown type still gets a row with its header, but with no icon drawable.
                assertNull(((ImageView) row.findViewById(R.id.alert_icon)).getDrawable());
            }
        }
        assertTrue(headers.toString(), headers.contains("Live tracking"));
    }

    @Test
    public void userMessagePushedOnTheUserChannelOpensItsDialog() throws Exception {
        Dialog dialog = pushReminderFor("5001");
        assertEquals("Maintenance due", ((TextView) dialog.findViewById(R.id.user_message_dialog_title)).getText().toString());
        assertEquals("Blue Focus is due for maintenance at 50,000 miles.",
                ((TextView) dialog.findViewById(R.id.user_message_dialog_body)).getText().toString());
    }

    @Test
    public void aReminderForAVehicleNoLongerInTheAccountShowsWithoutItsName() throws Exception {
        // Vehicle 9999 is not in the account, so the name slot is left empty and the body starts
        // with a space.
        Dialog dialog = pushReminderFor("9999");
        assertEquals(" is due for maintenance at 50,000 miles.",
                ((TextView) dialog.findViewById(R.id.user_message_dialog_body)).getText().toString());
    }

    private Dialog pushReminderFor(String vehicleId) throws Exception {
        host.settleUntil(() -> host.pubnub.isSubscribed(USER_CHANNEL));
        JsonObject reminder = JsonParser.parseString("{\"id\":2,\"messageID\":\"0c7d4e2a-91b3-4f6e-a5d8-3b2c1e0f9a77\","
                + "\"userID\":1001,\"userMessageType\":\"MAINTENANCE_DUE\",\"entityType\":\"REMINDER\",\"vehicleId\":\"" + vehicleId + "\","
                + "\"limitValue\":50000,\"units\":\"miles\",\"timestamp\":\"2025-06-02T06:00:00Z\","
                + "\"token\":\"common.userMessages.MAINTENANCE_REMINDER.maintenanceDue.message\","
                + "\"titleToken\":\"common.userMessages.MAINTENANCE_REMINDER.maintenanceDue.title\"}").getAsJsonObject();
        synchronized (host.backend) {
            // The reminder is stored in the backend as well as published, so a fetch of user
            // messages would find the same one.
            host.backend.state().getAsJsonArray("userMessages").add(reminder);
        }
        JsonArray messages = new JsonArray();
        messages.add(reminder);
        JsonObject message = new JsonObject();
        // The published message wraps the reminder in a userMessages array.
        message.add("userMessages", messages);

        host.backend.publish(USER_CHANNEL, message);

        // Waits until the latest dialog is showing, then returns it for the caller to read.
        host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private boolean odometerShown(double miles) {
        // Matches any setVehicleEngineStatus push so far, not only the last one.
        return host.pushed("setVehicleEngineStatus").stream().anyMatch(s -> s.getAsJsonObject().get("odometerMiles").getAsDouble() == miles);
    }

    private boolean addressShown(String numberStreet) {
        JsonElement shown = host.lastPushed("setVehicleAddress");
        // Only the latest push counts, and it must be a JSON object before its street field is
        // read, so a null or other pushed value reads as not shown.
        return shown != null && shown.isJsonObject() && shown.getAsJsonObject().get("addressNumberStreet").getAsString().equals(numberStreet);
    }

    private boolean hotspotShownOff() {
        JsonElement shown = host.lastPushed("setWifiHotspotStatus");
        // getAsString on a JSON false gives "false", so the comparison accepts the field as either
        // a boolean or a string.
        return shown != null && shown.getAsJsonObject().get("wifiHotspotEnabled").getAsString().equals("false");
    }

    private boolean calledSince(int index, String call) {
        List<Backend.Call> calls = host.backend.calls();
        // Each recorded call is rendered as method, space and path, then compared by prefix,
        // looking only at calls from the index onward.
        return calls.subList(index, calls.size()).stream().anyMatch(c -> (c.method + " " + c.path).startsWith(call));
    }
}
