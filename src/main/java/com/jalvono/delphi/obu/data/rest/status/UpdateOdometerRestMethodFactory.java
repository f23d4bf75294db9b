package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

/**
 * Assisted-inject factory that passes the caller's userId, vehicleId and odometer miles into
 * UpdateOdometerRestMethod.
 */
public interface UpdateOdometerRestMethodFactory {
    UpdateOdometerRestMethod create(@Assisted(value = "userId") final String userId,
                                    @Assisted(value = "vehicleId") final String vehicleId,
                                    @Assisted(value = "odometerMiles") final double odometerMiles);
}
