/*
 * Handles a message on a vehicle channel in one of two ways. If the message carries a location, it
 * is parsed and saved synchronously and the refresh date is set, unless live tracking is already
 * polling that vehicle. If the message is null or "null", the vehicle's configured OBU id is read
 * from the content provider and the server is asked for the latest location; the refresh date is
 * then set when that request returns 200. The vehicleId and requestId fields link
 * getVehicleLocation to the listener, so overlapping messages overwrite each other's values.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.util.JsonUtil;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

public class VehicleLocationPubNubProcessor implements PubNubProcessor {

	private final VehicleLocationDBWriter vehicleLocationDBWriter;
	private final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter;
	private final DelphiRequestHelper requestHelper;
	private final SessionManager sessionManager;
	private final ContentResolver resolver;
	private final SharedPreferences sharedPreferences;
	private final DateProvider dateProvider;

	/**
	 * Only set on the empty-message path; the listener matches finished requests against it.
	 */
	private int requestId;
	/**
	 * Written by getVehicleLocation before either branch, so both the direct save and the later
	 * listener record the refresh date against the right vehicle.
	 */
	private long vehicleId;

	@Inject
	VehicleLocationPubNubProcessor(VehicleLocationDBWriter vehicleLocationDBWriter,
								   LatestVehicleLocationDbWriter latestVehicleLocationDbWriter,
								   DelphiRequestHelper requestHelper, SessionManager sessionManager,
								   ContentResolver resolver, SharedPreferences sharedPreferences, DateProvider dateProvider) {
		this.vehicleLocationDBWriter = vehicleLocationDBWriter;
		this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
		this.requestHelper = requestHelper;
		this.sessionManager = sessionManager;
		this.resolver = resolver;
		this.sharedPreferences = sharedPreferences;
		this.dateProvider = dateProvider;
	}

	// TODO: everything is done synchronously at the moment!  Fine for now, but could throw an AsyncTask at it
	@Override
    public void process(String channel, Object rawMsg) {
		// The channel name must be numeric, for example "15" gives vehicle 15; any other name
		// throws NumberFormatException.
		Long vehicleId = Long.parseLong(channel);
    	Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleId, (rawMsg != null ? rawMsg.toString() : null));
		VehicleLocation vehicleLocation = getVehicleLocation(vehicleId, rawMsg);
		// A null result means either the request path was taken or there was nothing to parse; in
		// both cases nothing is saved here.
		if (vehicleLocation != null) {
			// The polling check queries the content provider using the vehicle id as a string.
			boolean isVehicleLocationPollingRunning = DelphiObuContent.LiveTrackingContent.isVehiclePolling(resolver, Long.toString(vehicleId));
			// Do not hit DB if the vehicle is being queried.
			if (!isVehicleLocationPollingRunning) {
				// While polling is running, the pushed location is dropped entirely, and the
				// refresh date is left unchanged.
				vehicleLocationDBWriter.save(vehicleId, vehicleLocation, false);
				updateVehicleRefreshDate(dateProvider.get());
			}
		}
    }

	private VehicleLocation getVehicleLocation(long vehicleId, Object rawMsg) {
		Ln.d("getVehicleLocation(rawMsg)");
		this.vehicleId = vehicleId;
		VehicleLocation vehicleLocation = null;
		if (rawMsg != null && !rawMsg.toString().equals("null")) {
			// A JSON parse error is not caught here and propagates out of process.
			vehicleLocation = JsonUtil.getGsonWithUnixEpochDeserializer()
					.fromJson(rawMsg.toString(), VehicleLocation.class);
		} else { // empty message triggers vehicle location call
			long userId = sessionManager.getSessionUserId();
			// Returns 0 when the vehicle has no row, or when the query returns no cursor.
			long obuId = getObuIdForVehicle(vehicleId);
			// With no OBU id there is nothing to request, so an empty message for such a vehicle
			// changes nothing.
			if (obuId > 0) {
				requestId = requestHelper.getLatestVehicleLocation(userId, vehicleId, obuId);
				// The refresh date for this path is set later by the listener, not by process.
				requestHelper.addOnRequestFinishedListener(requestListener);
			}
		}
		return vehicleLocation;
	}

	private long getObuIdForVehicle(long vehicleId) {
		Uri contentUri = DelphiObuContent.VehicleContent.CONTENT_URI;
		String[] projection = { "configuredObuId" };
		String selection = "vehicleId=?";
		String[] selectionArgs = { String.valueOf(vehicleId) };
		Cursor cursor = resolver.query(contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				// Only the first matching row is read; the cursor is closed in the finally block,
				// even when returning from inside the try.
				if (cursor.moveToFirst()) {
					return cursor.getLong(cursor.getColumnIndex(projection[0]));
				}
			} finally {
				cursor.close();
			}
		}
		return 0;
	}

	private final RequestHelper.OnRequestFinishedListener requestListener = new RequestHelper.OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
			// Finished requests with other ids are ignored; the matching one removes the listener
			// before its result code is checked.
			if (requestId == VehicleLocationPubNubProcessor.this.requestId) {
				requestHelper.removeOnRequestFinishedListener(this);
				if (resultCode == 200) {
					updateVehicleRefreshDate(dateProvider.get());
				}
			}
		}
	};

	private void updateVehicleRefreshDate(Date date) {
		VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(vehicleId), date);
	}
}
