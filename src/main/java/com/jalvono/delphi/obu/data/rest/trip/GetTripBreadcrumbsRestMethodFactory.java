/*
 * Guice assisted-inject factory whose labels "user_id" and "trip_start_end_info" must match the
 * constructor's labels, not its parameter names.
 */
package com.jalvono.delphi.obu.data.rest.trip;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

public interface GetTripBreadcrumbsRestMethodFactory {

    GetTripBreadcrumbsRestMethod create(@Assisted("user_id") long userId, @Assisted("trip_start_end_info") TripStartEndTime trip_info);
}
