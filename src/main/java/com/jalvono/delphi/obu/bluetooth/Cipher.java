package com.jalvono.delphi.obu.bluetooth;

import java.io.Serializable;

/**
 * The secret key shared with the OBU by one paired device. It is Serializable because it travels
 * inside an AuthorizationDeviceRecord as an Intent extra.
 */
public class Cipher implements Serializable {

    private final byte[] bytes;

    public Cipher(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
