/*
 * Carries a RecentTripGeoPoints through a Parcel, since the holder itself does not implement
 * Parcelable. The write side flattens the holder into a fixed sequence: two strings, then
 * latitude, longitude and type for the start point and again for the end point. The Parcel
 * constructor reads the same sequence back, so the two must change together. A new instance wraps
 * an empty holder until setRecentTripGeoPoints replaces it.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentTripGeoPointsParcelable implements Parcelable {

    /**
     * The initializer runs before the Parcel constructor body, which fills this holder rather than
     * creating one.
     */
    private RecentTripGeoPoints recentTripGeoPoints = new RecentTripGeoPoints();

    public RecentTripGeoPointsParcelable() {
        super();
    }

    /**
     * Internal constructor for the Parcel implementation.
     * Just extract values one-by-one off of the Parcel.
     */
    private RecentTripGeoPointsParcelable(Parcel in) {
        this.recentTripGeoPoints.vehicleId = in.readString();
        this.recentTripGeoPoints.ignitionCycleId = in.readString();
        // Both points are always created here, so an instance read from a Parcel never has a null
        // point, even if the sender's holder did.
        this.recentTripGeoPoints.startGeoPoint = new RecentTripGeoPoints.RecentTripGeoPoint();
        this.recentTripGeoPoints.startGeoPoint.latitude = in.readDouble();
        this.recentTripGeoPoints.startGeoPoint.longitude = in.readDouble();
        this.recentTripGeoPoints.startGeoPoint.locationType = in.readString();
        this.recentTripGeoPoints.endGeoPoint = new RecentTripGeoPoints.RecentTripGeoPoint();
        this.recentTripGeoPoints.endGeoPoint.latitude = in.readDouble();
        this.recentTripGeoPoints.endGeoPoint.longitude = in.readDouble();
        this.recentTripGeoPoints.endGeoPoint.locationType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(recentTripGeoPoints.vehicleId);
        out.writeString(recentTripGeoPoints.ignitionCycleId);
        // A missing point is written as 0.0, 0.0 and an empty type so the reader finds the same
        // number of values. After the round trip it comes back as a point at 0.0, 0.0 with type
        // "".
        if(recentTripGeoPoints.startGeoPoint != null) {
            // A null latitude or longitude is written as 0.0.
            out.writeDouble(orZero(recentTripGeoPoints.startGeoPoint.latitude));
            out.writeDouble(orZero(recentTripGeoPoints.startGeoPoint.longitude));
            out.writeString(recentTripGeoPoints.startGeoPoint.locationType);
        } else {
            out.writeDouble(0f);
            out.writeDouble(0f);
            out.writeString("");
        }
        if(recentTripGeoPoints.endGeoPoint != null) {
            out.writeDouble(orZero(recentTripGeoPoints.endGeoPoint.latitude));
            out.writeDouble(orZero(recentTripGeoPoints.endGeoPoint.longitude));
            out.writeString(recentTripGeoPoints.endGeoPoint.locationType);
        } else {
            out.writeDouble(0f);
            out.writeDouble(0f);
            out.writeString("");
        }
    }

    /**
     * Unboxes a nullable number, turning null into 0.0.
     */
    private static double orZero(Number value) {
        return value != null ? value.doubleValue() : 0d;
    }

    /**
     * Returns the wrapped holder itself, so changes made to it appear in what writeToParcel writes
     * later.
     */
    public RecentTripGeoPoints getRecentTripGeoPoints() {
        return recentTripGeoPoints;
    }

    public void setRecentTripGeoPoints(RecentTripGeoPoints recentTripGeoPoints) {
        this.recentTripGeoPoints = recentTripGeoPoints;
    }

    public static final Parcelable.Creator<RecentTripGeoPointsParcelable> CREATOR = new Parcelable.Creator<RecentTripGeoPointsParcelable>() {

        @Override
        public RecentTripGeoPointsParcelable createFromParcel(Parcel in) {
            return new RecentTripGeoPointsParcelable(in);
        }


        @Override
        public RecentTripGeoPointsParcelable[] newArray(int size) {
            return new RecentTripGeoPointsParcelable[size];
        }
    };

}
