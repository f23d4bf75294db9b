/*
 * Wraps a versioned list of vehicle alert configurations; Gson reads the list from the JSON key
 * vehicleAlertConfigurations, and the constructor stores it as passed, without a copy.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class VehicleAlertConfigurations implements Resource  {

	public final int version;
	
	@SerializedName("vehicleAlertConfigurations")
	public final List<VehicleAlertConfiguration> vehicleAlertConfigurationList;
	
	public VehicleAlertConfigurations(int version, List<VehicleAlertConfiguration> vehicleAlertConfigurationList) {
		this.version = version;
		this.vehicleAlertConfigurationList = vehicleAlertConfigurationList;
	}

}
