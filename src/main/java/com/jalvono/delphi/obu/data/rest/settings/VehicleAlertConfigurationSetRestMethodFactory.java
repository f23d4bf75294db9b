/*
 * Assisted-inject factory for VehicleAlertConfigurationSetRestMethod; Guice matches userId,
 * vehicleId and vehicleAlertConfiguration to the constructor by @Assisted name, and the
 * configuration also supplies the id appended to the URI.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;

public interface VehicleAlertConfigurationSetRestMethodFactory {

	VehicleAlertConfigurationSetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId, @Assisted("vehicleAlertConfiguration") VehicleAlertConfiguration vehicleAlertConfiguration);

}
