/*
 * Parcelable request that pairs an integer request id with an alert type string so it can pass
 * between Android components. The no-argument constructor leaves the id 0 and the type null.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateAlertEnabledRequest implements Parcelable {

    public int updateAlertEnabledStateRequestId;
    public String alertType;

    public UpdateAlertEnabledRequest() {}

    public UpdateAlertEnabledRequest(int updateAlertEnabledStateRequestId, String alertType) {
        this.updateAlertEnabledStateRequestId = updateAlertEnabledStateRequestId;
        this.alertType = alertType;
    }

    /**
     * Reads the int and then the string, the same order writeToParcel writes them. Reordering only
     * one side would corrupt both values.
     */
    public UpdateAlertEnabledRequest(Parcel in) {
        updateAlertEnabledStateRequestId = in.readInt();
        alertType = in.readString();
    }

    /**
     * Android uses this creator to rebuild requests, or arrays of them, from a Parcel.
     */
    public static final Creator<UpdateAlertEnabledRequest> CREATOR = new Creator<UpdateAlertEnabledRequest>() {
        public UpdateAlertEnabledRequest createFromParcel(Parcel in) {
            return new UpdateAlertEnabledRequest(in);
        }

        public UpdateAlertEnabledRequest[] newArray(int size) {
            return new UpdateAlertEnabledRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(updateAlertEnabledStateRequestId);
        dest.writeString(alertType);

    }
}
