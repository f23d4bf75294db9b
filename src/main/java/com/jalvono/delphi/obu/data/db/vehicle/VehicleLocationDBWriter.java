package com.jalvono.delphi.obu.data.db.vehicle;

import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

import java.util.Map;

/**
 * Used to save the vehicle location information (e.g. latitude and longitude, speed, heading, and address) to the database.
 */
public interface VehicleLocationDBWriter {
    void save(long vehTripId, VehicleLocation vehicleLocation, boolean deleteExisting);
    
    void save(String vehTripId, VehicleLocation vehicleLocation, boolean deleteExisting);
    
    /**
     * @param vehicleLocations
     *            key is vehicle Id, value is vehicle location
     * @param deleteExisting
     */
    void save(Map<Long, VehicleLocation> vehicleLocations, boolean deleteExisting);
    
}
