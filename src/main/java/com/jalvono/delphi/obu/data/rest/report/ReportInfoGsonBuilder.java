/*
 * Creates the Gson instances for ReportInfo traffic. Both share the adapters for Date and
 * ReportFrequencyCode, and the request variant also skips fields that lack @Expose.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvono.delphi.obu.domain.model.report.ReportFrequencyCode;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.util.Date;

public class ReportInfoGsonBuilder {
    public static Gson buildRequest() {
        return getBaseBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    public static Gson buildResponse() {
        return getBaseBuilder()
                .create();
    }

    private static GsonBuilder getBaseBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, JsonUtil.getUnixEpochDateJsonSerializer())
                .registerTypeAdapter(Date.class, JsonUtil.getUnixEpochDateJsonDeserializer())
                .registerTypeAdapter(ReportFrequencyCode.class, new ReportFrequencyCodeAdapter());
    }
}
