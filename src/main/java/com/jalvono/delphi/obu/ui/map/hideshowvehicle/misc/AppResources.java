/*
 * Looks up strings for the Resources interface using the application context of the injected
 * Application rather than an activity context.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc;

import android.app.Application;
import android.content.Context;

import com.google.inject.Inject;

public class AppResources implements Resources {
    private Context context;

    @Inject
    AppResources(Application app) {
        this.context = app.getApplicationContext();
    }

    @Override
    public String getString(int id) {
        return context.getString(id);
    }
}
