/*
 * Assisted-inject factory for VehicleIdentificationSetRestMethod; the userId and
 * vehicleIdentification arguments reach the constructor by their @Assisted names.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

public interface VehicleIdentificationSetRestMethodFactory {

	VehicleIdentificationSetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleIdentification") VehicleIdentification vehicleIdentification);

}
