/*
 * Builds a fresh Gson on each call whose Date fields go through JsonUtil's unix-epoch
 * deserializer; GetTripBreadcrumbsRestMethod parses its replies with it.
 */
package com.jalvono.delphi.obu.data.rest.trip;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.util.Date;

public class TripBreadcrumbsGsonBuilder {
    public static Gson build() {
        
        JsonDeserializer<Date> deser = JsonUtil.getUnixEpochDateJsonDeserializer();
        
        return new GsonBuilder()
            .registerTypeAdapter(Date.class, deser)
            .create();
   }
}
