/*
 * Converts a GeocoderResults collection into one ContentValues per result, using the address,
 * cityState, country, postalCode, latitude and longitude keys. The array is sized from size() and
 * filled in iteration order.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentValues;

import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;

public class GeocoderResultsMapper implements ObjectMapper {
    
    private GeocoderResults geocoderResults;

    
    public GeocoderResultsMapper(final GeocoderResults geocoderResults) {
        this.geocoderResults = geocoderResults;
    }

    public ContentValues[] toContentValuesArray() {
        // The array length must match the number of results iterated, or the index below would
        // overrun or leave null slots.
        ContentValues[] contentValuesArray = new ContentValues[geocoderResults.size()];

        int i = 0;
        for (GeocoderResult result : geocoderResults) {
            ContentValues values = new ContentValues();
            // The array holds a reference to values, so the puts that follow still land in this
            // slot.
            contentValuesArray[i++] = values;
            values.put("address", result.numberStreet);
            values.put("cityState", result.cityState);
            values.put("country", result.country);
            values.put("postalCode", result.postalCode);
            // Every result needs a non-null location, because its latitude and longitude are read
            // directly.
            values.put("latitude", result.location.latitude);
            values.put("longitude", result.location.longitude);
        }

        return contentValuesArray;
    }
}
