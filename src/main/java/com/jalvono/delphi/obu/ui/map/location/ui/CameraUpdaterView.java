/*
 * Declares the camera moves a map screen must support: animating or jumping to a vehicle overlay,
 * centring on one, framing all vehicles, or moving to coordinates.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

public interface CameraUpdaterView {
    void animateCameraToOverlay(VehicleOverlay overlay);

    void moveCameraToOverlay(VehicleOverlay overlay);

    void animateCameraToVehicles();

    void moveCameraToCoordinates(LatLon latLon);

    void centreCameraOnOverlay(VehicleOverlay overlay);
}
