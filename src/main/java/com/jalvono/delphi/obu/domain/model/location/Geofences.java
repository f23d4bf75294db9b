/*
 * Gson wrapper whose geoFences JSON array is deserialized into a list of Geofence objects.
 */
package com.jalvono.delphi.obu.domain.model.location;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class Geofences implements Resource {

    @SerializedName("geoFences")
    public List<Geofence> list;
}
