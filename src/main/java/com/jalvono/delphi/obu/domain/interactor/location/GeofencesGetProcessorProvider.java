/*
 * Supplies GeofencesGetProcessor instances by asking the RoboGuice injector tied to the injected
 * Context.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.RoboGuice;

public class GeofencesGetProcessorProvider implements Provider<GeofencesGetProcessor> {

    private Context context;

    @Inject
    public GeofencesGetProcessorProvider(final Context context) {
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    public GeofencesGetProcessor get() {
        // Each call performs a fresh injector lookup, and whether it yields a new instance depends
        // on the processor's binding.
        return RoboGuice.getInjector(this.context).getInstance(GeofencesGetProcessor.class);
    }
}
