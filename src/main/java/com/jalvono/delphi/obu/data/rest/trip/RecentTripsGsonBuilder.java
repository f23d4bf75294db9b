/*
 * Builds a fresh Gson on each call and registers JsonUtil's unix-epoch deserializer for
 * java.util.Date; both recent-trips methods parse through it.
 */
package com.jalvono.delphi.obu.data.rest.trip;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.util.Date;

public class RecentTripsGsonBuilder {

    public static Gson build() {

        JsonDeserializer<Date> deser = JsonUtil.getUnixEpochDateJsonDeserializer();

        return new GsonBuilder()
                .registerTypeAdapter(Date.class, deser)
                .create();
    }
}
