/*
 * Fetches the breadcrumb locations for one trip, identified by a parcelable start and end time
 * taken from the request. When the response carries a resource, the locations are saved against
 * that same trip time. The status code and message are returned through the callback, with no
 * extra data.
 */
package com.jalvono.delphi.obu.domain.interactor.trip;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.trip.TripBreadcrumbsDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.trip.GetTripBreadcrumbsRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.trip.TripBreadcrumbs;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class TripBreadcrumbsProcessor implements Processor {

    private final GetTripBreadcrumbsRestMethodFactory factory;
    private final TripBreadcrumbsDbWriter dbWriter;

    @Inject
    TripBreadcrumbsProcessor(GetTripBreadcrumbsRestMethodFactory factory, TripBreadcrumbsDbWriter dbWriter) {
        this.factory = factory;
        this.dbWriter = dbWriter;

    }

    @Override
    public Bundle process(Bundle params, RequestProcessorCallback callback) {
        long userId = params.getLong("com.jalvono.delphi.obu.extra.userId");
        // This one TripStartEndTime is used both as the REST query input and as the key passed to
        // the writer. getParcelable returns null if the extra is absent.
        TripStartEndTime tripTime = params.getParcelable("com.jalvono.delphi.obu.extra.recent_trip_start_end_info");

        RestMethod<TripBreadcrumbs> restMethod = factory.create(userId, tripTime);
        RestMethodResult<TripBreadcrumbs> result = restMethod.execute();

        // Saves only when a resource is present, passing the writer the same true flag that
        // RecentTripsProcessor passes; a null resource skips the database entirely.
        if (result.getResource() != null) {
            dbWriter.save(tripTime, result.getResource().locations, true);
        }

        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);

    }

}
