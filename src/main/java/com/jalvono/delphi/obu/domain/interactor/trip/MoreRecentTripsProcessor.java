/*
 * Fetches a further page of recent trips for one vehicle, starting from a target timestamp and
 * limited by a page size. Any returned trips are saved through the trip writer, and the caller's
 * deleteExisting flag is passed through to it. The status code, the status message and a
 * "newTripsAdded" flag are returned through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.trip;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.trip.GetMoreRecentTripsRestMethod;
import com.jalvono.delphi.obu.data.rest.trip.GetMoreRecentTripsRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.trip.RecentTrips;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class MoreRecentTripsProcessor implements Processor {

    private final GetMoreRecentTripsRestMethodFactory factory;
    private final RecentTripsDBWriter recentTripsDBWriter;

    @Inject
    MoreRecentTripsProcessor(GetMoreRecentTripsRestMethodFactory factory, RecentTripsDBWriter recentTripsDBWriter) {
        this.factory = factory;
        this.recentTripsDBWriter = recentTripsDBWriter;
    }

    @Override
    public Bundle process(Bundle request, RequestProcessorCallback callback) {
        long userId = request.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = request.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        // Bundle getters return 0 or false for missing keys, so an absent timestamp, pageSize or
        // deleteExisting is sent as 0 or false rather than causing an error.
        long targetTimestamp = request.getLong("com.jalvono.delphi.obu.extra.recentTrips.targetTimestamp");
        int pageSize = request.getInt("com.jalvono.delphi.obu.extra.recentTrips.pageSize");
        boolean deleteExisting = request.getBoolean("com.jalvono.delphi.obu.extra.recentTrips.deleteExisting");

        GetMoreRecentTripsRestMethod restMethod = factory.create(userId, vehicleId, targetTimestamp, pageSize);
        RestMethodResult<RecentTrips> result = restMethod.execute();

        // A null resource skips the save entirely. Otherwise the writer receives the returned list
        // together with the caller's deleteExisting choice.
        if (result.getResource() != null) {
            recentTripsDBWriter.save(vehicleId, result.getResource().list, deleteExisting);
        }

        Bundle returnBundle = new Bundle();
        // Example: a response with an empty list, or no resource at all, puts false under
        // "newTripsAdded"; one returned trip makes it true.
        returnBundle.putBoolean("newTripsAdded", tripsAdded(result.getResource()));

        return callback.send(result.getStatusCode(), result.getStatusMsg(), returnBundle);
    }

    /**
     * Assumes that a non-null RecentTrips has a non-null list; the isEmpty call would throw
     * otherwise.
     */
    private boolean tripsAdded(RecentTrips trips) {
        return (trips != null) && !trips.list.isEmpty();
    }
}
