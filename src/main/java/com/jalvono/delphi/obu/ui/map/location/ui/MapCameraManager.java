package com.jalvono.delphi.obu.ui.map.location.ui;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

import java.util.List;

/**
 * Decides camera moves for one attached CameraUpdaterView. zoomNecessary asks for a single
 * fit-to-all-vehicles move, initialLiveTrackingZoom asks for a single zoom onto the live-tracked
 * overlay, and followVehicleMode keeps the camera centred on it afterwards.
 */
public class MapCameraManager {

	@Inject
	public MapCameraManager(UserConfigurationManager userConfigurationManager) {
		this.userConfigurationManager = userConfigurationManager;
	}

	/**
	 * Re-arms both one-shot zooms, so a newly attached view is framed on its first update.
	 */
	public void attach(CameraUpdaterView view) {
		this.view = view;
		zoomNecessary = true;
		initialLiveTrackingZoom = true;
	}

	/**
	 * Without a view, updates and go-to calls do nothing until attach. The follow mode and the
	 * pending live-tracking zoom are kept.
	 */
	public void detach() {
		view = null;
		zoomNecessary = false;
		selectedVehicleOverlay = null;
	}

	/**
	 * Decides whether and how the camera has to be updated. It uses the status of the live tracked (if live tracking is actually being done)
	 * vehicle. If the live tracking was just started, the camera will be zoomed into the overlay.
	 *
	 * @param vehicleOverlays
	 * @param selectedVehicleOverlay
	 */
	public void updateCamera(List<VehicleOverlay> vehicleOverlays, VehicleOverlay selectedVehicleOverlay) {
		this.selectedVehicleOverlay = selectedVehicleOverlay; // May be null
		if (view != null) {
			// The initial load runs first but skips itself while live tracking is on, so the
			// live-tracking move is never overridden by a fit-to-all.
			initialVehicleLoadUpdate(vehicleOverlays);
			liveTrackingUpdate();
			// An empty list moves the camera to the configured unknown coordinates on every
			// update. This also happens after a live-tracking move in the same call.
			boolean empty = vehicleOverlays.isEmpty();
			if (empty) {
				moveCameraToUnknownLocationCoordinates();
			}
		}
	}

	/**
	 * Updates the camera with the specified {@link VehicleOverlay}s. This is usually used when initially
	 * adding the vehicles to provide a preliminary camera position.
	 *
	 * @param vehicleOverlays
	 */
	private void initialVehicleLoadUpdate(List<VehicleOverlay> vehicleOverlays) {
		if (shouldUpdateCamera() && !vehicleOverlays.isEmpty()) {
			if (!isLiveTrackingEnabled()) {
				view.animateCameraToVehicles();
				zoomNecessary = false;
			}
		}
	}

	/**
	 * Updates the camera from live tracking. If live tracking is active, i.e the selectedVehicleOverlays live tracking is enabled, the
	 * camera
	 * will be updated using the following rule:
	 * <ul>
	 * <li>If live tracking was just started, the camera will be zoomed into the overlay</li>
	 * <li>Otherwise, the camera will be centered on the vehicle overlay</li>
	 * </ul>
	 */
	private void liveTrackingUpdate() {
		// initialLiveTrackingZoom stays set until a live-tracked overlay is selected. The first
		// such update zooms in and turns follow mode on, and later ones only re-centre.
		if (followVehicleMode || initialLiveTrackingZoom) {
			if (isLiveTrackingEnabled()) {
				if (initialLiveTrackingZoom) {
					view.moveCameraToOverlay(selectedVehicleOverlay);
					initialLiveTrackingZoom = false;
					setFollowVehicleMode(true);
				} else {
					view.centreCameraOnOverlay(selectedVehicleOverlay);
				}
				zoomNecessary = false;
			}
		}
	}

	public void liveTrackingStarted() {
		initialLiveTrackingZoom = true;
	}

	public void setFollowVehicleMode(boolean value) {
		this.followVehicleMode = value;
	}

	public void setZoomNecessary() {
		zoomNecessary = true;
	}

	private boolean shouldUpdateCamera() {
		return zoomNecessary;
	}

	private boolean isLiveTrackingEnabled() {
		// No selection counts as not live tracking.
		return selectedVehicleOverlay != null ? selectedVehicleOverlay.isLiveTracking() : false;
	}

	private void moveCameraToUnknownLocationCoordinates() {
		LatLon coords = userConfigurationManager.getUnknownMapCoordinates();
		view.moveCameraToCoordinates(coords);
	}

	public void goToCurrentVehicle() {
		if (selectedVehicleOverlay != null && view != null) {
			view.animateCameraToOverlay(selectedVehicleOverlay);
		}
	}

	public void goToAllVehicles() {
		if (view != null) {
			view.animateCameraToVehicles();
		}
	}

	private VehicleOverlay selectedVehicleOverlay;
	private UserConfigurationManager userConfigurationManager;
	private CameraUpdaterView view;
	private boolean zoomNecessary;
	private boolean initialLiveTrackingZoom;
	private boolean followVehicleMode;

}
