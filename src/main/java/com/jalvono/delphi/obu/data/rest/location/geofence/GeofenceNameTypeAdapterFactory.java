package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;

import java.io.IOException;

/**
 * Trims the geoFenceName of every Geofence read, the same way the app trims a name before it
 * saves a geofence, so names from the server match names entered here. Writing is left to Gson.
 * Types other than Geofence get no adapter from this factory. T is not used: the factory picks
 * Geofence itself.
 */
public class GeofenceNameTypeAdapterFactory<T> implements TypeAdapterFactory {

    @Override
    public <X> TypeAdapter<X> create(Gson gson, TypeToken<X> type) {
        if (type.getRawType() != Geofence.class) {
            return null;
        }
        final TypeAdapter<X> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<X>() {
            @Override
            public void write(JsonWriter out, X value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public X read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                if (tree.isJsonObject()) {
                    JsonObject geofence = tree.getAsJsonObject();
                    JsonElement name = geofence.get("geoFenceName");
                    if (name != null && name.isJsonPrimitive()) {
                        geofence.addProperty("geoFenceName", name.getAsString().trim());
                    }
                }
                return delegate.fromJsonTree(tree);
            }
        };
    }
}
