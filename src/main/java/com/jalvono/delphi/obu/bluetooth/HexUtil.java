package com.jalvono.delphi.obu.bluetooth;

public class HexUtil {

    /**
     * Two upper-case hex digits per byte, e.g. {0x0A, 0xC2} gives "0AC2". A null array gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }
}
