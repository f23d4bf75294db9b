/*
 * Carries a vehicle id and a trip's start and end time as longs, so they can travel inside a
 * Parcel, for example as an Intent extra.
 */
package com.jalvono.delphi.obu.domain.model.trip;

import android.os.Parcel;
import android.os.Parcelable;

public class TripStartEndTime implements Parcelable {
    public long vehicleId;
    public long startTime;
    public long endTime;

    public static final Parcelable.Creator<TripStartEndTime> CREATOR =
            new Parcelable.Creator<TripStartEndTime>() {
                public TripStartEndTime createFromParcel(Parcel in) {
                    return new TripStartEndTime(in);
                }

                @Override
                public TripStartEndTime[] newArray(int size) {
                    return new TripStartEndTime[size];
                }
            };

    public TripStartEndTime() {
    }


    /**
     * Reads the fields in the same order that writeToParcel writes them: vehicleId, startTime,
     * endTime. If one side changes order, the other must change too.
     */
    private TripStartEndTime(Parcel in) {
        this.vehicleId = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    /**
     * The no-arg constructor leaves both times at 0. Only positive values in both fields count as
     * a set range, so a start time of 0 makes the range invalid.
     */
    public boolean isValid()
    {
        return startTime > 0 && endTime > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.vehicleId);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }
}
