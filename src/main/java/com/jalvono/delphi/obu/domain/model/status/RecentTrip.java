/*
 * Immutable record of one trip, typed as a Resource: its id, distance, start and end times and
 * places, and idle time.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.Date;

public class RecentTrip implements Resource {
    /**
     * Gson maps the JSON key ignitionCycleID onto this field.
     */
    @SerializedName("ignitionCycleID")
    public final int ignitionCycleId;

    public final Float distance;

    public final Date startDate;
    public final Date endDate;

    public final VehicleLocation startLocation;
    public final VehicleLocation endLocation;

    public final Long idleTime;

    public RecentTrip(int ignitionCycleId, Float distance, Date startDate, Date endDate, VehicleLocation startLocation, VehicleLocation endLocation, Long idleTime) {
        this.ignitionCycleId = ignitionCycleId;
        this.distance = distance;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.idleTime = idleTime;
    }

    /**
     * Returns null instead of failing when no start date was set, so callers must check for null
     * before unboxing.
     */
    public Long getStartDateInMillis() {
        return startDate != null ? startDate.getTime() : null;
    }

    public Long getEndDateInMillis() {
        return endDate != null ? endDate.getTime() : null;
    }
}
