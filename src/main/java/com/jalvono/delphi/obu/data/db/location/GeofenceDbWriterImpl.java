/*
 * Stores single geofences at the geofence content URI by queuing operations through
 * AbstractDBWriter helpers and then applying them as one batch on the provider authority. save can
 * queue a delete of the matching geofence and vehicle row before queuing the insert, so the delete
 * comes first in the same batch. delete queues only the delete. convertToContentValues maps a
 * Geofence to column values and is reused by the subclass for bulk saves.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

public class GeofenceDbWriterImpl extends AbstractDBWriter implements GeofenceDbWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.GeofenceContent.CONTENT_URI;

    @Inject
    GeofenceDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void save(String vehicleId, Geofence geofence, boolean deleteExisting) {
        //delete existing
        if (deleteExisting) {
            String where = "geofenceID = ? AND vehicleID = ?";
            // Selection arguments must be strings, so the geofence id is converted with
            // String.valueOf and ordered to match the two placeholders.
            String[] selectionArgs = new String[]{String.valueOf(geofence.geofenceId), vehicleId};
            newDeleteOperation(CONTENT_URI, where, selectionArgs);
        }
        //insert
        ContentValues cv = convertToContentValues(vehicleId, geofence);
        newInsertOperation(DelphiObuContent.GeofenceContent.CONTENT_URI, cv);
        // Applying after queuing makes the optional delete and the insert part of one batch call.
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }

    @Override
    public void delete(String vehicleId, String geofenceId) {
        String where = "geofenceID = ? AND vehicleID = ?";
        String[] selectionArgs = new String[]{geofenceId, vehicleId};
        newDeleteOperation(CONTENT_URI, where, selectionArgs);
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }

    /**
     * The type is stored by enum name and the outline as JSON text from
     * OutlineCoordinatesJsonConverter. A null type throws NullPointerException on name().
     */
    protected ContentValues convertToContentValues(String vehicleId, Geofence geofence) {
        ContentValues cv = new ContentValues();
        cv.put("geofenceID", geofence.geofenceId);
        cv.put("vehicleID", vehicleId);
        cv.put("enabled", geofence.enabled);
        cv.put("name", geofence.name);
        cv.put("geofenceTypeEnum", geofence.type.name());
        cv.put("radius_meters", geofence.radiusMeters);
        cv.put("coordinates_outline",
                new OutlineCoordinatesJsonConverter(geofence.outline).toJson());
        return cv;
    }
}
