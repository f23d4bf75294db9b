/*
 * Assisted-inject factory that builds VehicleAlertConfigurationGetRestMethod from a userId and a
 * vehicleId.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

public interface VehicleAlertConfigurationGetRestMethodFactory {

	VehicleAlertConfigurationGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId);

}
