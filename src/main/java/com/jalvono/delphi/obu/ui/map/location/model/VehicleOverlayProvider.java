/*
 * Contract for selecting a vehicle to monitor, streaming vehicle overlay lists and vehicles with
 * unknown locations, and reading the current vehicle list directly.
 */
package com.jalvono.delphi.obu.ui.map.location.model;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;

import java.util.List;

import rx.Observable;

public interface VehicleOverlayProvider {
	
	public abstract void monitor(String selectedVehicleId);

	public abstract Observable<List<VehicleOverlay>> getVehicleOverlayUpdates();

	public abstract Observable<List<Vehicle>> getUnknownLocationUpdates();

	public abstract List<Vehicle> getVehicles();
}
