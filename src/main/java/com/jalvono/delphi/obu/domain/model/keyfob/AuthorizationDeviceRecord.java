/*
 * Holds what identifies an authorized device to an OBU: a Cipher, the starting Count, the OBU id
 * and the device's Bluetooth address as Base64 text. The fields are package-private, so classes in
 * this package such as AuthorizationDeviceCountRecord reach them directly. Java serialization of a
 * record also needs Cipher and Count to be serializable.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;

import java.io.Serializable;

public class AuthorizationDeviceRecord implements Serializable {
    Cipher cipher;
    Count startingCount;
    String obuId;
    String deviceBTAddressBase64;

    /**
     * Leaves every field null; the setters fill them in afterwards.
     */
    public AuthorizationDeviceRecord() {
    }

    public AuthorizationDeviceRecord(Cipher cipher, Count startingCount, String obuId, String deviceBTAddressBase64) {
        this.cipher = cipher;
        this.startingCount = startingCount;
        this.obuId = obuId;
        this.deviceBTAddressBase64 = deviceBTAddressBase64;
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public Count getStartingCount() {
        return startingCount;
    }

    public void setStartingCount(Count startingCount) {
        this.startingCount = startingCount;
    }

    public String getObuId() {
        return obuId;
    }

    public void setObuId(String obuId) {
        this.obuId = obuId;
    }

    public String getDeviceBTAddressBase64() {
        return deviceBTAddressBase64;
    }

    public void setDeviceBTAddressBase64(String deviceBTAddressBase64) {
        this.deviceBTAddressBase64 = deviceBTAddressBase64;
    }
}
