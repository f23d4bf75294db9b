package com.jalvono.delphi.obu.data.rest.location.livetracking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.util.Date;

/**
 * Creates Gson instances for LatestVehicleLocation responses.
 */
public class LiveTrackingVehicleLocationGsonBuilder {

    /**
     * Builds Gson instance configured for parsing LatestVehicleLocation resources
     *
     * @return a new Gson instance
     */
    public static Gson build() {
        // Only Date gets a custom deserializer; every other type uses Gson defaults. A new Gson is
        // built on every call.
        JsonDeserializer<Date> deser = JsonUtil.getUnixEpochDateJsonDeserializer();

        return new GsonBuilder()
                .registerTypeAdapter(Date.class, deser)
                .create();
    }

}
