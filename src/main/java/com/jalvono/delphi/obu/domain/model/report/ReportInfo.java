/*
 * Carries a report configuration for one vehicle, either as a start and end date or as an enabled
 * flag with a frequency, and copies it through a Parcel field by field.
 */
package com.jalvono.delphi.obu.domain.model.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.Date;

public class ReportInfo implements Parcelable, Resource {

    public Integer reportConfigurationId;
    @Expose
    public String vehicleId;
    @Expose
    public Boolean enabled;
    @Expose
    public Date startDate;
    @Expose
    public Date endDate;
    @Expose
    public ReportFrequencyCode intervalFlagName;

    /**
     * Leaves enabled, intervalFlagName and reportConfigurationId null.
     */
    public ReportInfo(String vehicleId, Date startDate, Date endDate) {

        this.vehicleId = vehicleId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Leaves both dates and reportConfigurationId null.
     */
    public ReportInfo(String vehicleId, Boolean enabled, ReportFrequencyCode intervalFlagName) {
        this.vehicleId = vehicleId;
        this.enabled = enabled;
        this.intervalFlagName = intervalFlagName;
    }

    public Long getStartDateInMillis() {
        return startDate != null ? Long.valueOf(startDate.getTime()) : null;
    }

    public Long getEndDateInMillis() {
        return endDate != null ? Long.valueOf(endDate.getTime()) : null;
    }

    /* Parcelable support */
    public static final Parcelable.Creator<ReportInfo> CREATOR = new Parcelable.Creator<ReportInfo>() {
        public ReportInfo createFromParcel(Parcel in) {
            return new ReportInfo(in);
        }

        public ReportInfo[] newArray(int size) {
            return new ReportInfo[size];
        }
    };

    /**
     * Marks a null value in the Parcel; a real id of -1, or a date one millisecond before the
     * epoch, therefore reads back as null.
     */
    private static int NULL_OBJ = -1;

    /**
     * Must read in exactly the order writeToParcel writes (vehicle id, config id, enabled, start,
     * end, frequency); changing one side alone shifts every later read.
     */
    public ReportInfo(Parcel in) {

        vehicleId = in.readString();

        final int reportIdIn = in.readInt();
        reportConfigurationId = reportIdIn != NULL_OBJ ? Integer.valueOf(reportIdIn) : null;

        final int enabledIn = in.readInt();
        // Enabled is stored as 1 for true, 0 for false and -1 for null; for example 0 gives
        // Boolean.FALSE.
        if (enabledIn != NULL_OBJ) {
            enabled = enabledIn == 1 ? Boolean.TRUE : Boolean.FALSE;
        }

        // Dates are stored as epoch milliseconds.
        long dateIn = in.readLong();
        startDate = dateIn != NULL_OBJ ? new Date(dateIn) : null;

        dateIn = in.readLong();
        endDate = dateIn != NULL_OBJ ? new Date(dateIn) : null;

        intervalFlagName = in.readParcelable(ReportFrequencyCode.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(vehicleId);

        out.writeInt(reportConfigurationId != null ? reportConfigurationId.intValue() : NULL_OBJ);

        if (enabled == null) {
            out.writeInt(NULL_OBJ);
        } else {
            out.writeInt(enabled.booleanValue() ? 1 : 0);
        }

        // The null check is needed because the getter returns null for a missing date and unboxing
        // that null would throw.
        out.writeLong(startDate != null ? getStartDateInMillis() : NULL_OBJ);
        out.writeLong(endDate != null ? getEndDateInMillis() : NULL_OBJ);
        out.writeParcelable(intervalFlagName, flags);
    }
}
