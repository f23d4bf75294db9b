/*
 * Creates a GeofenceUpdateRestMethod per call. The geofence goes under the key "geofenceParcel"
 * and each id under its own key, and these keys must match the constructor's.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

public interface GeofenceUpdateRestMethodFactory {

    GeofenceUpdateRestMethod create(@Assisted("vehicleId")
    String vehicleId, @Assisted("userId")
    String userId, @Assisted("geofenceId")
    String geofenceId, @Assisted("geofenceParcel")
    Geofence geofenceParcel);
}
