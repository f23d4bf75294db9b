/*
 * Drives the eco-drive screens through Host, which is launched and signed in before each test and
 * stopped after it, and checks what they show against the trips the backend holds for vehicle
 * 5001. The first test walks from the dashboard summary through the breakdown bars, the trip list,
 * the score history graph and the info page. The second test first removes the eco scores from
 * every trip and then checks each tab's empty state. Graphs are checked by drawing each fragment's
 * GraphView onto a fresh bitmap canvas and reading back the rect, path, circle and text draw
 * events Robolectric recorded.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jjoe64.graphview.GraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EcoDriveTest {

    /**
     * Created fresh in launch for each test; every helper below reads the current activity through
     * it.
     */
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
    public void dashboardOpensTheScoreCategoriesTripsHistoryAndInfo() throws Exception {
        // Opens the eco-drive screen through host.js; the next assertion confirms that the current
        // activity switched.
        host.js("launchEcoDrive");
        assertEquals(EcoDriveActivity.class, host.current().getClass());
        assertEquals("3 trips", text(R.id.eco_drive_summary_trips_text));
        assertEquals("28.6 miles", text(R.id.eco_drive_summary_distance_text));
        assertEquals("1.2 hours", text(R.id.eco_drive_summary_hours_text));
        assertEquals("82", text(R.id.eco_drive_summary_score));
        assertNotNull(((ImageView) view(R.id.eco_drive_summary_trend)).getDrawable());

        // Bars: a full-width background, the latest trip's score and the all-time marker per category.
        ShadowCanvas bars = draw(EcoDriveBreakdownFragment.class);
        // Twelve rects are three per category for four categories, matching the comment above:
        // rects 0 to 3 come first and include the full-width background, and rects 4 to 7 are read
        // as the latest-trip bars.
        assertEquals(12, bars.getRectPaintHistoryCount());
        // A set, so the check ignores which category drew which bar and compares only the four
        // values.
        Set<Integer> percents = new HashSet<>();
        for (int i = 4; i < 8; i++) {
            ShadowCanvas.RectPaintHistoryEvent bar = bars.getDrawnRect(i);
            // Percent of the full width, using rect 0's right edge as 100%: a right edge of 264
            // against 300 gives round(88.0) = 88.
            percents.add(Math.round(100 * bar.right / bars.getDrawnRect(0).right));
        }
        assertEquals(new HashSet<>(Arrays.asList(88, 90, 85, 93)), percents);
        // trim() drops surrounding whitespace, so only the label text is compared.
        assertEquals("Acceleration", bars.getDrawnTextEvent(0).text.trim());

        ListView trips = (ListView) view(R.id.eco_drive_trip_details_list);
        assertEquals(3, trips.getCount());
        // Builds the first row from the adapter with no recycled view, so its category layout can
        // be inspected without relying on the list's own children.
        View trip = trips.getAdapter().getView(0, null, trips);
        assertEquals(4, ((LinearLayout) trip.findViewById(R.id.eco_drive_trip_details_trip_categories_layout)).getChildCount());

        view(R.id.eco_drive_score_history_tab).performClick();
        // Settling lets the tab switch finish; trips still refers to the list obtained before the
        // switch.
        host.settle();
        assertFalse(trips.isShown());
        ShadowCanvas history = draw(EcoDriveScoreHistoryFragment.class);
        // Two paths, the second with a path effect on its paint, and three circles, matching the
        // three trips counted above.
        assertEquals(2, history.getPathPaintHistoryCount());
        assertEquals(3, history.getCirclePaintHistoryCount());
        assertNotNull(history.getDrawnPathPaint(1).getPathEffect());

        view(R.id.eco_drive_info_tab).performClick();
        host.settle();
        // Passing the whole page as the message prints it when the check fails.
        assertTrue(host.page(), host.page().contains("<dt>Braking</dt>"));
        // The info page must load its fonts from the app's bundled assets.
        assertTrue(host.page(), host.page().contains("src: url('file:///android_asset/delphi/font/"));
    }

    @Test
    public void withoutScoredTripsTheTabsShowTheirEmptyStates() throws Exception {
        // Holds the backend's lock so this edit does not interleave with requests the backend is
        // serving.
        synchronized (host.backend) {
            for (JsonElement trip : host.backend.vehicle("5001").getAsJsonArray("trips")) {
                // Removing the eco object keeps the trips but leaves them unscored.
                trip.getAsJsonObject().remove("eco");
            }
        }
        host.js("launchEcoDrive");
        assertEquals("0 trips", text(R.id.eco_drive_summary_trips_text));
        // With no scored trip, no trend image is set.
        assertNull(((ImageView) view(R.id.eco_drive_summary_trend)).getDrawable());
        assertTrue(view(R.id.eco_drive_trip_details_empty).isShown());
        // No bars are drawn at all, not even the background rects.
        assertEquals(0, draw(EcoDriveBreakdownFragment.class).getRectPaintHistoryCount());

        view(R.id.eco_drive_score_history_tab).performClick();
        host.settle();
        ShadowCanvas history = draw(EcoDriveScoreHistoryFragment.class);
        assertEquals(0, history.getPathPaintHistoryCount());
        // The graph still draws text with no line; the first drawn text is 100.
        assertEquals("100", history.getDrawnTextEvent(0).text);
    }

    /** Draws the graph of the fragment on a canvas that keeps what was drawn. */
    private ShadowCanvas draw(Class<? extends Fragment> fragment) {
        GraphView graph = graph(host.fragment(fragment).getView());
        // The bitmap takes the graph's current size, so the graph must already be laid out with
        // non-zero width and height, which Bitmap.createBitmap requires.
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        // shadowOf exposes the draw history Robolectric records for this canvas.
        return shadowOf(canvas);
    }

    /**
     * Depth-first search for the first GraphView in the view tree; returns null when the tree
     * holds none.
     */
    private static GraphView graph(View view) {
        if (view instanceof GraphView) {
            return (GraphView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GraphView graph = graph(((ViewGroup) view).getChildAt(i));
            if (graph != null) {
                return graph;
            }
        }
        return null;
    }

    /**
     * Looks in the current activity, so ids resolve against whichever screen is on top after each
     * step.
     */
    private View view(int id) {
        return host.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
