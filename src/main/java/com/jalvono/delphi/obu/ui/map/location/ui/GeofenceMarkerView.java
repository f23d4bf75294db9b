/*
 * Lists what the geofence presenter needs from its screen: drawing geofences, closing the sliding
 * panel, showing dialogs, opening the geofence list, and reading the camera position.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

import java.util.List;

public interface GeofenceMarkerView {

    void addGeofenceOverlaysToMap(List<Geofence> geofences);

    void closeSlidingPanel();

    void showDialog(DialogFragment dialog, String tag);

    void startGeofenceListActivity(Bundle geofenceListBundle);

    LatLon getCameraPosition();
}
