package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import roboguice.RoboGuice;

/**
 * Supplies DTCGetProcessor instances by resolving them from the RoboGuice injector of the stored
 * Context on every get() call.
 */
public class DTCGetProcessorProvider implements Provider<DTCGetProcessor> {

    private Context context;

    @Inject
    public DTCGetProcessorProvider(Context context) {
        this.context = context;
    }

    @Override
    public DTCGetProcessor get() {
        Injector injector = RoboGuice.getInjector(context);
        return injector.getInstance(DTCGetProcessor.class);
    }
}
