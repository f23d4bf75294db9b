/*
 * Wraps the vehicleAlerts JSON array of VehicleAlert objects in a final list field.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class VehicleAlerts implements Resource {

	@SerializedName("vehicleAlerts")
	public final List<VehicleAlert> list;

	public VehicleAlerts(List<VehicleAlert> list) {
		// Stores the caller's list itself, so later changes to that list show here.
		this.list = list;
	}
}
