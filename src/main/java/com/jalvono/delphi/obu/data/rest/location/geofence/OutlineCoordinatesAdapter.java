/*
 * Converts between OutlineCoordinates, a collection of double LatLon points, and a JSON array of
 * LatLngJsonObject entries holding float coordinates. Deserializing has Gson read the array into
 * LatLngJsonObject items, then widens each pair to double. Serializing narrows each LatLon to
 * float and hands the list back to Gson, so a round trip keeps only float precision.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.jalvono.delphi.obu.domain.model.location.LatLngJsonObject;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OutlineCoordinatesAdapter implements JsonDeserializer<OutlineCoordinates>, JsonSerializer<OutlineCoordinates> {

    /**
     * The anonymous TypeToken subclass keeps the ArrayList<LatLngJsonObject> element type that
     * erasure would drop. It is built once and shared by both directions.
     */
    private static final Type listOfLatLngJsonObject = new TypeToken<ArrayList<LatLngJsonObject>>() {
    }.getType();

    @Override
    public OutlineCoordinates deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        List<LatLon> latlngList = null;
        // getAsJsonArray throws IllegalStateException if the outline is not a JSON array. An empty
        // array gives an empty OutlineCoordinates, not null.
        List<LatLngJsonObject> latLonJsonObjList = context.deserialize(json.getAsJsonArray(), listOfLatLngJsonObject);

        if (latLonJsonObjList != null) {
            latlngList = new ArrayList<LatLon>(latLonJsonObjList.size());
            for (LatLngJsonObject coord : latLonJsonObjList) {

                // Widen via the string form so the float's decimal value carries over unchanged
                Double lat = Double.valueOf(String.valueOf(coord.latitude));
                // For example, 0.1f widened directly gives 0.10000000149011612, while going
                // through "0.1" gives the double 0.1.
                Double lon = Double.valueOf(String.valueOf(coord.longitude));

                latlngList.add(new LatLon(lat, lon));
            }
        }

        if (latlngList == null) {
            return null;
        } else {
            OutlineCoordinates result = new OutlineCoordinates();
            result.addAll(latlngList);
            return result;
        }
    }

    @Override
    public JsonElement serialize(OutlineCoordinates src, Type typeOfSrc, JsonSerializationContext context) {
        List<LatLngJsonObject> latlngJsonObjList;
        if (src == null) {
            return null;
        } else {
            latlngJsonObjList = new ArrayList<LatLngJsonObject>();
            for (LatLon coord : src) {
                // Casting to float keeps about seven significant digits; near latitude 51,
                // neighbouring floats are about 0.0000038 apart.
                latlngJsonObjList.add(new LatLngJsonObject((float) coord.latitude, (float) coord.longitude));
            }
            return context.serialize(latlngJsonObjList, listOfLatLngJsonObject);
        }
    }

}
