/*
 * Supplies GetServiceUrlQuerystringProcessor instances by asking the RoboGuice injector bound to
 * the stored Context on each get call. This lets SetDefaultDealerProcessor obtain one with its
 * dependencies injected.
 */
package com.jalvono.delphi.obu.domain.interactor.dealer;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.RoboGuice;

public class GetServiceUrlQuerystringProcessorProvider implements
		Provider<GetServiceUrlQuerystringProcessor> {

	private Context context;

	@Inject
	public GetServiceUrlQuerystringProcessorProvider(Context context) {
		this.context = context;
	}

	@Override
	public GetServiceUrlQuerystringProcessor get() {
		// The injector lookup is repeated on every call.
		GetServiceUrlQuerystringProcessor querystringProcessor = RoboGuice
				.getInjector(context).getInstance(
						GetServiceUrlQuerystringProcessor.class);
		return querystringProcessor;
	}

}
