/*
 * Downloads one geofence, identified by user, vehicle and geofence id, and caches it in the local
 * geofence store. Nothing is placed in the returned bundle. Callers get only the status code and
 * message through the callback, so the geofence itself must be read back from the local store.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Processor for getting individual geofences.
 */
public class GeofenceGetProcessor implements Processor {

    private GeofenceGetRestMethodFactory geofenceGetRestMethodFactory;
    private GeofenceDbWriter geofenceDbWriter;

    @Inject
    public GeofenceGetProcessor(final GeofenceGetRestMethodFactory geofenceGetRestMethodFactory, final GeofenceDbWriter geofenceDbWriter) {
        this.geofenceGetRestMethodFactory = geofenceGetRestMethodFactory;
        this.geofenceDbWriter = geofenceDbWriter;
    }

    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {

        final String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        final String vehicleId = extras.getString("com.jalvono.delphi.obu.extra.vehicleId");
        final String geofenceId = extras.getString("com.jalvono.delphi.obu.extra.geofenceId");

        final RestMethod<Geofence> geofenceGetRestMethod = this.geofenceGetRestMethodFactory.create(userId, vehicleId, geofenceId);
        final RestMethodResult<Geofence> getGeofenceResult = geofenceGetRestMethod.execute();

        final Geofence geofence = getGeofenceResult.getResource();
        // When the result has no resource, no write happens and any earlier local copy stays as it
        // was. The status code still reaches the callback.
        if (geofence != null) {
            // Passes true as the third argument, as the update processor does, whereas the add
            // processor passes false.
            this.geofenceDbWriter.save(vehicleId, geofence, true);
        }

        return callback.send(getGeofenceResult.getStatusCode(), getGeofenceResult.getStatusMsg(), null);
    }
}
