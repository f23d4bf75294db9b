/*
 * A vehicle overlay type with no members beyond those it inherits.
 */
package com.jalvono.delphi.obu.ui.map.location.model;

import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

public class UserVehicleInfoLocation extends VehicleOverlay {
}
