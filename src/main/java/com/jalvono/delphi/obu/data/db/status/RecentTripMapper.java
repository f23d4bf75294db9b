/*
 * Builds RecentTripFormatted objects, either from cursor rows of the recent trip table or from
 * RecentTrip models. Every one is formatted with the timeFormat given to the constructor, together
 * with the caller's context and measurement system. Start and end locations are always passed as
 * empty strings. Nullable distance, dates and idle time are kept as null instead of being
 * defaulted. The vehicleId and recentTrip fields are set in the constructor and not read by any
 * method shown.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.Context;
import android.database.Cursor;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentTripMapper implements DelphiObuContent.RecentTripColumns {

    /**
     * Shared by all three mapping methods, so one mapper yields trips with a single time format.
     */
    private String timeFormat;
    private RecentTrip recentTrip;
    private String vehicleId;

    public RecentTripMapper(String timeFormat) {
        vehicleId = "-1";
        recentTrip = null;
        this.timeFormat = timeFormat;
    }

    public List<RecentTripFormatted> getRecentTripsFromCursor(Context context,
                                                              MeasurementSystemType measurementSystemType, Cursor cursor) {
        List<RecentTripFormatted> trips = new ArrayList<>();
        // A null or empty cursor returns an empty list. The cursor is not closed here.
        if (cursor != null && cursor.moveToFirst()) {
            // Indexes are resolved once, because every row has the same columns.
            int idColIndex = cursor.getColumnIndex("ignitionCycleId");
            int distanceColIndex = cursor.getColumnIndex("distance");
            int startDateColIndex = cursor.getColumnIndex("startDate");
            int endDateColIndex = cursor.getColumnIndex("endDate");
            int idleTimeIndex = cursor.getColumnIndex("idleTime");
            while (!cursor.isAfterLast()) {
                int tripId = cursor.getInt(idColIndex);
                // Checking isNull keeps a SQL NULL distinct from zero. A NULL distance becomes
                // null, not 0.0.
                Float tripDistance = cursor.isNull(distanceColIndex) ? null : cursor.getFloat(
                    distanceColIndex);
                // Dates are stored as epoch milliseconds. For example, 0 maps to the start of the
                // epoch, and NULL maps to null.
                Date startDate =
                    cursor.isNull(startDateColIndex) ? null : new Date(cursor.getLong(startDateColIndex));
                Date endDate =
                    cursor.isNull(endDateColIndex) ? null : new Date(cursor.getLong(endDateColIndex));
                // The recent trip table holds no locations, so none are passed, as for RecentTrip.
                String startLocation = "";
                String endLocation = "";
                Long idleTime =
                    cursor.isNull(idleTimeIndex) ? null : cursor.getLong(idleTimeIndex);
                RecentTripFormatted recentTrip =
                    new RecentTripFormatted(context, timeFormat, measurementSystemType, tripId,
                        tripDistance, startDate, endDate, startLocation, endLocation, idleTime);
                
                trips.add(recentTrip);
                // Advancing here is what ends the loop, once isAfterLast becomes true.
                cursor.moveToNext();
            }
        }
        return trips;
    }

    public List<RecentTripFormatted> getRecentTripsFromUnformatted(
        Context context, MeasurementSystemType measurementSystemType,
        List<RecentTrip> recentTripList) {

        List<RecentTripFormatted> recentTripFormattedList = new ArrayList<>();
        // A null input list gives an empty result, not null.
        if (recentTripList != null) {
            for (RecentTrip unformattedRecentTrip : recentTripList) {
                recentTripFormattedList.add(
                    new RecentTripFormatted(context, timeFormat, measurementSystemType,
                        unformattedRecentTrip.ignitionCycleId, unformattedRecentTrip.distance,
                        unformattedRecentTrip.startDate, unformattedRecentTrip.endDate, "", "",
                        unformattedRecentTrip.idleTime));
            }
        }


        return recentTripFormattedList;
    }

    /**
     * Unlike the list form, a null trip returns null, so callers must check.
     */
    public RecentTripFormatted getRecentTripFromUnformatted(
        Context context, MeasurementSystemType measurementSystemType, RecentTrip recentTrip) {
        RecentTripFormatted formattedRecentTrip = null;
        if (recentTrip != null) {
            formattedRecentTrip =
                new RecentTripFormatted(context, timeFormat, measurementSystemType,
                    recentTrip.ignitionCycleId, recentTrip.distance, recentTrip.startDate,
                    recentTrip.endDate, "", "", recentTrip.idleTime);
        }

        return formattedRecentTrip;
    }
}
