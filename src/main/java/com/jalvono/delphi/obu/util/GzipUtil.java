/*
 * Turns a byte array into text, gunzipping it first when it starts with the gzip magic bytes, and
 * reports whether a Response declares gzip content encoding. decompress calls isCompressed itself,
 * so callers may pass plain or gzipped bytes.
 */
package com.jalvono.delphi.obu.util;

import android.util.Log;

import com.jalvono.delphi.obu.data.rest.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 
 * Utilities for use when gzip is in play.
 * 
 * 
 */
public class GzipUtil {
    
    private static String TAG = GzipUtil.class.getName();

    /**
     * Reads the header list under the key Content-Encoding; any value equal to gzip, ignoring
     * case, gives true, and a missing header gives false.
     */
    public static boolean hasGzipInHeader(Response response) {
        // response headers
        List<String> val = response.headers.get("Content-Encoding");

        // If the header contains gzip, at least one string in the list will be "gzip".
        if (val != null)
            for (String s : val)
                if (s.equalsIgnoreCase("gzip"))
                    return true;

        return false;
    }

    public static String decompress(byte[] compressed) {
        String outStr = "";
        // Null or empty input returns an empty string before isCompressed is called, which would
        // throw on null.
        if ((compressed == null) || (compressed.length == 0)) {
            outStr = "";
        } else if (isCompressed(compressed)) {
            GZIPInputStream gis = null;
            try {
                gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
                // The gunzipped bytes are decoded as UTF-8 and read one char at a time until read
                // returns -1.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                int c;
                while ((c = bufferedReader.read()) != -1) {
                    sb.append((char) c);
                }
                outStr = sb.toString();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                outStr = "";
            } finally {
                if (gis != null) {
                    try {
                        gis.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        } else {
            outStr = new String(compressed);
        }

        return outStr;
    }

    public static boolean isCompressed(byte[] compressed) {
        // GZIP_MAGIC holds the first magic byte in its low byte, so the second byte is compared
        // after a shift by 8.
        return compressed.length >= 2
                && (compressed[0] == (byte) GZIPInputStream.GZIP_MAGIC) && (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }

}
