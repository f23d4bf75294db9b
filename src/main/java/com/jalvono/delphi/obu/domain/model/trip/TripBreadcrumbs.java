/*
 * Gson target for a response whose "locations" array becomes the list of VehicleLocation points
 * along a trip. It is typed as a Resource.
 */
package com.jalvono.delphi.obu.domain.model.trip;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

import java.util.List;

public class TripBreadcrumbs implements Resource {
	@SerializedName("locations")
    public List<VehicleLocation> locations;
}
