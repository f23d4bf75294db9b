/*
 * Changes a paired device's authorization on the backend and copies the answer into the local
 * paired-devices database. process takes the ExtendedPairedDevice parcel from the extras and runs
 * the factory's REST method with it. When a device comes back, process writes it through
 * PairedDevicesDbWriter.update. In every case it reports the call's status code and message to the
 * callback.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.PairedDevicesDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceAuthorizationRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import roboguice.util.Ln;

public class PairedDeviceAuthorizationProcessor implements Processor {
	
	private final PairedDevicesDbWriter pairedDevicesDbWriter;
	private final PairedDeviceAuthorizationRestMethodFactory factory;
	
	@Inject
	public PairedDeviceAuthorizationProcessor(
			PairedDevicesDbWriter pairedDevicesDbWriter,
			PairedDeviceAuthorizationRestMethodFactory factory) {
		this.pairedDevicesDbWriter = pairedDevicesDbWriter;
		this.factory = factory;
	}

	@Override
	public Bundle process(Bundle extras, RequestProcessorCallback callback) {
		ExtendedPairedDevice extendedPairedDevice = (ExtendedPairedDevice) extras.getParcelable("com.jalvono.delphi.obu.extra.extendedPairedDevice");
		// The result is used on the next line, so process waits for execute to return before
		// touching the database.
		RestMethodResult<ExtendedPairedDevice> result = factory.create(extendedPairedDevice).execute();
		ExtendedPairedDevice returnedExtendedPairedDevice = result.getResource();
		if (returnedExtendedPairedDevice != null) {
			// only update the db if there is a result
			pairedDevicesDbWriter.update(returnedExtendedPairedDevice);
			Ln.d("Paired Device authorization has been set to: %s", Boolean.valueOf(returnedExtendedPairedDevice.isAuthorized()));
		}
		// The status is sent whether or not the database was written, so a call with no returned
		// device leaves the stored row unchanged but still reaches the callback.
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}
}
