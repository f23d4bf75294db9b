package com.jalvono.delphi.obu.util.log;

import android.util.Log;

import roboguice.util.Ln;

/**
 * Debug logging under a caller's own tag, silent unless Ln logs at debug level.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        if (Ln.isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }
}
