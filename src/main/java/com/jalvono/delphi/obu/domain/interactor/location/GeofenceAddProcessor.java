/*
 * Posts a new geofence for a user's vehicle to the server. If the server returns the stored
 * geofence, that returned copy is written to the local geofence store. The extras supply the user
 * id, the vehicle id and the geofence parcel. The callback receives the server's status code and
 * message, with no data bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceAddRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Processor for adding geofences.
 */
public class GeofenceAddProcessor implements Processor {

    private final GeofenceDbWriter dbWriter;
    private final GeofenceAddRestMethodFactory factory;

    @Inject
    GeofenceAddProcessor(final GeofenceDbWriter dbWriter, final GeofenceAddRestMethodFactory factory) {
        this.dbWriter = dbWriter;
        this.factory = factory;
    }

    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {
        final String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        final String vehicleId = extras.getString("com.jalvono.delphi.obu.extra.vehicleId");
        // Missing keys read as null from the Bundle and are handed to the factory unchanged.
        final Geofence geofence = (Geofence) extras.getParcelable("com.jalvono.delphi.obu.extra.geofenceParcel");

        final RestMethod<Geofence> geofenceAddRestMethod = this.factory.create(userId, vehicleId, geofence);
        final RestMethodResult<Geofence> postGeofenceResult = geofenceAddRestMethod.execute();

        final Geofence storedGeofence = postGeofenceResult.getResource();
        if (storedGeofence != null) {
            // add locally
            this.dbWriter.save(vehicleId, storedGeofence, false);
        }

        return callback.send(postGeofenceResult.getStatusCode(), postGeofenceResult.getStatusMsg(), null);

    }
}
