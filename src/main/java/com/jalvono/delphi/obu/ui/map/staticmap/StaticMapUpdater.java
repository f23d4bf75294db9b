/*
 * Setters that feed a static map thumbnail updater: vehicle id, image size, vehicle and map
 * positions, and map locale.
 */
package com.jalvono.delphi.obu.ui.map.staticmap;

import com.jalvono.delphi.obu.domain.model.status.LatLon;

public interface StaticMapUpdater {
  void setVehicleId(String vehicleId);
  void setImageDimensions(int width, int height);
  void setVehicleLocation(LatLon vehicleLocation);
  void setMapLocation(LatLon mapLocation);
  void setMapLocale(String mapLocale);
}
