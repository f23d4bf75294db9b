/*
 * Converts a ReportFrequencyCode to and from a JSON string holding the name of its
 * ReportFrequencyKey constant; ReportInfoGsonBuilder registers it for that type.
 */
package com.jalvono.delphi.obu.data.rest.report;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalvono.delphi.obu.domain.model.report.ReportFrequencyCode;
import com.jalvono.delphi.obu.domain.model.report.ReportFrequencyKey;

import java.lang.reflect.Type;

public class ReportFrequencyCodeAdapter implements JsonDeserializer<ReportFrequencyCode>, JsonSerializer<ReportFrequencyCode> {
    @Override
    public ReportFrequencyCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An empty string yields null instead of a code. Any other text must exactly match a
        // constant name, because valueOf is case-sensitive and throws IllegalArgumentException
        // otherwise.
        return (json != null && !TextUtils.isEmpty(json.getAsString())) ? new ReportFrequencyCode(ReportFrequencyKey.valueOf(json.getAsString())) : null;
    }

    @Override
    public JsonElement serialize(final ReportFrequencyCode src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(src.code.name());
    }
}
