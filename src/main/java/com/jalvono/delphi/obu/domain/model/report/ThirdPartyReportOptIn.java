/*
 * Holds a vehicle's third-party report opt-in, read by Gson from "VehicleId" and "Optin" and
 * copied through a Parcel with the flag stored as an int.
 */
package com.jalvono.delphi.obu.domain.model.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class ThirdPartyReportOptIn implements Parcelable, Resource {

    @SerializedName("VehicleId")
    public String vehicleId;

    @SerializedName("Optin")
    public boolean enabled;

    /* Parcelable support */
    public static final Parcelable.Creator<ThirdPartyReportOptIn> CREATOR = new Parcelable.Creator<ThirdPartyReportOptIn>() {
        public ThirdPartyReportOptIn createFromParcel(Parcel in) {
            return new ThirdPartyReportOptIn(in);
        }

        public ThirdPartyReportOptIn[] newArray(int size) {
            return new ThirdPartyReportOptIn[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes; any non-zero int counts as opted in.
     */
    public ThirdPartyReportOptIn(Parcel in) {
        vehicleId = in.readString();
        enabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(vehicleId);
        // Stores true as 1 and false as 0.
        out.writeInt(enabled ? 1 : 0);
    }

}
