/*
 * Saves a whole list of geofences for one vehicle by reusing the parent's row mapping and the
 * inherited batch helpers. With replace set, it first queues a delete of all that vehicle's
 * geofence rows. It then queues one insert per geofence and applies everything as a single batch.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.Geofences;

import java.util.Iterator;

public class GeofencesDbWriterImpl extends GeofenceDbWriterImpl implements GeofencesDbWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.GeofenceContent.CONTENT_URI;

    @Inject
    public GeofencesDbWriterImpl(ContentResolver resolver) {
        super(resolver);
    }

    public void save(String vehicleId, Geofences geofences, boolean replace) {
        // A null container or a null list returns before any operation is queued or applied.
        if (geofences == null || geofences.list == null) return;
        //delete existing
        if (replace) {
            String where = "vehicleID=?";
            String[] selectionArgs = new String[]{vehicleId};
            newDeleteOperation(CONTENT_URI, where, selectionArgs);
        }
        //insert
        int i = 0;
        // The array is sized to the list, so i fills each slot in iteration order. An empty list
        // gives a zero-length insert array.
        ContentValues[] cvs = new ContentValues[geofences.list.size()];
        Iterator<Geofence> iterator = geofences.list.iterator();
        while (iterator.hasNext()) {
            Geofence geofence = iterator.next();
            cvs[i++] = super.convertToContentValues(vehicleId, geofence);
        }
        newInsertOperations(CONTENT_URI, cvs);
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }
}
