/*
 * Turns a vehicle's recent trips into content-provider rows: one trip row per trip, plus start and
 * end location rows that point back to the trip through vehicleId and ignitionCycleId.
 * save(String) builds both row arrays with the two converter methods. It then adds an optional
 * delete of the vehicle's trips, the trip inserts and the location inserts, and applies them all
 * as one batch. The long overload only converts the id to text and delegates. A null list writes
 * nothing and just sends a change notification on the trip URI.
 */
package com.jalvono.delphi.obu.data.db.trip;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to save a list of recent trips and their corresponding start and end locations to the database.
 */
public class RecentTripsDBWriterImpl extends AbstractDBWriter implements RecentTripsDBWriter {
    /**
     * Trip rows and location rows live in separate tables and are linked only by the vehicleId and
     * ignitionCycleId values copied into each row.
     */
    private static final Uri TRIP_CONTENT_URI = DelphiObuContent.RecentTripContent.CONTENT_URI;
    private static final Uri VEHICLE_LOCATION_CONTENT_URI = DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI;
    
    @Inject
    RecentTripsDBWriterImpl(ContentResolver cr) {
        super(cr);
    }
    
    /**
     * Used only for a null list, so observers of the trip URI are told to reload even though
     * nothing was written.
     */
    private void notifyChange() {
        getContentResolver().notifyChange(TRIP_CONTENT_URI, null);
    }
    
    @Override
    public void save(long vehicleId, List<RecentTrip> recentTrips, boolean deleteExisting) {
        save(String.valueOf(vehicleId), recentTrips, deleteExisting);
    }
    
    @Override
    public void save(String vehicleId, List<RecentTrip> recentTrips, boolean deleteExisting) {
        if (recentTrips == null) {
            notifyChange();
        } else {
            // The delete is added before the inserts, so with deleteExisting true the batch clears
            // this vehicle's old trip rows first and then adds the new ones. It matches the trip
            // table only; location rows are not removed by it.
            if (deleteExisting) {
                // Remove existing trips of this vehicle
                newDeleteOperation(TRIP_CONTENT_URI, "vehicleId = ?",
                        new String[] {
                            String.valueOf(vehicleId)
                        });
            }
            
            // create content values for recent trips
            ContentValues[] tripContentValuesArray = convertTripsToContentValuesArray(vehicleId, recentTrips);
            
            // create content values for recent trips vehicle locations
            ContentValues[] locationContentValuesArray = convertVehicleLocationsToContentValuesArray(vehicleId, recentTrips);
            
            newInsertOperations(TRIP_CONTENT_URI, tripContentValuesArray);
            newInsertOperations(VEHICLE_LOCATION_CONTENT_URI, locationContentValuesArray);
            // Nothing reaches the database before this call; every operation added above goes to
            // the provider with this authority as one batch.
            applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
        }
    }
    
    /**
     * Convert List<RecentTrip> to ContentValues[] contentValuesArray
     * 
     * @param vehicleId
     * @param recentTripList
     * @return contentValuesArray
     */
    private ContentValues[] convertTripsToContentValuesArray(String vehicleId, List<RecentTrip> recentTripList) {
        // The array is sized to the list and count advances once per trip, so every slot is
        // filled; an empty list gives an empty array and no trip inserts.
        ContentValues[] tripContentValuesArray = new ContentValues[recentTripList.size()];
        int count = 0;
        
        for (RecentTrip trip : recentTripList) {
            ContentValues values = new ContentValues();
            
            values.put("vehicleId", vehicleId);
            values.put("ignitionCycleId", trip.ignitionCycleId);
            values.put("distance", trip.distance);
            // Both dates are stored as the millisecond values returned by the trip's getters.
            values.put("startDate", trip.getStartDateInMillis());
            values.put("endDate", trip.getEndDateInMillis());
            values.put("idleTime", trip.idleTime);
            
            tripContentValuesArray[count++] = values;
        }
        
        return tripContentValuesArray;
    }
    
    /**
     * Convert the start and end locations of List<RecentTrip> to ContentValues[] contentValuesArray
     * 
     * @param vehicleId
     * @param recentTripList
     * @return contentValuesArray
     */
    private ContentValues[] convertVehicleLocationsToContentValuesArray(String vehicleId, List<RecentTrip> recentTripList) {
        // Each trip adds exactly two entries, start then end, so 3 trips give 6 entries in that
        // order. An entry is null when that trip's location is null, because
        // getVehicleLocationContentValues returns null in that case.
        List<ContentValues> locationContentValuesList = new ArrayList<ContentValues>();
        
        for (RecentTrip trip : recentTripList) {
            locationContentValuesList.add(getVehicleLocationContentValues(vehicleId, trip.ignitionCycleId, trip.startLocation, "start"));
            locationContentValuesList.add(getVehicleLocationContentValues(vehicleId, trip.ignitionCycleId, trip.endLocation, "end"));
        }
        
        return locationContentValuesList.toArray(new ContentValues[locationContentValuesList.size()]);
    }
    
    /**
     * @param vehLoc
     * @return the content values of the location, or null if vehLoc is null
     */
    public ContentValues getVehicleLocationContentValues(String vehicleId, int ignitionCycleId, VehicleLocation vehLoc, String locationType) {
        ContentValues values = null;
        
        // A non-null location must also have a non-null dateObserved, since getTime() is called on
        // it below.
        if (vehLoc != null) {
            values = new ContentValues();
            
            values.put("vehicleId", vehicleId);
            values.put("angleUncertainty", vehLoc.angleUncertainty);
            values.put("dateObserved", vehLoc.dateObserved.getTime());
            values.put("heading", vehLoc.heading);
            values.put("latitude", vehLoc.latitude);
            values.put("longitude", vehLoc.longitude);
            values.put("speed", vehLoc.speed);
            values.put("uncertaintyAltitude", vehLoc.uncertaintyAltitude);
            values.put("uncertaintyRadius", vehLoc.uncertaintyRadius);
            values.put("xUncertainty", vehLoc.xUncertainty);
            values.put("yUncertainty", vehLoc.yUncertainty);
            
            // ignitionCycleId names the trip and locationType ("start" or "end", as the converter
            // passes it) names which end of the trip this row describes.
            values.put("ignitionCycleId", ignitionCycleId);
            values.put("locationType", locationType);
        }
        
        return values;
    }
}
