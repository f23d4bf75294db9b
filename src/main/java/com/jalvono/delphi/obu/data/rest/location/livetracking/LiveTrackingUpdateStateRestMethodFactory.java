/*
 * Guice assisted factory for state updates; userId, vehicleId and the state object reach the
 * constructor by their @Assisted names.
 */
package com.jalvono.delphi.obu.data.rest.location.livetracking;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

public interface LiveTrackingUpdateStateRestMethodFactory {

    public LiveTrackingUpdateStateRestMethod create(@Assisted("userId") int userId, @Assisted("vehicleId") int vehicleId, @Assisted("liveTrackingState") LiveTrackingState liveTrackingState);

}
