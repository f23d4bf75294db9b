/*
 * Guice assisted factory for state reads, binding both int ids by @Assisted name.
 */
package com.jalvono.delphi.obu.data.rest.location.livetracking;

import com.google.inject.assistedinject.Assisted;

public interface LiveTrackingGetStateRestMethodFactory {

    public LiveTrackingGetStateRestMethod create(@Assisted("userId") int userId, @Assisted("vehicleId") int vehicleId);

}
