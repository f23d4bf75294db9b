/*
 * Sends an edited geofence to the server. If the server answers with the stored geofence, the
 * local copy is overwritten with that answer. The ids and the geofence parcel come from extras,
 * and only the status code and message go back through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceUpdateRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Processor for geofence updating.
 */
public class GeofenceUpdateProcessor implements Processor {

    private final GeofenceUpdateRestMethodFactory factory;
    private final GeofenceDbWriter              geofenceDbWriter;

    @Inject
    public GeofenceUpdateProcessor(final GeofenceUpdateRestMethodFactory factory,
                                   final GeofenceDbWriter geofenceDbWriter) {
        this.factory = factory;
        this.geofenceDbWriter = geofenceDbWriter;
    }

    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {
        final String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        final String vehicleId = extras.getString("com.jalvono.delphi.obu.extra.vehicleId");
        final String geofenceId = extras.getString("com.jalvono.delphi.obu.extra.geofenceId");
        // The parcel is cast to Geofence. If the key is absent the value is null and is passed on
        // to the factory as is.
        final Geofence geofence = (Geofence) extras.getParcelable("com.jalvono.delphi.obu.extra.geofenceParcel");

        // Arguments go in as vehicleId, userId, geofenceId, geofence. The other geofence factories
        // in this package are called with userId first, so follow this factory's own parameter
        // order when editing.
        final RestMethod<Geofence> geofenceUpdateRestMethod = this.factory.create(vehicleId, userId, geofenceId, geofence);
        final RestMethodResult<Geofence> postGeofenceResult = geofenceUpdateRestMethod.execute();

        final Geofence storedGeofence = postGeofenceResult.getResource();
        if (storedGeofence != null) {
            // update locally
            this.geofenceDbWriter.save(vehicleId, storedGeofence, true);
        }

        return callback.send(postGeofenceResult.getStatusCode(), postGeofenceResult.getStatusMsg(), null);

    }
}
