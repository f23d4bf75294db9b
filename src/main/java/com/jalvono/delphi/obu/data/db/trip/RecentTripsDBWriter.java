package com.jalvono.delphi.obu.data.db.trip;

import com.jalvono.delphi.obu.domain.model.status.RecentTrip;

import java.util.List;

/**
 * Used to save a list of recent trips and their corresponding start and end locations to the database.
 */
public interface RecentTripsDBWriter {
    void save(long vehicleId, List<RecentTrip> recentTrips, boolean deleteExisting);
    
    void save(String vehicleId, List<RecentTrip> recentTrips, boolean deleteExisting);
}
