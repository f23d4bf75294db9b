/*
 * Declares the data operations behind the hide/show vehicle screen: loading a user's vehicles,
 * persisting visibility flags, and reading the configured maximum of visible vehicles.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.model;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.VehicleVisibility;

import java.util.List;

import rx.Observable;

public interface HideShowVehicleGateway {
    Observable<List<Vehicle>> getVehiclesForUserId(String userId);

    Observable<Void> saveVehiclesVisibility(List<Vehicle> vehicles);

    Observable<Void> saveVehicleVisibility(VehicleVisibility vehicleVisibility);

    Observable<Integer> getVehicleVisibleMaximum();
}
