/*
 * Builds a GeofencesGetRestMethod for one user and vehicle, pairing the two Strings by their
 * @Assisted keys.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.inject.assistedinject.Assisted;

public interface GeofencesGetRestMethodFactory {

    GeofencesGetRestMethod create(@Assisted("userId")
    String userId, @Assisted("vehicleId")
    String vehicleId);
}
