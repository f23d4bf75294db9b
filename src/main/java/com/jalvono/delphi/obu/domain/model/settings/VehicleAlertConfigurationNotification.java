package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One way an alert is delivered: its type (such as sms) and the value for it (such as the phone
 * number). Gson fills the fields from the JSON keys of the same names.
 */
public class VehicleAlertConfigurationNotification implements Parcelable {

    public final String type;
    public final String value;

    public VehicleAlertConfigurationNotification(String type, String value) {
        this.type = type;
        this.value = value;
    }

    private VehicleAlertConfigurationNotification(Parcel in) {
        type = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
    }

    public static final Creator<VehicleAlertConfigurationNotification> CREATOR = new Creator<VehicleAlertConfigurationNotification>() {
        @Override
        public VehicleAlertConfigurationNotification createFromParcel(Parcel in) {
            return new VehicleAlertConfigurationNotification(in);
        }

        @Override
        public VehicleAlertConfigurationNotification[] newArray(int size) {
            return new VehicleAlertConfigurationNotification[size];
        }
    };
}
