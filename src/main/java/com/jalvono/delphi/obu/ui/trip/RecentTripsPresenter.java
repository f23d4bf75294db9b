/*
 * Contract for a trip-list screen: init once, attach and detach around visibility, destroy at the
 * end, and forward taps, paging and request results.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.os.Bundle;

public interface RecentTripsPresenter {
    
    void init(Bundle arguments);

    void attach(RecentTripView view);

    void detach();
    
    void destroy();

    void onRecentTripClicked(int recentTripId);

    void requestNewTrips();

    void onRequestSuccessful(final int requestId, final int requestReplyCode, final Bundle resultData);

    void onRequestFailed(final int requestId, final int requestReplyCode, final Bundle resultData);

}
