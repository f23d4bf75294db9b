/*
 * Stores a trip's breadcrumb locations, tagging each row with the trip's vehicle id, start time
 * and end time. save can first delete the rows already stored for that trip. It then converts the
 * list into one row per location and applies the delete and inserts as a single batch.
 */
package com.jalvono.delphi.obu.data.db.trip;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import java.util.List;

/**
 * {@link TripBreadcrumbsDbWriter} implementation that writes the records in a single batch of content provider operations.
 */
public class TripBreadcrumbsDbWriterImpl extends AbstractDBWriter implements TripBreadcrumbsDbWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.TripBreadcrumbLocation.CONTENT_URI;
    
    @Inject
    TripBreadcrumbsDbWriterImpl(ContentResolver cr) {
        super(cr);
    }
    
    @Override
    public void save(TripStartEndTime tripStartEndTime, List<VehicleLocation> locations, boolean deleteExisting) {
        // Remove existing breadcrumbs of this trip
        if (deleteExisting) {
            // The delete uses a URI built from the vehicle id and both trip times, with no
            // selection, so it targets this trip's breadcrumbs rather than the vehicle's whole
            // history.
            Uri contentUri = DelphiObuContent.TripBreadcrumbLocation.buildStartEndTimeUri(tripStartEndTime.vehicleId, tripStartEndTime.startTime, tripStartEndTime.endTime);
            newDeleteOperation(contentUri, null, null);
        }
        ContentValues[] valueses = convertToContentValues(tripStartEndTime, locations);
        newInsertOperations(CONTENT_URI, valueses);
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }
    
    private ContentValues[] convertToContentValues(TripStartEndTime tripStartEndTime, List<VehicleLocation> locations) {
        long vehicleId = tripStartEndTime.vehicleId;
        long tripStartTime = tripStartEndTime.startTime;
        long tripEndTime = tripStartEndTime.endTime;
        
        // Rows keep the list's order, so two locations give a two-entry array. The list and each
        // location's dateObserved must be non-null, because size() and getTime() are called on
        // them.
        ContentValues[] valueses = new ContentValues[locations.size()];
        int count = 0;
        for (VehicleLocation location : locations) {
            ContentValues values = new ContentValues();
            // These three keys are the values used to build the delete URI, so a later save with
            // deleteExisting finds these same rows.
            values.put("vehicle_id", vehicleId);
            values.put("trip_start_time", tripStartTime);
            values.put("trip_end_time", tripEndTime);
            values.put("date_observed", location.dateObserved.getTime());
            values.put("latitude", Double.valueOf(location.latitude));
            values.put("longitude", Double.valueOf(location.longitude));
            valueses[count++] = values;
        }
        
        return valueses;
    }
}
