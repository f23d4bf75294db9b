/*
 * Fetches the recent trips for a user's vehicle. When the response carries a resource, its trip
 * list is saved through the trip writer with the flag always set to true; MoreRecentTripsProcessor
 * takes that flag from the request instead. Only the status code and message are returned through
 * the callback, with no extra data.
 */
package com.jalvono.delphi.obu.domain.interactor.trip;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.trip.GetRecentTripsRestMethod;
import com.jalvono.delphi.obu.data.rest.trip.GetRecentTripsRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.trip.RecentTrips;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class RecentTripsProcessor implements Processor {

    private final GetRecentTripsRestMethodFactory factory;
    private final RecentTripsDBWriter recentTripsDBWriter;

    @Inject
    RecentTripsProcessor(GetRecentTripsRestMethodFactory factory, RecentTripsDBWriter recentTripsDBWriter) {
        this.factory = factory;
        this.recentTripsDBWriter = recentTripsDBWriter;
    }

    @Override
    public Bundle process(Bundle request, RequestProcessorCallback callback) {
        // Missing extras read as 0, so an absent user or vehicle id is passed to the factory as 0.
        long userId = request.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = request.getLong("com.jalvono.delphi.obu.extra.vehicleId");

        GetRecentTripsRestMethod restMethod = factory.create(userId, vehicleId);
        RestMethodResult<RecentTrips> result = restMethod.execute();

        // The writer is called only when a resource is present; a null resource leaves the stored
        // trips untouched.
        if (result.getResource() != null) {
            recentTripsDBWriter.save(vehicleId, result.getResource().list, true);
        }

        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

}
