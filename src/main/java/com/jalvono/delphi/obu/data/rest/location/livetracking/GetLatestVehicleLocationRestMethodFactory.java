/*
 * Guice assisted factory building latest-location requests; @Assisted names, not parameter order,
 * bind both int arguments.
 */
package com.jalvono.delphi.obu.data.rest.location.livetracking;

import com.google.inject.assistedinject.Assisted;

public interface GetLatestVehicleLocationRestMethodFactory {

    public abstract LiveTrackingGetLatestLocationRestMethod create(@Assisted("userId") int userId, @Assisted("obuId") int obuId);

}
