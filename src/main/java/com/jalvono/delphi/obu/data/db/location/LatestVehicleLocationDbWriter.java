/*
 * Reads and writes the live tracking row of the alert configuration content and updates vehicle
 * location rows, through update, insert and the resolver inherited from AbstractDBWriter. Live
 * tracking rows are matched on vehicleId together with the alertType "LIVETRACKING".
 * updateOrInsertLiveTrackingState writes such a row, getLiveTrackingState reads the first match
 * back, and updateLiveTrackingStateResourceState changes its response fields.
 * updateLiveTrackingVehicleLocation only updates existing location rows.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.VehicleLocationMapper;
import com.jalvono.delphi.obu.domain.model.location.LatestVehicleLocation;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

import roboguice.util.Ln;

/**
 * Handles all database writing for vehicle location data
 *
 *
 */
public class LatestVehicleLocationDbWriter extends AbstractDBWriter {
    @Inject
    LatestVehicleLocationDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void updateOrInsertLiveTrackingState(int vehicleId, long liveTrackingStartTimeStamp, LiveTrackingState liveTrackingState) {
        Uri uri = DelphiObuContent.AlertConfigurationContent.CONTENT_URI;
        ContentValues values = new LiveTrackingStateMapper(liveTrackingState).toContentValues();

        // The mapper has already filled every column. vehicleId and secondsElapsedTimestamp are
        // then overwritten with the arguments, so the passed start timestamp replaces the state's
        // startTimestampInMillis.
        values.put("vehicleId", vehicleId);

        values.put("secondsElapsedTimestamp", liveTrackingStartTimeStamp);

        String selection = "vehicleId = ? AND alertType = ?";
        String[] args = new String[]{String.valueOf(vehicleId), "LIVETRACKING"};
        long updates = update(uri, values, selection, args);
        // An update is tried first and an insert follows only when no row matched. The inserted
        // row takes alertType from the state, so a later lookup finds it only if that value is
        // "LIVETRACKING".
        if (updates == 0) {
            updates = insert(uri, values);
        }
        Ln.d("updateOrInsertLiveTrackingState(%s, %s) record update or inserted %s)", vehicleId, liveTrackingState, updates > 0 ? "successful" : "failed");

    }

    public LiveTrackingState getLiveTrackingState(int vehicleId) {
        Uri uri = DelphiObuContent.AlertConfigurationContent.CONTENT_URI;
        String[] projection = DelphiObuContent.AlertConfigurationContent.CONTENT_PROJECTION;
        String selection = "vehicleId = ? AND alertType = ?";
        String[] args = new String[]{String.valueOf(vehicleId), "LIVETRACKING"};
        LiveTrackingState result = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, selection, args, null);

            // Only the first matching row is mapped. When the cursor is null or empty the method
            // returns null, and the finally block closes the cursor even if mapping throws.
            if (cursor != null && cursor.moveToFirst()) {
                result = DelphiObuContent.AlertConfigurationContent.getAlertConfiguration(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void updateLiveTrackingStateResourceState(int vehicleId, Integer responseCode, Integer resourceProcessState, String serverResponseMessage) {
        Uri uri = DelphiObuContent.AlertConfigurationContent.CONTENT_URI;

        String selection = "vehicleId = ? AND alertType = ?";
        String[] args = new String[]{String.valueOf(vehicleId), "LIVETRACKING"};

        // A resourceProcessState of -2 skips the update entirely. A null resourceProcessState
        // throws NullPointerException on intValue().
        if (resourceProcessState.intValue() != -2) {
            ContentValues values = DelphiObuContent.AlertConfigurationContent.getAlertConfigurationChangeContentValues(responseCode, resourceProcessState, serverResponseMessage);
            long updates = update(uri, values, selection, args);
            Ln.d("updateLiveTrackingStateResourceState(%s, %s) record update %s)", vehicleId, serverResponseMessage, updates > 0 ? "successful" : "failed");
        }
    }

    public void updateLiveTrackingVehicleLocation(int vehicleId, LatestVehicleLocation latestVehicleLocation) {
        Uri uri = DelphiObuContent.VehicleLocationContent.CONTENT_URI;

        ContentValues values = new VehicleLocationMapper(latestVehicleLocation).toContentValues();

        String selection = "vehicleId = ?";
        String[] args = new String[]{String.valueOf(vehicleId)};
        // When no row matches vehicleId the count is 0 and only a "failed" debug line is logged.
        // Nothing is inserted, so a location row must already exist.
        long updates = update(uri, values, selection, args);

        Ln.d("updateLiveTrackingVehicleLocation(%s, %s) record update %s)", vehicleId, latestVehicleLocation, updates > 0 ? "successful" : "failed");
    }
}
