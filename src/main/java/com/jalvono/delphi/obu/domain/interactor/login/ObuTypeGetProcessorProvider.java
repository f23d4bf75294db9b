/*
 * Supplies ObuTypeGetProcessor instances by asking the RoboGuice injector of the stored context
 * for one each time get is called, so the processor's own dependencies are injected.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import roboguice.RoboGuice;

public class ObuTypeGetProcessorProvider implements Provider<ObuTypeGetProcessor> {

	private Context context;

	@Inject
	public ObuTypeGetProcessorProvider(Context context) {
		this.context = context;
	}

	@Override
	public ObuTypeGetProcessor get() {
		Injector injector = RoboGuice.getInjector(context);
		return injector.getInstance(ObuTypeGetProcessor.class);
	}
}
