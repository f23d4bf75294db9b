/*
 * Builds a GeofenceAddRestMethod per call. The @Assisted keys must equal the constructor's so the
 * two String arguments are not swapped.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

public interface GeofenceAddRestMethodFactory {

    GeofenceAddRestMethod create(@Assisted("userId")
    String userId, @Assisted("vehicleId")
    String vehicleId, @Assisted("geofence")
    Geofence geofence);
}
