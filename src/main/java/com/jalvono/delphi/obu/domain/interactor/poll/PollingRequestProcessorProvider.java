/*
 * Resolves a PollingRequestProcessor from the context's RoboGuice injector on each get call, so
 * the processor receives its dependencies from that injector rather than from this provider's own
 * injection.
 */
package com.jalvono.delphi.obu.domain.interactor.poll;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.RoboGuice;

public class PollingRequestProcessorProvider implements Provider<PollingRequestProcessor> {

    private Context context;

    @Inject
    public PollingRequestProcessorProvider(Context context) {
        this.context = context;
    }

    @Override
    public PollingRequestProcessor get() {
        return RoboGuice.getInjector(context).getInstance(PollingRequestProcessor.class);
    }

}
