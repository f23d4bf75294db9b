package com.jalvono.delphi.obu.data.db.vehicle;

import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;

/**
 * Used to save the vehicle engine status to the database.
 */
public interface VehicleEngineStatusDBWriter {
    void save(long vehTripId, VehicleEngineStatus vehicleEngineStatus, boolean deleteExisting);
    
    void save(String vehTripId, VehicleEngineStatus vehicleEngineStatus, boolean deleteExisting);
}
