/*
 * Declares what a map screen showing vehicles must offer: toasts and dialogs, the sliding vehicle
 * panel and its text, overflow and emergency-call menu items, adding and highlighting vehicle
 * overlays, speed and heading labels, follow-vehicle mode, camera moves, the unknown-location
 * banner and starting navigation to a vehicle.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.support.v4.app.DialogFragment;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

import java.util.List;

public interface LocationMarkerView {

	void setSnapShotInProgress(boolean bool);

	void showToast(int displayTxt, int duration);

	void refreshOverflowMenu();

	void closeSlidingPanel();
	
	void setSlidingPanelText(String vehicleName, String vehicleAddress, String vehicleDescription);

	void showUnselectedVehiclePanel();

	void showSelectedVehiclePanel();

	void enableEmergencyCallMenuItem(boolean enable, String phoneNumber);

	void zoomToVehiclesOnNextUpdate();

	void addVehicleOverlaysToMap(List<VehicleOverlay> overlaysToAdd);

	void changeHighlightingState(VehicleOverlay existingOverlay, VehicleOverlay.VehicleHighlightingState newState);

	void removeHighlightedOverlay(VehicleOverlay highlightedVehicleOverlay);

	void setSpeedLabel(String format);

	void setHeadingLabel(String headingLabel);

	void setFollowVehicleMode(boolean followVehicleMode);

	void setFollowVehicleModeAndUpdate(boolean followVehicleMode);

	void showLiveTrackingPanel();

	void expandSlidingPanel();

	/**
	 * Takes the same pair as MapCameraManager.updateCamera: all overlays plus the selected one.
	 */
	void updateCamera(List<VehicleOverlay> overlays, VehicleOverlay selectedVehicleOverlay);

	void hideUnknownLocationBanner();

	void showUnknownLocationBanner(List<Vehicle> vehicles, int unknownVehicleCount);

	/**
	 * The only method here that returns a value; every other one is a one-way command to the
	 * screen.
	 */
	boolean isMyLocationAvailable();

	void startNavigateToVehicleActivity(LatLon location);

	void showDialog(DialogFragment dialogFragment, String tag);

}
