/*
 * Assisted-inject factory that creates VehicleHealthReportGetRestMethod from three string ids,
 * told apart by their names.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.assistedinject.Assisted;

public interface VehicleHealthReportGetRestMethodFactory {

	VehicleHealthReportGetRestMethod create(
			@Assisted("userId") String userId,
			@Assisted("vehicleId") String vehicleId, 
			@Assisted("healthReportId") String healthReportId);

}
