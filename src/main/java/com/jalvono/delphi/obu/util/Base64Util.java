package com.jalvono.delphi.obu.util;

import android.util.Base64;

/**
 * Base64 text for byte arrays stored in the database.
 */
public class Base64Util {

    public static String encodeToBase64String(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
