/*
 * Deletes one geofence on the server and mirrors the deletion in the local store only when the
 * call succeeds. The user, vehicle and geofence ids come from extras as strings. The status code
 * and message go to the callback with no data.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceDeleteRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofences;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Processor for deleting a geofence.
 */
public class GeofenceDeleteProcessor implements Processor {

    private final GeofenceDeleteRestMethodFactory factory;
    private final GeofenceDbWriter dbWriter;

    @Inject
    GeofenceDeleteProcessor(final GeofenceDeleteRestMethodFactory factory, final GeofenceDbWriter dbWriter) {
        this.factory = factory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {
        final String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        final String vehicleId = extras.getString("com.jalvono.delphi.obu.extra.vehicleId");
        final String geofenceId = extras.getString("com.jalvono.delphi.obu.extra.geofenceId");

        RestMethod<Geofences> deleteGeofenceRestMethod = this.factory.create(userId, vehicleId, geofenceId);
        RestMethodResult<Geofences> deleteGeofenceResult = deleteGeofenceRestMethod.execute();

        // Only an exact 200 removes the local row. Any other code, including another 2xx such as
        // 204, leaves the local geofence in place while the callback still reports that code. The
        // Geofences body of the response is never read.
        if (deleteGeofenceResult.getStatusCode() == 200) {
            // update storage
            this.dbWriter.delete(vehicleId, geofenceId);
        }

        return callback.send(deleteGeofenceResult.getStatusCode(), deleteGeofenceResult.getStatusMsg(), null);
    }
}
