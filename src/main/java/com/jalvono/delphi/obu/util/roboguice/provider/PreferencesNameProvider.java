package com.jalvono.delphi.obu.util.roboguice.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Names the file behind every injected SharedPreferences: the default preferences file, so that
 * injected preferences and PreferenceManager.getDefaultSharedPreferences are the same store.
 */
public class PreferencesNameProvider implements Provider<String> {

    private Context context;

    @Inject
    public PreferencesNameProvider(Context context) {
        this.context = context;
    }

    @Override
    public String get() {
        return context.getPackageName() + "_preferences";
    }
}
