/*
 * Unpairs one device from an OBU on the backend and stores the paired-device list the server sends
 * back. process reads the user id, OBU id and device id from the extras and runs the unpair REST
 * method built from them. A non-null response is saved through PairedDevicesDbWriter.save with the
 * flag true. Status code and message then go to the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.PairedDevicesDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceUnpairRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class PairedDeviceUnpairProcessor implements Processor {
	
	private final PairedDevicesDbWriter pairedDevicesDbWriter;
	private final PairedDeviceUnpairRestMethodFactory factory;
	
	@Inject
	public PairedDeviceUnpairProcessor(
			PairedDevicesDbWriter pairedDevicesDbWriter,
			PairedDeviceUnpairRestMethodFactory factory) {
		this.pairedDevicesDbWriter = pairedDevicesDbWriter;
		this.factory = factory;
	}

	@Override
	public Bundle process(Bundle extras, RequestProcessorCallback callback) {
		String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
		String obuId = extras.getString("com.jalvono.delphi.obu.extra.obuId");
		// Bundle.getInt returns 0 when the key is absent, so a request without a device id is sent
		// with 0.
		int deviceId = extras.getInt("com.jalvono.delphi.obu.extra.deviceId");
		RestMethodResult<PairedDevices> result = factory.create(userId, obuId, deviceId).execute();
		PairedDevices responsePairedDevices = result.getResource();

		if (responsePairedDevices != null) {
			pairedDevicesDbWriter.save(responsePairedDevices, true);
		}
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}
}
