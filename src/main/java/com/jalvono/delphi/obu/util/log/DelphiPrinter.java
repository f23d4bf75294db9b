package com.jalvono.delphi.obu.util.log;

import android.util.Log;

import com.google.inject.Inject;

import roboguice.util.Ln;

/**
 * Writes Ln's lines to logcat, dropping those below the level of the app's Ln.Config.
 */
public class DelphiPrinter extends Ln.Print {

    /**
     * Static like the printer Ln holds; filled once by DelphiObuModule's requestStaticInjection.
     */
    @Inject
    private static Ln.Config config;

    @Override
    public int println(int priority, String msg) {
        // The config is injected after Ln starts printing through this printer: until then all lines pass.
        if (config != null && priority < config.getLoggingLevel()) {
            return 0;
        }
        // Depth 5 is the caller of Ln, as in Ln.Print.println.
        return Log.println(priority, getScope(5), processMessage(msg));
    }
}
