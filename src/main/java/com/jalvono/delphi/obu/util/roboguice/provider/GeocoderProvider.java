/*
 * Gives Guice a new Geocoder in the app's configured locale, which is read again on each get(). A
 * change of the configured locale applies only to Geocoders made after it; earlier ones keep their
 * locale.
 */
package com.jalvono.delphi.obu.util.roboguice.provider;

import android.content.Context;
import android.location.Geocoder;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.util.LocaleUtil;

/**
 * Builds a new Geocoder in the app's locale on each get().
 */
public class GeocoderProvider implements Provider<Geocoder> {

    private Context context;
    private AppConfigurationManager appConfigurationManager;

    @Inject
    public GeocoderProvider(Context context, AppConfigurationManager appConfigurationManager) {
        this.context = context;
        this.appConfigurationManager = appConfigurationManager;
    }

    @Override
    public Geocoder get() {
        return new Geocoder(context, LocaleUtil.getLocale(appConfigurationManager.retrieveAppLocale()));
    }
}
