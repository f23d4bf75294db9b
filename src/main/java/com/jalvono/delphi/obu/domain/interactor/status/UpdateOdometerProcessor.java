/*
 * Sends a user's odometer reading for a vehicle to the server through a REST method built by a
 * factory. On an HTTP 200 reply it stores the returned engine status for that vehicle in the local
 * database. The caller's callback gets the REST status code and message whether or not the call
 * succeeded.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.UpdateOdometerDBWriter;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.UpdateOdometerRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

public class UpdateOdometerProcessor implements Processor {
	private UpdateOdometerRestMethodFactory updateOdometerRestMethodFactory;
	private UpdateOdometerDBWriter updateOdometerDBWriter;

	@Inject
	public UpdateOdometerProcessor(UpdateOdometerRestMethodFactory updateOdometerRestMethodFactory,
			UpdateOdometerDBWriter updateOdometerDBWriter) {
		this.updateOdometerRestMethodFactory = updateOdometerRestMethodFactory;
		this.updateOdometerDBWriter = updateOdometerDBWriter;
	}

	@Override
	public Bundle process(Bundle bundle, RequestProcessorCallback callback) {

		String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
		String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
		// Bundle.getDouble returns 0.0 when the key is absent, so a missing reading is sent as 0.0
		// miles.
		double user_odometer = bundle.getDouble("com.jalvono.delphi.obu.extra.odometerMiles");

		RestMethod restMethod = updateOdometerRestMethodFactory.create(userId, vehicleId, user_odometer);

		RestMethodResult result = restMethod.execute();

		// Only exactly 200 triggers the database write; any other code, including other 2xx codes,
		// leaves the stored data untouched.
		if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
			updateOdometerMilesToDB(vehicleId, result.getResource());
		}
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}
	private void updateOdometerMilesToDB(String vehicleId, Resource resource) {
		// A 200 reply whose resource is null or of another type is not saved, but its status still
		// reaches the callback.
		if (resource != null && resource instanceof VehicleEngineStatus) {
			updateOdometerDBWriter.save(vehicleId, (VehicleEngineStatus)resource);
		}
	}
}
