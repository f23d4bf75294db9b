/*
 * Reverse-geocodes a vehicle's location by passing the incoming bundle and callback to
 * GeocoderProcessor. On HTTP 200, it either hands the geocoder's result bundle back to the caller,
 * when "returnResults" is true, or stores the first geocoder result for the vehicle in the
 * database. In every case, the geocoder's status code and message are sent through the caller's
 * callback.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.VehicleLocationGeocoderDBWriter;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

import roboguice.util.Ln;

/**
 * Processor to process a vehicle location geocoder update or retrieval
 */

public class VehicleLocationGeocoderProcessor implements Processor {

	private static final String LOG_TAG = VehicleLocationGeocoderProcessor.class.getSimpleName();
	private GeocoderProcessor geocoderProcessor;
	private VehicleLocationGeocoderDBWriter vehicleLocationGeocoderDBWriter;

	@Inject
	VehicleLocationGeocoderProcessor(GeocoderProcessor geocoderProcessor, VehicleLocationGeocoderDBWriter vehicleLocationGeocoderDBWriter) {
		this.geocoderProcessor = geocoderProcessor;
		this.vehicleLocationGeocoderDBWriter = vehicleLocationGeocoderDBWriter;
	}

	@Override
	public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
		String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
		// Bundle.getBoolean falls back to false, so without the flag a successful result is saved
		// rather than returned.
		boolean returnResults = bundle.getBoolean("returnResults", false);
		// The parameters are read from the same bundle that goes to the geocoder and are stored
		// alongside the saved result.
		GeocoderParam geocoderParam = new GeocoderParam(bundle);

		Ln.d("reverse geocoding location for vehicleId %s ", vehicleId);
		Bundle resultBundle = geocoderProcessor.process(bundle, callback);

		// Stays empty on failure and on the save path, so only the returnResults path gives the
		// caller geocoder data.
		Bundle returnBundle = new Bundle();

		int resultStatus = RequestHelperUtil.getStatusCode(resultBundle);
		if (resultStatus == HttpURLConnection.HTTP_OK) {
			if (returnResults) {
				//return with results
				returnBundle = resultBundle;
			} else {
				saveResult(resultBundle, vehicleId, geocoderParam);
			}
		}

		return callback.send(resultStatus, RequestHelperUtil.getStatusMsg(resultBundle), returnBundle);
	}

	private void saveResult(Bundle resultBundle, String vehicleId, GeocoderParam geocoderParam) {
		//read results and save
		GeocoderResults geocoderResults = resultBundle.getParcelable("com.jalvono.delphi.extra.geocoderResults");
		// Only the first result is stored; a missing or empty result set leaves the database
		// untouched.
		if (geocoderResults != null && geocoderResults.size() > 0) {
			vehicleLocationGeocoderDBWriter.save(geocoderResults.get(0), vehicleId, geocoderParam);
		}
	}
}
