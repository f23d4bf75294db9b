/*
 * Builds a GeofenceGetRestMethod for one user, vehicle and geofence id, matched to the constructor
 * by @Assisted keys.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;

public interface GeofenceGetRestMethodFactory {

    GeofenceGetRestMethod create(@Assisted("userId")
    String userId, @Assisted("vehicleId")
    String vehicleId, @Assisted("geofenceId")
    String geofenceId);
}
