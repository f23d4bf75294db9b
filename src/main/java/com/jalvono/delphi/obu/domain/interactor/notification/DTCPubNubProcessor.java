/*
 * Handles a diagnostic-trouble-code push for a vehicle by ignoring the message body and asking the
 * server for the vehicle's code list. A request listener waits for the completion matching the
 * stored request id, unregisters itself, and on HTTP 200 records the current date as the vehicle's
 * refresh date in shared preferences. The request id and vehicle id are kept in fields between
 * process and the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.DTCDBWriter;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

public class DTCPubNubProcessor implements PubNubProcessor {

	private final DelphiRequestHelper requestHelper;
	private final DTCDBWriter dtcDBWriter;
	private final SessionManager sessionManager;
	private final SharedPreferences sharedPreferences;
	private final DateProvider dateProvider;
	/**
	 * Holds only the latest request. A second process call before the first completes overwrites
	 * this and vehicleId, so the earlier completion no longer matches and the refresh date is
	 * written for the later vehicle.
	 */
	private int requestId;
	private long vehicleId;

	@Inject
	DTCPubNubProcessor(DTCDBWriter dtcDBWriter, DelphiRequestHelper requestHelper, SessionManager sessionManager, SharedPreferences sharedPreferences, DateProvider dateProvider) {
		this.dtcDBWriter = dtcDBWriter;
		this.requestHelper = requestHelper;
		this.sessionManager = sessionManager;
		this.sharedPreferences = sharedPreferences;
		this.dateProvider = dateProvider;
	}

	@Override
	public void process(String id, Object rawMsg) {

		// The id must be numeric, or Long.parseLong throws NumberFormatException before any
		// request is made.
		Long vehicleId = Long.parseLong(id);

		Log.d("DTCPubNubProcessor", "process(vehicleId, rawMsg)");

		this.vehicleId = vehicleId;
		// Fetch DTC list from the server (we'll ignore rawMsg)
		requestId = requestHelper.getDiagnosticTroubleCodes(sessionManager.getSessionUserId(), vehicleId);
		requestHelper.addOnRequestFinishedListener(requestListener);
	}

	/**
	 * Completions for other request ids are ignored and keep this listener registered. Any non-200
	 * result still unregisters it without touching the refresh date.
	 */
	private final RequestHelper.OnRequestFinishedListener requestListener = new RequestHelper.OnRequestFinishedListener() {
		public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
			if (requestId == DTCPubNubProcessor.this.requestId) {
				requestHelper.removeOnRequestFinishedListener(requestListener);
				if (resultCode == 200) {
					final Date refreshDate = dateProvider.get();
					updateVehicleRefreshDate(refreshDate);
				}
			}
		}
	};

	private void updateVehicleRefreshDate(Date refreshDate) {
		VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(vehicleId), refreshDate);
	}
}
