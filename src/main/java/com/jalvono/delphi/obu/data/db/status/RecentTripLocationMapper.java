/*
 * Turns each row of a recent-trip location cursor into a RecentTripLocationFormatted. The address
 * fields, locationType, addressLocale and the coordinates are read by column name, and the context
 * is passed through for formatting. A null or empty cursor gives an empty list. The cursor is left
 * open and positioned after the last row.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.Context;
import android.database.Cursor;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripLocationFormatted;

import java.util.ArrayList;
import java.util.List;

public class RecentTripLocationMapper implements DelphiObuContent.RecentTripVehicleLocationColumns {

    public static List<RecentTripLocationFormatted> getRecentTripLocationsFromCursor(Cursor cursor,
                                                                                     Context context) {
        List<RecentTripLocationFormatted> recentTripLocations = new ArrayList<>();

        // moveToFirst returns false for an empty cursor, which skips the loop and returns an empty
        // list.
        if (cursor != null && cursor.moveToFirst()) {
           
            while (!cursor.isAfterLast()) {
               
                // Column indexes are looked up by name on every row, not cached once before the
                // loop.
                final String addressNumberStreet = cursor.getString(
                    cursor.getColumnIndex("addressNumberStreet"));
                final String addressCityState = cursor.getString(
                    cursor.getColumnIndex("addressCityState"));
                final String addressCountry = cursor.getString(cursor.getColumnIndex("addressCountry"));
                final String locationType = cursor.getString(cursor.getColumnIndex("locationType"));
                final String addressLocale = cursor.getString(cursor.getColumnIndex("addressLocale"));
                
                // getDouble returns 0 for a NULL coordinate column, because no isNull check is
                // made here.
                final double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                final double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                final RecentTripLocationFormatted tripLocation = new RecentTripLocationFormatted(context,
                        addressLocale, locationType, addressNumberStreet, addressCityState, addressCountry,
                        latitude, longitude);
                recentTripLocations.add(tripLocation);
                // Advancing is what ends the loop, because isAfterLast becomes true only after the
                // last row.
                cursor.moveToNext();

            }
        }
        return recentTripLocations;
    }
}
