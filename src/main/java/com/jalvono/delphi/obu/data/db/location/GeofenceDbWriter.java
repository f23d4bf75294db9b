/*
 * Declares how a single geofence is saved for a vehicle and deleted by vehicle and geofence
 * identifiers.
 */
package com.jalvono.delphi.obu.data.db.location;

import com.jalvono.delphi.obu.domain.model.location.Geofence;

public interface GeofenceDbWriter {
	
	void save(String vehicleId, Geofence geofence, boolean replace);
	void delete(String vehicleId, String geofenceId);

}
