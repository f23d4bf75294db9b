/*
 * Contract for choosing a vehicle to watch and receiving each refreshed list of its geofences as a
 * stream.
 */
package com.jalvono.delphi.obu.ui.map.location.model;

import com.jalvono.delphi.obu.domain.model.location.Geofence;

import java.util.List;

import rx.Observable;

public interface GeofenceProvider {

	void monitor(String vehicleId);

	Observable<List<Geofence>> getGeofenceUpdates();

}
