package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentValues;

import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

/**
 * Utility class that maps the domain objects used for data transfer
 * {@link LiveTrackingState} to the data object -> Android
 * {@link android.content.ContentValues} objects
 */
public class LiveTrackingStateMapper {

    private LiveTrackingState liveTrackingState;

    /**
     * The state must be non-null; every field read during conversion dereferences it.
     */
    LiveTrackingStateMapper(LiveTrackingState liveTrackingState) {
        this.liveTrackingState = liveTrackingState;
    }

    /**
     * Converts the object to {@link android.content.ContentValues} object
     *
     * @return a new {@link android.content.ContentValues} object
     */
    public ContentValues toContentValues() {
        return toContentValues(new ContentValues());
    }

    /**
     * Adds the {@link LiveTrackingState} to the provided {@link ContentValues}
     * object
     *
     * @param values an initialized {@link ContentValues} object
     * @return {@link android.content.ContentValues} object
     */
    public ContentValues toContentValues(ContentValues values) {
        // The passed object is filled in place and returned, so existing keys with the same names
        // are overwritten.
        if (values != null) {
            values.put("vehicleId", liveTrackingState.vehicleId);

            values.put("vehicleAlertConfigurationId", liveTrackingState.vehicleAlertConfigurationId);

            values.put("alertType", liveTrackingState.alertType);

            values.put("currentStateDescription", liveTrackingState.currentStateDescription);

            values.put("durationThreshold", liveTrackingState.durationThreshold);
            values.put("limitValue", liveTrackingState.limitValue);

            values.put("enabled", liveTrackingState.enabled);

            values.put("secondsElapsedSinceEnabled", liveTrackingState.secondsElapsedSinceEnabled);

            // The millisecond start timestamp is stored under the secondsElapsedTimestamp column.
            values.put("secondsElapsedTimestamp", liveTrackingState.startTimestampInMillis);
        } else {
            // Null is rejected rather than replaced with a new object, so callers always get back
            // the instance they passed.
            throw new IllegalArgumentException(
                    "Please provide an initialized ContentValues object");
        }
        return values;
    }
}
