package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One setting of an alert configuration, as a key and its value. Gson fills the fields from the
 * JSON keys of the same names.
 */
public class VehicleAlertConfigurationSetting implements Parcelable {

    public final String key;
    public final String value;

    public VehicleAlertConfigurationSetting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    private VehicleAlertConfigurationSetting(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<VehicleAlertConfigurationSetting> CREATOR = new Creator<VehicleAlertConfigurationSetting>() {
        @Override
        public VehicleAlertConfigurationSetting createFromParcel(Parcel in) {
            return new VehicleAlertConfigurationSetting(in);
        }

        @Override
        public VehicleAlertConfigurationSetting[] newArray(int size) {
            return new VehicleAlertConfigurationSetting[size];
        }
    };
}
