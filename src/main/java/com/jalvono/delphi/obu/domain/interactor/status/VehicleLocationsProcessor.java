/*
 * Fetches locations for a user's vehicles over REST and, only on an HTTP 200 response, writes them
 * to the database keyed by vehicle id. The user id and the vehicle id list come from the request
 * bundle. The REST status code and message are passed to the callback either way, with no extra
 * data, and the callback's bundle is returned.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.VehicleLocationsRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleLocationsProcessor implements Processor {
    private VehicleLocationDBWriter vehicleLocationDBWriter;
    private VehicleLocationsRestMethodFactory vehicleLocationsRestMethodFactory;

    @Inject
    public VehicleLocationsProcessor(VehicleLocationsRestMethodFactory vehicleLocationsRestMethodFactory, VehicleLocationDBWriter vehicleLocationDBWriter) {
        this.vehicleLocationDBWriter = vehicleLocationDBWriter;
        this.vehicleLocationsRestMethodFactory = vehicleLocationsRestMethodFactory;
    }

    @Override
    public Bundle process(Bundle request, RequestProcessorCallback callback) {

        long userId = request.getLong("com.jalvono.delphi.obu.extra.userId");
        List<String> vehicleIds = request.getStringArrayList("com.jalvono.delphi.obu.extra.vehicleIds");

        RestMethod vehicleLocaitonsRestMethod = vehicleLocationsRestMethodFactory.create(userId, vehicleIds);
        RestMethodResult restResult = vehicleLocaitonsRestMethod.execute();

        // Any status other than 200 skips the database write, but that status and its message
        // still reach the callback below.
        if (restResult.getStatusCode() == 200) {
            VehicleLocations result = (VehicleLocations) restResult.getResource();
            // Keyed by vehicleId, so if the response lists the same vehicle twice, the later entry
            // in the list replaces the earlier one in the map.
            Map<Long, VehicleLocation> vehicleLocationsToSave = new HashMap<Long, VehicleLocation>();
            for (VehicleLocation location : result.vehicleLocations) {
                vehicleLocationsToSave.put(location.vehicleId, location);
            }
            vehicleLocationDBWriter.save(vehicleLocationsToSave, false);
        }

        // The null third argument means callers get only the status code and message; the saved
        // locations are read from the database, not from this result.
        return callback.send(restResult.getStatusCode(), restResult.getStatusMsg(), null);
    }

}
