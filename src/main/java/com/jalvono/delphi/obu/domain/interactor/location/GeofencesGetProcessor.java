/*
 * Pulls every geofence of one vehicle from the server and stores the returned collection locally
 * in a single save call. It depends on the concrete GeofencesDbWriterImpl, and instances can also
 * be obtained through GeofencesGetProcessorProvider. Callers receive only the status code and
 * message, and the geofences themselves are read from the local store.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.GeofencesDbWriterImpl;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofencesGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.Geofences;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Processor for getting all geofences of a vehicle.
 */
public class GeofencesGetProcessor implements Processor {

    private GeofencesGetRestMethodFactory geofencesGetRestMethodFactory;
    private GeofencesDbWriterImpl geofencesDBWriter;

    @Inject
    public GeofencesGetProcessor(final GeofencesGetRestMethodFactory geofencesGetRestMethodFactory,
                                 final GeofencesDbWriterImpl geofencesDBWriter) {
        this.geofencesGetRestMethodFactory = geofencesGetRestMethodFactory;
        this.geofencesDBWriter = geofencesDBWriter;
    }

    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {

        final String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        final String vehicleId = extras.getString("com.jalvono.delphi.obu.extra.vehicleId");

        final RestMethod<Geofences> geofencesGetRestMethod = this.geofencesGetRestMethodFactory.create(userId, vehicleId);
        final RestMethodResult<Geofences> getGeofencesResult = geofencesGetRestMethod.execute();

        final Geofences geofences = getGeofencesResult.getResource();
        // With no resource, nothing is written, so the cached set stays as it was. The whole
        // Geofences object, not each item, is handed to the writer, with true as the third
        // argument.
        if (geofences != null) {
            this.geofencesDBWriter.save(vehicleId, geofences, true);
        }

        return callback.send(getGeofencesResult.getStatusCode(), getGeofencesResult.getStatusMsg(), null);
    }
}
