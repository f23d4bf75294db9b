package com.jalvono.delphi.obu.bluetooth;

/**
 * The 16-byte initialization vector used with a Cipher, see InitializationVectorHelper.
 */
public class InitializationVector {

    private final byte[] bytes;

    public InitializationVector(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
