package com.jalvono.delphi.obu.data.db.trip;

import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import java.util.List;

/**
 * Used to write the list of trip breadcrumbs to the database, and to the table defined by DelphiObuContent.TripBreadcrumbLocation in particular.
 */
public interface TripBreadcrumbsDbWriter {
    /**
     * Save the given list of VehicleLocations to the database and tie them to the given row based on start and end times, which are in turn tied to a vehicle.
     * 
     * @param tripStartEndTime
     *            trip start and end time location identifier
     * @param tripBreadcrumbs
     *            list of VehicleLocation objects
     * @param deleteExisting
     *            if true, will delete all matching database records before performing the insert
     */
    void save(TripStartEndTime tripStartEndTime, List<VehicleLocation> tripBreadcrumbs, boolean deleteExisting);
}
