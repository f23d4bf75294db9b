/*
 * Reads and writes Geofence.Type as its constant name in a JSON string, so a value written by
 * serialize reads back through valueOf to the same constant.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

import java.lang.reflect.Type;

public class GeofenceTypeAdapter implements JsonDeserializer<Geofence.Type>, JsonSerializer<Geofence.Type> {

    @Override
    public Geofence.Type deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Enum.valueOf matches names exactly, case included, and throws IllegalArgumentException
        // for any other text. getAsString also fails on a JSON object or array.
        return json != null ? Geofence.Type.valueOf(json.getAsString()) : null;
    }

    @Override
    public JsonElement serialize(Geofence.Type src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(src.name());
    }

}
