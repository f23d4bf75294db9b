/*
 * Models one vehicle alert configuration, made of an id, an enabled flag, a table id and lists of
 * settings and notifications. It can be built from JSON through the Gson name annotations or
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order: id, enabled, tableId, settings list,
 * notifications list.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class VehicleAlertConfiguration implements Parcelable, Resource {

    @SerializedName("ID")
    public final String id;
    public final boolean enabled;
    public final int tableId;

    @SerializedName("alertConfigurationSettings")
    public final List<VehicleAlertConfigurationSetting> vehicleAlertConfigurationSettingList;

    @SerializedName("notifications")
    public final List<VehicleAlertConfigurationNotification> vehicleAlertConfigurationNotificationList;

    /**
     * The active argument is stored as enabled, and the lists are kept as given, not copied.
     */
    public VehicleAlertConfiguration(String id, boolean active, int tableId,
            List<VehicleAlertConfigurationSetting> vehicleAlertConfigurationSettingList,
            List<VehicleAlertConfigurationNotification> vehicleAlertConfigurationNotificationList) {
        this.id = id;
        this.enabled = active;
        this.tableId = tableId;
        this.vehicleAlertConfigurationSettingList = vehicleAlertConfigurationSettingList;
        this.vehicleAlertConfigurationNotificationList = vehicleAlertConfigurationNotificationList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Ln.d("writeToParcel... %s", flags);

        dest.writeString(id);
        // The boolean goes out as one byte, 1 for true and 0 for false, and the reader turns it
        // back by comparing with 1.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(tableId);
        // writeList writes each element through Parcel.writeValue, so every element must be a type
        // Parcel can write; a null list is written as a length of -1.
        dest.writeList(vehicleAlertConfigurationSettingList);
        dest.writeList(vehicleAlertConfigurationNotificationList);
    }

    /**
     * Raw Creator type: the generic methods return Object to callers that don't cast, though both
     * overrides return this class.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public VehicleAlertConfiguration createFromParcel(Parcel in) {
            return new VehicleAlertConfiguration(in);
        }

        @Override
        public VehicleAlertConfiguration[] newArray(int size) {
            return new VehicleAlertConfiguration[size];
        }
    };

    private VehicleAlertConfiguration(Parcel parcel) {
        id = parcel.readString();
        enabled = parcel.readByte() == 1;
        tableId = parcel.readInt();

        // readList fills a fresh list, using the element class's loader to recreate each element.
        // A list written as null comes back empty, not null.
        vehicleAlertConfigurationSettingList = new ArrayList<VehicleAlertConfigurationSetting>();
        parcel.readList(vehicleAlertConfigurationSettingList, VehicleAlertConfigurationSetting.class.getClassLoader());

        vehicleAlertConfigurationNotificationList = new ArrayList<VehicleAlertConfigurationNotification>();
        parcel.readList(vehicleAlertConfigurationNotificationList, VehicleAlertConfigurationNotification.class.getClassLoader());
    }

}
