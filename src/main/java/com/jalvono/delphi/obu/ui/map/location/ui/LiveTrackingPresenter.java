package com.jalvono.delphi.obu.ui.map.location.ui;

import android.os.Bundle;
import android.view.Menu;

/**
 * Presenter for live tracking, bound to the view lifecycle: init, attach and detach, then destroy.
 */
public interface LiveTrackingPresenter {
    /* Lifecycle methods. */
    void init(Bundle arguments);

    void attach(LiveTrackingView presentable);

    void detach();

    void destroy();

    /* Request Queue Callbacks. */
    /**
     * This is called when a request has completed successfully.
     */
    void onRequestSuccessful(int requestId, int responseCode, Bundle resultData);

    /**
     * This is called when a request has failed.
     */
    void onRequestFailed(int requestId, int responseCode, Bundle resultData);

    void onPrepareOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(int itemId);

    void disableLiveTracking();
}
