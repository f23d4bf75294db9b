/*
 * Assisted-injection factory that creates the vehicle-alert clear method from a user id, a vehicle
 * id and the VehicleAlerts object to send as the body.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

public interface VehicleAlertsClearRestMethodFactory {

    VehicleAlertsClearRestMethod create(@Assisted("userId")String userId, @Assisted("vehicleId")String vehicleId, @Assisted("vehicleAlerts")VehicleAlerts vehicleAlerts);

}
