/*
 * Robolectric tests for correcting the odometer. setUp launches the host without signing in, so a
 * test can set isOdometerReadOnly on vehicle 5001 in the backend before signIn loads the status.
 * The tests call page functions, then check which activity is on top, the stored "odometer" value
 * and the odometerMiles the dashboard last received.
 */
package com.jalvono.delphi.obu.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OdometerTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    private double shownOdometer() {
        return host.lastPushed("setVehicleEngineStatus").getAsJsonObject().get("odometerMiles").getAsDouble();
    }

    private void setReadOnly(boolean readOnly) {
        synchronized (host.backend) {
            // The flag is written under the backend lock and takes effect on the next status the
            // app fetches.
            host.backend.vehicle("5001").getAsJsonObject("engineStatus").addProperty("isOdometerReadOnly", readOnly);
        }
    }

    @Test
    public void correctedReadingIsSentStoredAndShown() throws Exception {
        setReadOnly(false);
        host.signIn();
        host.js("setOdometerValue", "{\"odometerMiles\":48213}");
        assertEquals(OdometerSettingActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("value=\"48213\""));
        host.js("updateOdoMeterMiles", "{\"odometerMiles\":50120}");
        assertEquals(BaseCarStatusActivity.class, host.current().getClass());
        // The backend stores the reading as "odometer" while the page receives it as
        // odometerMiles. Both must equal 50120 exactly.
        assertEquals(50120, host.backend.vehicle("5001").getAsJsonObject("engineStatus").get("odometer").getAsDouble(), 0);
        assertEquals(50120, shownOdometer(), 0);
    }

    @Test
    public void readOnlyOdometerDoesNotOpenUntilAStatusSaysOtherwiseAndARejectedReadingIsReported() throws Exception {
        host.signIn();
        // With the flag as the backend seeds it, the tap leaves BaseCarStatusActivity on top, so
        // the odometer setting is read-only.
        host.js("setOdometerValue", "{\"odometerMiles\":48213}");
        assertEquals(BaseCarStatusActivity.class, host.current().getClass());

        setReadOnly(false);
        // A snapshot fetches a fresh status, which is how the cleared flag reaches the app.
        shadowOf(host.current()).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        host.settle();
        host.js("setOdometerValue", "{\"odometerMiles\":48213}");
        // A negative reading is refused: the setting screen stays open with the invalid-odometer
        // dialog, and the stored reading keeps its seeded 48213.4.
        host.js("updateOdoMeterMiles", "{\"odometerMiles\":-5}");
        assertEquals(OdometerSettingActivity.class, host.current().getClass());
        assertEquals(host.current().getString(R.string.obu__dialog_dashboard_odometerSettings_invalidOdometerTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(48213.4, host.backend.vehicle("5001").getAsJsonObject("engineStatus").get("odometer").getAsDouble(), 0);
    }
}
