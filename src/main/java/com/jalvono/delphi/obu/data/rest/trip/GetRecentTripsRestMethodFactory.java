/*
 * Guice assisted-inject factory whose labels "userId" and "vehicleId" must match the
 * constructor's.
 */
package com.jalvono.delphi.obu.data.rest.trip;

import com.google.inject.assistedinject.Assisted;

public interface GetRecentTripsRestMethodFactory {

    GetRecentTripsRestMethod create(@Assisted("userId") long userId, @Assisted("vehicleId") long vehicleId);
}
