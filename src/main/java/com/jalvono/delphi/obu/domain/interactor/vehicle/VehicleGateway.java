/*
 * Abstracts loading vehicles by user id or by vehicle id, either as RxJava observables or as
 * direct lists, plus building a display description for one vehicle.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;

import java.util.List;

import rx.Observable;

public interface VehicleGateway {

    public Observable<List<Vehicle>> loadVehiclesForUserId(String userId);

    public Observable<Vehicle> loadVehicleWithVehicleId(String vehicleId);

    public VehicleDescription getVehicleDescriptionFromVehicleId(String vehicleId);

    public List<Vehicle> queryAndCreateVehicles(final String userId);
}
