package com.jalvono.delphi.obu.ui.map.location.ui;

import android.os.Bundle;
import android.view.Menu;

import com.google.android.gms.maps.model.Marker;

/**
 * The main presenter interface. This is associated/disassociated with the view lifecycle events.
 */
public interface GeofenceMarkerPresenter {
    /* Lifecycle methods. */
    void init(Bundle arguments);

    void attach(GeofenceMarkerView presentable);

    void detach();

    void destroy();

    void onPrepareOptionsMenu(Menu menu);

    /**
     * Returns true when the menu item id was handled, false so that other handlers can still
     * process it.
     */
    boolean onOptionsItemSelected(int itemId);

    /* Geofence Marker Methods. */
    /**
     * Called when a geofence marker is clicked.
     *
     * @return False to indicate default should still apply, otherwise true.
     */
    boolean onGeofenceMarkerClick(Marker marker);
}
