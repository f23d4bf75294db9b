package com.jalvono.delphi.obu.util.log;

import android.app.Application;

import com.google.inject.Inject;

import roboguice.util.Ln;

/**
 * The app's logging level: verbose in a debuggable build, info otherwise.
 */
public class DelphiLogConfig extends Ln.BaseConfig {

    @Inject
    public DelphiLogConfig(Application application) {
        super(application);
    }
}
