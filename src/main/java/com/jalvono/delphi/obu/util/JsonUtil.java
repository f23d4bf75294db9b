package com.jalvono.delphi.obu.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson date converters for the backend's date encodings, and the argument of the pages'
 * nativeRequest function.
 */
public class JsonUtil {

    /**
     * Matches "/Date(1234567890000)/" and "/Date(1234567890000+0100)/". The milliseconds are UTC;
     * the offset is not needed to build the Date.
     */
    private static final Pattern ASP_NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    /**
     * Reads a number of milliseconds since the epoch.
     */
    public static JsonDeserializer<Date> getUnixEpochDateJsonDeserializer() {
        return new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                return new Date(json.getAsLong());
            }
        };
    }

    /**
     * Writes milliseconds since the epoch.
     */
    public static JsonSerializer<Date> getUnixEpochDateJsonSerializer() {
        return new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(src.getTime());
            }
        };
    }

    /**
     * Reads ISO-8601 text such as "2015-06-01T12:30:00Z" or "2015-06-01T12:30:00.000+02:00". Text
     * without a zone is read in the device's time zone.
     */
    public static JsonDeserializer<Date> getISO8601JsonDeserializer() {
        return new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                return ISODateTimeFormat.dateTimeParser().parseDateTime(json.getAsString()).toDate();
            }
        };
    }

    /**
     * Reads the ASP.NET (WCF) form "/Date(1234567890000+0000)/".
     */
    public static JsonDeserializer<Date> getAspNetDateJsonDeserializer() {
        return new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                Matcher matcher = ASP_NET_DATE.matcher(json.getAsString());
                if (!matcher.matches()) {
                    throw new JsonParseException("Not an ASP.NET date: " + json);
                }
                return new Date(Long.parseLong(matcher.group(1)));
            }
        };
    }

    public static Gson getGsonWithUnixEpochDeserializer() {
        return new GsonBuilder().registerTypeAdapter(Date.class, getUnixEpochDateJsonDeserializer()).create();
    }

    /**
     * Builds the argument of the pages' javascript nativeRequest(request):
     * {"method": method, "data": data}. The data is JSON text and goes in as it is; null or empty
     * data gives "data": null.
     */
    public static String wrapNativeRequest(String method, String data) {
        return "{\"method\":" + new Gson().toJson(method) + ",\"data\":" + (TextUtils.isEmpty(data) ? "null" : data) + "}";
    }
}
