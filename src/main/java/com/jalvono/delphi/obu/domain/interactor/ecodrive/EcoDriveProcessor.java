/*
 * Fetches eco-drive data for one vehicle and stores it under that vehicle id. If a resource comes
 * back, process replaces its end date with a new Date of the same time before saving. The callback
 * gets only the status and the message.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveDataRestMethod;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveDataRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.Date;

public class EcoDriveProcessor implements Processor {

	private final GetEcoDriveDataRestMethodFactory factory;
	private final EcoDriveDbWriter ecoDriveDbWRiter;

	@Inject
	EcoDriveProcessor(GetEcoDriveDataRestMethodFactory factory, EcoDriveDbWriter ecoDriveDbWRiter) {
		super();
		this.factory = factory;
		this.ecoDriveDbWRiter = ecoDriveDbWRiter;
	}

	@Override
	public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
		final String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
		GetEcoDriveDataRestMethod method = factory.create(vehicleId);
		RestMethodResult<EcoDrive> result = method.execute();
		EcoDrive ecoDrive = result.getResource();
		// Saving depends on a non-null resource, not on the status code.
		if (ecoDrive != null) {
            // Store a copy of the received end date
            ecoDrive.endDate = new Date(ecoDrive.endDate.getTime());
            ecoDriveDbWRiter.save(vehicleId, ecoDrive, true);
		}
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}

}
