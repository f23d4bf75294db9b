package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;

/**
 * Use gson to convert Between a json String and a {@linkplain OutlineCoordinates}. <br>
 * <br>
 * Only one side of the conversion is required, json or OutlineCoordinates. <br>
 * Construct with the json for json-to-OutlineCoordinates or with the OutlineCoordinates
 * for OutlineCoordinates-to-json.
 *
 */
public class OutlineCoordinatesJsonConverter {

    /**
     * Registers only the outline adapter, which is enough because this converter handles nothing
     * but OutlineCoordinates.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(OutlineCoordinates.class, new OutlineCoordinatesAdapter()).create();

    private OutlineCoordinates outlineCoordinates;
    private String json;

    public OutlineCoordinatesJsonConverter(OutlineCoordinates outlineCoordinates) {
        this.outlineCoordinates = outlineCoordinates;
    }

    public OutlineCoordinatesJsonConverter(String json) {
        this.json = json;
    }

    public String toJson() {
        // Only works when the OutlineCoordinates constructor was used.
        if (outlineCoordinates == null) {
            throw new IllegalStateException("Cannot convert to json; please provide missing OutlineCoordinates.");
        }

        return gson.toJson(outlineCoordinates, OutlineCoordinates.class);
    }

    public OutlineCoordinates toOutlineCoordinates() {
        // Only works when the String constructor was used. Malformed JSON makes Gson throw
        // JsonSyntaxException.
        if (json == null) {
            throw new IllegalStateException("Cannot convert to OutlineCoordinates; please provide missing json.");
        }

        OutlineCoordinates geofencePropertyOutline = gson.fromJson(json, OutlineCoordinates.class);

        return geofencePropertyOutline;
    }

}
