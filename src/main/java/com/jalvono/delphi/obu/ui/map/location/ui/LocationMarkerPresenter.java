/*
 * Contract for the presenter behind the vehicle markers on the map, with the same init, attach,
 * detach and destroy lifecycle, menu and request callbacks as the live tracking presenter, plus
 * marker clicks, map clicks, highlighted vehicle handling and the live tracking marker toggle.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.os.Bundle;
import android.view.Menu;

import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

public interface LocationMarkerPresenter {

  void init(Bundle arguments);

  void attach(LocationMarkerView view);

  void detach();

  void destroy();

  void onPrepareOptionsMenu(Menu menu);

  boolean onOptionsItemSelected(int menuId);

  void hideHighlightedVehicle();

  void showUnknownVehicleLocationsDialog();

  void selectHighlightedVehicle();

  void onMapClick();

  void onRequestSuccessful(int requestId, int resultCode, Bundle payload);

  void onRequestFailed(int requestId, int resultCode, Bundle payload);

  boolean onVehicleMarkerClick(VehicleOverlay vehicleOverlay);

  void showLiveTrackingMarker(boolean isLiveTrackingVehicle);
}
