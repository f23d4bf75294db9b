/*
 * Opens the second entry of the recent-trips list, then its map, and checks what the map draws. It
 * expects the start and end pins with their localized titles, three untitled breadcrumb markers,
 * and the path drawn beneath them.
 */
package com.jalvono.delphi.obu.ui.map;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.android.gms.maps.MapObject;
import com.google.android.gms.maps.model.Polyline;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.status.map.TripDetailMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripMapTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch().signIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aTripsMapShowsItsStartAndEndPinsAndTheBreadcrumbPathBetween() {
        host.drawer(R.layout.slidingmenu_trips);
        ListView trips = host.current().findViewById(R.id.recent_trips_list);
        trips.performItemClick(null, 1, 0);
        host.settle();
        host.current().findViewById(R.id.view_trip_map).performClick();
        host.settle();

        assertEquals(TripDetailMapActivity.class, host.current().getClass());
        MapScreen map = new MapScreen(host);
        // the latest trip: three breadcrumbs, shown at the zoom that fits them
        assertEquals(Arrays.asList(host.current().getString(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapStartTrip),
                host.current().getString(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapEndTrip), null, null, null),
                map.markers());
        // drawn() lists objects from bottom to top, so a Polyline at index 0 means the path lies
        // beneath every pin.
        MapObject path = map.drawn().get(0);
        assertEquals(Polyline.class, path.getClass());
        // The path has five points, the same count as the five markers checked above.
        assertEquals(5, ReflectionHelpers.<List<?>>getField(path, "points").size());
    }
}
