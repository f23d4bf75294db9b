package com.jalvono.delphi.obu.util.analytics;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.analytics.model.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits to Google Analytics under the app's tracking id. Every instance shares the one
 * Google Analytics tracker for that id, so the tenant set through any of them goes with all hits.
 */
public class TrackerImpl implements Tracker {

    private final com.google.analytics.tracking.android.Tracker tracker;

    @Inject
    public TrackerImpl(GoogleAnalytics googleAnalytics, @Named("analytics.trackingId") String trackingId) {
        this.tracker = googleAnalytics.getTracker(trackingId);
    }

    @Override
    public void send(AppView appView) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "appview");
        hit.put("&cd", appView.getScreenName());
        tracker.send(hit);
    }

    @Override
    public void send(Event event) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", event.getCategory());
        hit.put("&ea", event.getAction());
        hit.put("&el", event.getLabel());
        if (event.getValue() != null) {
            hit.put("&ev", event.getValue().toString());
        }
        tracker.send(hit);
    }

    /**
     * The tenant goes with every later hit as custom dimension 1.
     */
    @Override
    public void setTenant(String tenant) {
        tracker.set("&cd1", tenant);
    }
}
