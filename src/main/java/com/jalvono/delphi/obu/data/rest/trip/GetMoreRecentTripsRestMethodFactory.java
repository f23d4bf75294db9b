/*
 * Guice assisted-inject factory whose labels must match the constructor exactly; three parameters
 * share the type long, so only the labels tell them apart.
 */
package com.jalvono.delphi.obu.data.rest.trip;

import com.google.inject.assistedinject.Assisted;

public interface GetMoreRecentTripsRestMethodFactory {
    GetMoreRecentTripsRestMethod create(@Assisted("userId") long userId,
                                        @Assisted("vehicleId") long vehicleId,
                                        @Assisted("targetTimestamp") long targetTimestamp,
                                        @Assisted("pageSize") int pageSize);
}
