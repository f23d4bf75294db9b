/*
 * Robolectric tests for the recent trips list and a trip's details. setUp signs in and opens the
 * list with the page's recentTrips call. The tests read row texts with column, which builds each
 * row through the adapter. They call onLoadMore for older trips and use the snapshot menu item to
 * reload, and they check the detail screen, its map link and its content observers.
 */
package com.jalvono.delphi.obu.ui.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripLocationProviderImpl;
import com.jalvono.delphi.obu.ui.status.map.TripDetailMapActivity;
import com.jalvono.delphi.obu.ui.widget.RefreshingListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentTripTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch().signIn();
        host.js("recentTrips");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void tripsListNewestFirstLoadOlderOnesAtTheEndAndComeAgainWithASnapshot() {
        RefreshingListView list = host.current().findViewById(R.id.recent_trips_list);
        // The first page holds five trips, newest first.
        assertEquals(Arrays.asList("5.3 mi", "11.9 mi", "11.4 mi", "7.9 mi", "3.9 mi"), column(list, R.id.recent_trip_distance));
        assertEquals("10:05 AM", column(list, R.id.recent_trip_startTime).get(0));
        assertEquals("10:21 AM", column(list, R.id.recent_trip_endTime).get(0));

        // the list calls onLoadMore when it is pulled up at its end
        list.onLoadMore();
        host.settle();
        // One load appends the two older trips, giving seven rows.
        assertEquals(Arrays.asList("5.3 mi", "11.9 mi", "11.4 mi", "7.9 mi", "3.9 mi", "4.0 mi", "19.6 mi"),
                column(list, R.id.recent_trip_distance));
        // A second load brings nothing new, so the footer says that all trips are loaded.
        list.onLoadMore();
        host.settle();
        assertEquals(host.current().getString(R.string.obu__page_dashboard_recentTrips_allTripsLoaded),
                ((TextView) list.findViewById(R.id.footer_message)).getText().toString());

        // Truncating to whole seconds keeps a fractional part out of the ISO text written into the
        // trip JSON.
        Instant start = Instant.now().minus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        synchronized (host.backend) {
            // A 2 km trip (about 1.24 mi) is shown as "1.2 mi". It started an hour ago and lasted
            // 600 seconds.
            host.backend.vehicle("5001").getAsJsonArray("trips").add(JsonParser.parseString("{\"ignitionCycleID\": 304, "
                    + "\"distanceKm\": 2, \"idleTime\": 0, \"startDate\": \"" + start + "\", \"endDate\": \"" + start.plusSeconds(600)
                    + "\", \"breadcrumbs\": [{\"latitude\": 42.4895, \"longitude\": -83.1446, \"dateObserved\": \"" + start + "\"}]}"));
        }
        shadowOf(host.current()).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        host.settle();
        // After the snapshot the list shows the first page again: the new trip comes first and
        // only five rows are left, so the older rows loaded earlier are gone.
        assertEquals(Arrays.asList("1.2 mi", "5.3 mi", "11.9 mi", "11.4 mi", "7.9 mi"), column(list, R.id.recent_trip_distance));
    }

    @Test
    public void aTripShowsItsDistanceTimesIdleTimeAndAddressesAndOpensItsMap() {
        ListView list = host.current().findViewById(R.id.recent_trips_list);
        // Position 1 opens the 5.3 mi trip, the first entry column returns.
        list.performItemClick(null, 1, 0);
        host.settle();

        assertEquals(RecentTripDetailsActivity.class, host.current().getClass());
        assertEquals("5.3 mi", text(R.id.total_distance));
        assertTrue(text(R.id.recent_trip_startDate), text(R.id.recent_trip_startDate).endsWith("10:05 AM"));
        assertTrue(text(R.id.recent_trip_endDate), text(R.id.recent_trip_endDate).endsWith("10:21 AM"));
        // The one minute of idle time is shown as hours, minutes and seconds.
        assertEquals("00:01:00", text(R.id.engine_idle_time));
        // reverse geocoded by the Google web services' stand-in
        assertEquals("1450 Maple Road, Troy, MI", text(R.id.start_location));
        assertEquals("210 South Main Street, Royal Oak, MI", text(R.id.end_location));

        host.current().findViewById(R.id.view_trip_map).performClick();
        host.settle();
        assertEquals(TripDetailMapActivity.class, host.current().getClass());
        // The map activity gets the trip's id, 303, as the long extra tripId.
        assertEquals(303L, host.current().getIntent().getLongExtra("tripId", 0));
    }

    @Test
    public void aTripLeftWithBackNoLongerWatchesItsLocations() {
        ((ListView) host.current().findViewById(R.id.recent_trips_list)).performItemClick(null, 1, 0);
        host.settle();
        // While the details are open, one trip-location observer is registered, and it is removed
        // once back leaves the screen.
        assertEquals(1, tripLocationWatchers());
        host.back();
        assertEquals(RecentTripActivity.class, host.current().getClass());
        assertEquals(0, tripLocationWatchers());
    }

    /** The content observers of the trip location providers. */
    private long tripLocationWatchers() {
        // Only observers whose class is nested in RecentTripLocationProviderImpl are counted;
        // other observers on the same URI are ignored.
        return shadowOf(host.current().getContentResolver())
                .getContentObservers(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI).stream()
                .filter(observer -> observer.getClass().getEnclosingClass() == RecentTripLocationProviderImpl.class).count();
    }

    @Test
    public void olderTripsThatFailToLoadSaySo() {
        RefreshingListView list = host.current().findViewById(R.id.recent_trips_list);
        // The next GET matching the ignition-cycle path fails with status 500 and a null body, so
        // the list keeps its five rows and the footer shows the error text.
        host.backend.failNext("GET", ".*/ignitioncycles/.*", 500, null);
        list.onLoadMore();
        host.settle();
        assertEquals(5, column(list, R.id.recent_trip_distance).size());
        assertEquals(host.current().getString(R.string.obu__page_dashboard_recentTrips_tripsError),
                ((TextView) list.findViewById(R.id.footer_message)).getText().toString());
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** The texts one view of each trip row shows, in list order. */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Positions with a null item are skipped. Each row is built fresh by the adapter with
            // no recycled view, so the texts come from the adapter data, not from the rows on
            // screen.
            if (list.getItemAtPosition(i) != null) {
                TextView view = list.getAdapter().getView(i, null, list).findViewById(id);
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
