/*
 * Supplies VehicleInfoGetProcessor instances on demand by asking the RoboGuice injector for the
 * stored context each time get is called.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.RoboGuice;

public class VehicleInfoGetProcessProvider implements Provider<VehicleInfoGetProcessor> {

	private Context context;

	@Inject
	public VehicleInfoGetProcessProvider(Context context){
		this.context = context;
	}

	@Override
	public VehicleInfoGetProcessor get() {
		return RoboGuice.getInjector(context).getInstance(VehicleInfoGetProcessor.class);
	}

}
