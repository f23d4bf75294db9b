package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.RoboGuice;

/**
 * Use to provide an instance of the {@link com.jalvono.delphi.obu.domain.interactor.settings.ObuHotspotConfigGetProcessor} to run Obu Hotspot Config GET request.
 */
public class ObuHotspotConfigGetProcessorProvider implements Provider<ObuHotspotConfigGetProcessor> {

    private Context context;

    @Inject
    public ObuHotspotConfigGetProcessorProvider(Context context) {
        this.context = context;
    }

    @Override
    public ObuHotspotConfigGetProcessor get() {
        // Resolves the processor from the context's injector on each call instead of holding one
        // instance.
        return RoboGuice.getInjector(context).getInstance(ObuHotspotConfigGetProcessor.class);
    }
}
