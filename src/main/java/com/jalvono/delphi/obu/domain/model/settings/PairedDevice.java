/*
 * Holds the Bluetooth details of one paired device: status, class codes, flags, id, address,
 * cipher, friendly name and a count. Gson uses the field names as JSON keys, so the capitalized
 * names are part of the wire format. The protected fields let ExtendedPairedDevice assign them
 * directly when it reads from a Parcel.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import com.google.gson.annotations.SerializedName;

public class PairedDevice {

    protected String BluetoothStatusEnum;
    protected int MajorDeviceClass;
    protected int MinorDeviceClass;
    protected int ServiceClass;
    protected boolean SSPCapable;
    @SerializedName("deviceID")
    protected int deviceId;
    protected boolean authorized;
    protected String bluetoothDeviceAddressBase64;
    protected String cipher;
    protected String friendlyName;
    protected int startingCount;

    public PairedDevice() {
    }

    /**
     * The three class-code parameters are lower-case, so they assign to the capitalized fields
     * without needing "this".
     */
    public PairedDevice(String BluetoothStatusEnum, int majorDeviceClass, int minorDeviceClass, int serviceClass, boolean SSPCapable, int deviceId, boolean authorized, String bluetoothDeviceAddressBase64, String cipher, String friendlyName, int startingCount) {
        this.BluetoothStatusEnum = BluetoothStatusEnum;
        MajorDeviceClass = majorDeviceClass;
        MinorDeviceClass = minorDeviceClass;
        ServiceClass = serviceClass;
        this.SSPCapable = SSPCapable;
        this.deviceId = deviceId;
        this.authorized = authorized;
        this.bluetoothDeviceAddressBase64 = bluetoothDeviceAddressBase64;
        this.cipher = cipher;
        this.friendlyName = friendlyName;
        this.startingCount = startingCount;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public String getBluetoothDeviceAddressBase64() {
        return bluetoothDeviceAddressBase64;
    }

    public String getCipher() {
        return cipher;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public int getStartingCount() {
        return startingCount;
    }

    public String getBluetoothStatusEnum() {
        return BluetoothStatusEnum;
    }

    public int getMajorDeviceClass() {
        return MajorDeviceClass;
    }

    public int getMinorDeviceClass() {
        return MinorDeviceClass;
    }

    public int getServiceClass() {
        return ServiceClass;
    }

    public boolean isSSPCapable() {
        return SSPCapable;
    }


    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Lists every field in declaration order, and ExtendedPairedDevice appends this text to its
     * own.
     */
    @Override
    public String toString() {
        return "PairedDevice{" +
                "BluetoothStatusEnum='" + BluetoothStatusEnum + '\'' +
                ", MajorDeviceClass=" + MajorDeviceClass +
                ", MinorDeviceClass=" + MinorDeviceClass +
                ", ServiceClass=" + ServiceClass +
                ", SSPCapable=" + SSPCapable +
                ", deviceId=" + deviceId +
                ", authorized=" + authorized +
                ", bluetoothDeviceAddressBase64='" + bluetoothDeviceAddressBase64 + '\'' +
                ", cipher='" + cipher + '\'' +
                ", friendlyName='" + friendlyName + '\'' +
                ", startingCount=" + startingCount +
                '}';
    }
}
