/*
 * Supplies DTCDefinitionsGetProcessor instances by asking the RoboGuice injector of the stored
 * Context on each get() call, so each instance is built from that injector's bindings rather than
 * constructed here.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import roboguice.RoboGuice;

public class DTCDefinitionsGetProcessorProvider implements Provider<DTCDefinitionsGetProcessor> {

    private Context context;

    @Inject
    public DTCDefinitionsGetProcessorProvider(Context context) {
        this.context = context;
    }

    @Override
    public DTCDefinitionsGetProcessor get() {
        Injector injector = RoboGuice.getInjector(context);
        return injector.getInstance(DTCDefinitionsGetProcessor.class);
    }
}
