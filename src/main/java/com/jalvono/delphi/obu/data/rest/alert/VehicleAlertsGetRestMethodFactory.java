package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.assistedinject.Assisted;

public interface VehicleAlertsGetRestMethodFactory {
		
	VehicleAlertsGetRestMethod create(@Assisted("userId") long userId, @Assisted("vehicleId") long vehicleId);
}
