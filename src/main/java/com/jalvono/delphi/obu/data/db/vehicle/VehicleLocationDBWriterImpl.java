/*
 * Saves a vehicle's latest location and, along the way, its address. createSaveOperation first
 * calls updateVehicleAddress. That method reads the stored address, feeds it and the new position
 * to the shared AddressUpdater, and adds an address update or insert when a geocoder result comes
 * back. createSaveOperation then adds a delete plus insert, or an update or insert chosen by a
 * database lookup. Both public paths add these operations first and then apply them in one batch,
 * the map overload once for all vehicles.
 */
package com.jalvono.delphi.obu.data.db.vehicle;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.VehicleLocationMapper;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.ui.status.AddressUpdater;

import java.util.Arrays;
import java.util.Map;

import roboguice.util.Ln;

/**
 * Used to save the vehicle location information (e.g. latitude and longitude, speed, heading, and address) to the database.
 */
public class VehicleLocationDBWriterImpl extends AbstractDBWriter implements VehicleLocationDBWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.VehicleLocationContent.CONTENT_URI;
    /**
     * Shared across calls; updateVehicleAddress reconfigures it for each vehicle before each
     * lookup.
     */
    private AddressUpdater addressUpdater;
    /**
     * Read once at construction, so every address row written by this instance uses this locale.
     */
    private String locale;
    
    @Inject
    VehicleLocationDBWriterImpl(ContentResolver cr, AddressUpdater addressUpdater, AppConfigurationManager appConfigurationManager) {
        super(cr);
        this.addressUpdater = addressUpdater;
        // Switched to synchronous mode once here, because updateVehicleAddress reads
        // getGeocoderResult right after configuring the updater and uses the result in the same
        // call.
        this.addressUpdater.setRunSynchronously();
        this.locale = appConfigurationManager.retrieveAppLocale();
    }
    
    @Override
    public void save(long vehTripId, VehicleLocation vehicleLocation, boolean deleteExisting) {
        save(String.valueOf(vehTripId), vehicleLocation, deleteExisting);
    }
    
    @Override
    public void save(Map<Long, VehicleLocation> vehicleLocations, boolean deleteExisting) {
        // Operations for every entry are gathered first and applied in one batch after the loop.
        // Entries with null values add nothing, and an empty map reaches applyBatchOperations
        // without this method adding any operation.
        for (Map.Entry<Long, VehicleLocation> entry : vehicleLocations.entrySet()) {
            createSaveOperation(String.valueOf(entry.getKey()), entry.getValue(), deleteExisting);
        }
        
        ContentProviderResult[] resultsArray = applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
        Ln.d("applyBatchOperations results: %s", Arrays.toString(resultsArray));
    }
    
    @Override
    public void save(String vehTripId, VehicleLocation vehicleLocation, boolean deleteExisting) {
        // A null location adds no operations and skips the batch entirely.
        if (vehicleLocation != null) {
            // setup the save operation
            createSaveOperation(vehTripId, vehicleLocation, deleteExisting);
            
            ContentProviderResult[] resultsArray = applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
            Ln.d("applyBatchOperations results: %s", Arrays.toString(resultsArray));
        }
    }
    
    /*
     * Sets up the save operation it will be sent to the content provider when applyBatch is called
     */
    private void createSaveOperation(String vehTripId, VehicleLocation vehicleLocation, boolean deleteExisting) {
        if (vehicleLocation != null) {
            // Address operations are added before the location operations, so within the batch the
            // address is written first.
            updateVehicleAddress(vehTripId, vehicleLocation);
            
            ContentValues cv = new VehicleLocationMapper(vehicleLocation).toContentValues();
            if (deleteExisting) {
                // vehicleId is put into cv only on the insert paths; the update path selects the
                // row by vehicleId and needs no id in cv.
                newDeleteOperation(CONTENT_URI, "vehicleId = ?", new String[] { vehTripId });
                
                cv.put("vehicleId", vehTripId);
                newInsertOperation(CONTENT_URI, cv);
            } else {
                // Check to see if we already have a record
                VehicleLocation existingVehicleLocation = checkForExistingVehicleLocationRecord(vehTripId);
                
                if (existingVehicleLocation != null) {
                    newUpdateOperation(CONTENT_URI, "vehicleId = ?", new String[] { vehTripId }, cv);
                } else {
                    cv.put("vehicleId", vehTripId);
                    newInsertOperation(CONTENT_URI, cv);
                }
            }
        }
    }
    
    /*
     * Looks up the stored address of the vehicle, asks the address updater for a geocoder result for the new location and updates or inserts the address record accordingly.
     */
    private void updateVehicleAddress(String vehTripId, VehicleLocation vehicleLocation) {
        // The stored address decides both what the updater is given as the current address and
        // whether a new address becomes an update or an insert.
        Address address = getExistingVehicleAddress(vehTripId);
        
        this.addressUpdater.setVehicleId(vehTripId);
        if (address != null) {
            this.addressUpdater.setAddressLocation(new LatLon(address.latitude, address.longitude));
            this.addressUpdater.setAddressLocale(address.addressLocale);
        } else {
            // No stored address yet
            this.addressUpdater.setAddressLocation(new LatLon(0.0, 0.0));
            this.addressUpdater.setAddressLocale("");
        }
        this.addressUpdater.setVehicleLocation(new LatLon(vehicleLocation.latitude, vehicleLocation.longitude));
        
        // A null result means no new address, so no address operation is added and the stored row
        // stays unchanged.
        GeocoderResult result = this.addressUpdater.getGeocoderResult();
        
        // Make sure there was a new address found for the new location
        if (result != null) {
            // The new address row records the coordinates of the location being saved, together
            // with this instance's locale.
            ContentValues cv = DelphiObuContent.VehicleAddressContent.getContentValues(locale, result, vehicleLocation.latitude, vehicleLocation.longitude);
            if (address != null) {
                newUpdateOperation(DelphiObuContent.VehicleAddressContent.CONTENT_URI, "vehicleId = ?", new String[] { vehTripId }, cv);
            } else {
                cv.put("vehicleId", vehTripId);
                newInsertOperation(DelphiObuContent.VehicleAddressContent.CONTENT_URI, cv);
            }
        }
    }
    
    // Uses the vehTripId to determine if an address record exist containing that id
    private Address getExistingVehicleAddress(String vehTripId) {
        Address address = null;
        
        Cursor cursor = getContentResolver().query(DelphiObuContent.VehicleAddressContent.CONTENT_URI, DelphiObuContent.VehicleAddressContent.CONTENT_PROJECTION, "vehicleId = ?",
                new String[] { vehTripId }, null);
        if (cursor != null) {
            try {
                // Only the first matching row is read. A null cursor or no match returns null, and
                // the cursor is closed in finally even if mapping throws.
                if (cursor.moveToFirst()) {
                    address = DelphiObuContent.VehicleAddressContent.getVehicleAddress(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        
        return address;
    }
    
    // this function returns a vehicle location if it exist by searching the database by vehTripId is a vehicle id
    private VehicleLocation checkForExistingVehicleLocationRecord(String vehTripId) {
        VehicleLocation vehicleLocation = null;
        // Check to see if we already have a record
        Cursor existingLocationRecordCursor = getContentResolver().query(DelphiObuContent.VehicleLocationContent.CONTENT_URI, DelphiObuContent.VehicleLocationContent.CONTENT_PROJECTION,
                "vehicleId = ?", new String[] { vehTripId }, null);
        if (existingLocationRecordCursor != null) {
            try {
                if (existingLocationRecordCursor.moveToFirst()) {
                    // The caller uses only whether this is null, to choose between update and
                    // insert.
                    vehicleLocation = DelphiObuContent.VehicleLocationContent.getVehicleLocation(existingLocationRecordCursor);
                }
            } finally {
                existingLocationRecordCursor.close();
            }
        }
        return vehicleLocation;
    }
}
