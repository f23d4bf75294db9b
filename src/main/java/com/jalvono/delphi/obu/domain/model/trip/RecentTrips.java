/*
 * Gson target for a response whose "ignitionCycles" array becomes a list of RecentTrip entries. It
 * is typed as a Resource.
 */
package com.jalvono.delphi.obu.domain.model.trip;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;

import java.util.List;

public class RecentTrips implements Resource {
	@SerializedName("ignitionCycles")
    public List<RecentTrip> list;
}
