/*
 * Creates a new Gson on each call that reads every java.util.Date field through
 * JsonUtil.getUnixEpochDateJsonDeserializer; all other types use Gson's defaults.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.util.Date;

public class VehicleSnapshotGsonBuilder {
    public static Gson build() {
        JsonDeserializer<Date> deser = JsonUtil.getUnixEpochDateJsonDeserializer();
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, deser)
                .create();
    }
}
