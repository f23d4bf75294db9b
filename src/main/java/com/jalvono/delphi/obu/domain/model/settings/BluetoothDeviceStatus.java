/*
 * Mutable holder for a Bluetooth on/off flag and a discoverable flag, tagged with OBU and user
 * ids. It is filled through setters or by Gson.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class BluetoothDeviceStatus implements Resource {

    private boolean bluetoothStatus;
    private boolean discoverable;
    /**
     * The JSON keys are "obuID" and "userID", so renaming these fields does not change the wire
     * format.
     */
    @SerializedName("obuID")
    private String obuId;
    @SerializedName("userID")
    private String userId;

    public boolean isBluetoothStatus() {
        return bluetoothStatus;
    }

    public void setBluetoothStatus(boolean bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    public void setDiscoverable(boolean discoverable) {
        this.discoverable = discoverable;
    }

    public String getObuId() {
        return obuId;
    }

    public void setObuId(String obuId) {
        this.obuId = obuId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
