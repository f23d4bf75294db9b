/*
 * Immutable latitude and longitude pair held as float, which Gson writes and reads under the keys
 * latitude and longitude.
 */
package com.jalvono.delphi.obu.domain.model.location;

import com.google.gson.annotations.SerializedName;

public class LatLngJsonObject {
    
    @SerializedName("latitude")    
    public final float latitude;
    @SerializedName("longitude")
    public final float longitude;
    
    public LatLngJsonObject(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
