/*
 * When a message arrives on a vehicle channel, ignores its body and asks the server for that
 * vehicle's recent trips. The vehicle's refresh date is recorded only once that request finishes
 * with code 200. process stores the request id and vehicle id in fields that the listener reads
 * later, so a second message arriving before the first request finishes overwrites them and the
 * earlier result is ignored.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

public class RecentTripsPubNubProcessor implements PubNubProcessor {

	private final RecentTripsDBWriter recentTripsDBWriter;
	private final DelphiRequestHelper requestHelper;
	private final SessionManager sessionManager;
	private final SharedPreferences sharedPreferences;
	private final DateProvider dateProvider;

	/**
	 * Set by process and compared by the listener to pick this processor's request out of all the
	 * finished requests.
	 */
	private int requestId;
	/**
	 * Read by updateVehicleRefreshDate once the request has finished.
	 */
	private long vehicleId;

	@Inject
	RecentTripsPubNubProcessor(RecentTripsDBWriter recentTripsDBWriter, DelphiRequestHelper requestHelper, SessionManager sessionManager,
							   SharedPreferences sharedPreferences, DateProvider dateProvider) {
		this.recentTripsDBWriter = recentTripsDBWriter;
		this.requestHelper = requestHelper;
		this.sessionManager = sessionManager;
		this.sharedPreferences = sharedPreferences;
		this.dateProvider = dateProvider;
	}

	@Override
    public void process(String channel, Object rawMsg) {
		// The channel name is the vehicle id, so "42" becomes 42; a channel that is not a number
		// makes parseLong throw NumberFormatException.
		Long vehicleId = Long.parseLong(channel);
    	Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleId, (rawMsg != null ? rawMsg.toString() : null));
		this.vehicleId = vehicleId;
		// The time argument is the current time less 1000 ms, and the returned id is kept so the
		// listener can match it.
		requestId = requestHelper.getRecentTrips(sessionManager.getSessionUserId(), vehicleId, System.currentTimeMillis() - 1000L, 10, true);
		requestHelper.addOnRequestFinishedListener(requestListener);
    }

	private final RequestHelper.OnRequestFinishedListener requestListener = new RequestHelper.OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
			// Any other request id is ignored. The listener removes itself once its own request
			// finishes, whether or not it succeeded.
			if (requestId == RecentTripsPubNubProcessor.this.requestId) {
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
