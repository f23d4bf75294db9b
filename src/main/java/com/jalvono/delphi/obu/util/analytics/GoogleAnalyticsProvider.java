/*
 * Gives Guice the GoogleAnalytics instance by asking the library for it with the injected context
 * on each get(); the library keeps one shared instance per process.
 */
package com.jalvono.delphi.obu.util.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Supplies the app's Google Analytics instance.
 */
public class GoogleAnalyticsProvider implements Provider<GoogleAnalytics> {

    private Context context;

    @Inject
    public GoogleAnalyticsProvider(Context context) {
        this.context = context;
    }

    @Override
    public GoogleAnalytics get() {
        return GoogleAnalytics.getInstance(context);
    }
}
