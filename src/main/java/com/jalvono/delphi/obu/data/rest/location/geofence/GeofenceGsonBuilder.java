/*
 * Assembles the Gson used by the geofence add, get, list, update and delete methods.
 * OutlineCoordinates go through OutlineCoordinatesAdapter and Geofence.Type through
 * GeofenceTypeAdapter, plus a registered name adapter factory. Each call returns a new instance.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;

public class GeofenceGsonBuilder {

    public static Gson build() {

        return new GsonBuilder().registerTypeAdapter(OutlineCoordinates.class, new OutlineCoordinatesAdapter()).registerTypeAdapter(Geofence.Type.class, new GeofenceTypeAdapter())
                .registerTypeAdapterFactory(new GeofenceNameTypeAdapterFactory<>()).create();

    }
}
