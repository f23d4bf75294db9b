/*
 * Sends a new live-tracking state for a vehicle to the server through a REST method built by the
 * factory, and mirrors the result in the local database. The resource state is recorded as 3
 * before the call and as 0, with the result code and message, afterwards. The caller's callback
 * then receives that code and message.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingUpdateStateRestMethod;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingUpdateStateRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class LiveTrackingUpdateStateProcessor implements Processor {

	private final Context context;
	private final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter;
	private final LiveTrackingUpdateStateRestMethodFactory liveTrackingUpdateRestMethodStateFactory;

	@Inject
	public LiveTrackingUpdateStateProcessor(Context context,
											LatestVehicleLocationDbWriter latestVehicleLocationDbWriter,
											LiveTrackingUpdateStateRestMethodFactory liveTrackingUpdateStateRestMethodFactory) {
		this.context = context;
		this.liveTrackingUpdateRestMethodStateFactory = liveTrackingUpdateStateRestMethodFactory;
		this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
	}

	@Override
	public Bundle process(Bundle requestBundle, RequestProcessorCallback requestProcessorCallback) {
		int resultCode;
		String resultMsg = null;
		RestMethodResult<LiveTrackingState> methodResult;
		// These plain keys match the bundle built by createLiveTrackingUpdateStateProcessor's
		// caller, LiveTrackingPollStateProcessor.
		int userId = requestBundle.getInt("userId");
		int vehicleId = requestBundle.getInt("vehicleId");
		LiveTrackingState liveTrackingState = requestBundle.getParcelable("liveTrackingState");
		latestVehicleLocationDbWriter.updateLiveTrackingStateResourceState(vehicleId, 3, 0, null);
		LiveTrackingUpdateStateRestMethod liveTrackingUpdateStateRestMethod = liveTrackingUpdateRestMethodStateFactory.create(userId, vehicleId, liveTrackingState);
		methodResult = liveTrackingUpdateStateRestMethod.execute();
		LiveTrackingState newliveTrackingState = methodResult.getResource();
		// A returned state is stored with the current time. Without one, the server's message is
		// used, or a fixed string when that message is empty.
		if (newliveTrackingState != null) {
			latestVehicleLocationDbWriter.updateOrInsertLiveTrackingState(vehicleId, System.currentTimeMillis(), newliveTrackingState);
		} else {
			resultMsg = methodResult.getStatusMsg();
			if (TextUtils.isEmpty(resultMsg))
				resultMsg = context.getString(R.string.obu__dialog_location_liveTracking_failedUpdateState);
		}
		// Taken from the REST result in both branches, so a returned state does not by itself mean
		// a 200 is reported.
		resultCode = methodResult.getStatusCode();
		latestVehicleLocationDbWriter.updateLiveTrackingStateResourceState(vehicleId, 0, resultCode, resultMsg);
		return requestProcessorCallback.send(resultCode, resultMsg, null);
	}
}
