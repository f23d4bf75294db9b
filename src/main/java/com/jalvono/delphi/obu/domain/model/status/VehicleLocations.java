/*
 * Wraps a list of vehicle locations as one REST resource.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class VehicleLocations implements Resource {

	public List<VehicleLocation> vehicleLocations;

}
