/*
 * Adds user and OBU ids to a PairedDevice so the device can travel between Android components as a
 * Parcelable. It can also be filled from JSON. The Parcel constructor and writeToParcel must stay
 * in step: the reader takes values back in exactly the order the writer puts them in.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class ExtendedPairedDevice extends PairedDevice implements Parcelable, Resource {

    @SerializedName("userID")
    private String userId;

    @SerializedName("obuID")
    private String obuId;

    /**
     * Leaves every field at its Java default (null, 0 or false) until Gson or a caller fills it.
     */
    public ExtendedPairedDevice() {
    }

    /**
     * The two ids come first here but are stored in this class, and every other argument goes
     * unchanged to the PairedDevice constructor.
     */
    public ExtendedPairedDevice(String obuId, String userId, String BluetoothStatusEnum, int MajorDeviceClass, int MinorDeviceClass, int ServiceClass, boolean SSPCapable, int deviceId, boolean authorized, String bluetoothDeviceAddressBase64, String cipher, String friendlyName, int startingCount) {
        super(BluetoothStatusEnum, MajorDeviceClass, MinorDeviceClass, ServiceClass, SSPCapable, deviceId, authorized, bluetoothDeviceAddressBase64, cipher, friendlyName, startingCount);
        this.obuId = obuId;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getObuId() {
        return obuId;
    }

    /**
     * Android calls this creator to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ExtendedPairedDevice> CREATOR = new Parcelable.Creator<ExtendedPairedDevice>() {
        public ExtendedPairedDevice createFromParcel(Parcel in) {
            return new ExtendedPairedDevice(in);
        }

        public ExtendedPairedDevice[] newArray(int size) {
            return new ExtendedPairedDevice[size];
        }
    };

    /**
     * Reads fields in the same sequence writeToParcel wrote them: userId, obuId, deviceId, status,
     * classes, flags, then strings and the count. Changing the order on one side only would shift
     * every later value.
     */
    public ExtendedPairedDevice(Parcel parcel) {
        userId = parcel.readString();
        obuId = parcel.readString();
        deviceId = parcel.readInt();
        BluetoothStatusEnum = parcel.readString();
        MajorDeviceClass = parcel.readInt();
        MinorDeviceClass = parcel.readInt();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        SSPCapable = parcel.readByte() == 0 ? false : true;
        ServiceClass = parcel.readInt();
        authorized = parcel.readByte() == 0 ? false : true;
        bluetoothDeviceAddressBase64 = parcel.readString();
        cipher = parcel.readString();
        friendlyName = parcel.readString();
        startingCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(obuId);
        dest.writeInt(deviceId);
        dest.writeString(BluetoothStatusEnum);
        dest.writeInt(MajorDeviceClass);
        dest.writeInt(MinorDeviceClass);
        // Writes true as 1 and false as 0, matching the readByte checks in the Parcel constructor.
        dest.writeByte((byte) (SSPCapable ? 1 : 0));
        dest.writeInt(ServiceClass);
        dest.writeByte((byte) (authorized ? 1 : 0));
        dest.writeString(bluetoothDeviceAddressBase64);
        dest.writeString(cipher);
        dest.writeString(friendlyName);
        dest.writeInt(startingCount);
    }


    /**
     * Appends the parent's text right after the closing brace, for example
     * "ExtendedPairedDevice{obuId='a', userId='b'}PairedDevice{...}".
     */
    @Override
    public String toString() {
        return "ExtendedPairedDevice{" +
                "obuId='" + obuId + '\'' +
                ", userId='" + userId + '\'' +
                '}' + super.toString();
    }
}
