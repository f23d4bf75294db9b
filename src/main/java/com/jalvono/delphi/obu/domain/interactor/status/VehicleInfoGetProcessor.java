/*
 * Refreshes one vehicle's data by fetching a vehicle snapshot over REST and, on HTTP 200, running
 * a fixed sequence of follow-up steps. In order, these fetch DTC definitions in the app locale,
 * record the refresh date in shared preferences, save the snapshot and its eco drive score, fetch
 * geofences, and fetch the service URL querystring. Each step's code and message are stored as a
 * status-only bundle in resultBundleList, and buildFinalCallback merges the whole list through
 * RequestHelperUtil into one status for the caller's callback. The list is only ever appended to,
 * so on an instance that handles several requests, earlier outcomes also feed later combined
 * statuses.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriter;
import com.jalvono.delphi.obu.data.db.status.VehicleInfoDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.VehicleInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.dealer.GetServiceUrlQuerystringProcessorProvider;
import com.jalvono.delphi.obu.domain.interactor.location.GeofencesGetProcessorProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleInfoGetProcessor implements Processor {

	/**
	 * Holds one status bundle per completed step of the refresh, in the order the steps ran.
	 */
	private final List<Bundle> resultBundleList = new ArrayList<>();
	private AppConfigurationManager appConfigurationManager;
	private final GeofencesGetProcessorProvider geofencesGetProcessorProvider;
	private DTCDefinitionsGetProcessorProvider dtcDefinitionsGetProcessorProvider;
	private final GetServiceUrlQuerystringProcessorProvider getServiceUrlQuerystringProcessorProvider;
	private final VehicleInfoGetRestMethodFactory vehicleInfoGetRestMethodFactory;
	private final VehicleInfoDBWriter vehicleInfoDBWriter;
	private final EcoDriveDbWriter ecoDriveDBWriter;
	private final DateProvider dateProvider;
	private final SharedPreferences sharedPreferences;
	private ContentResolver contentResolver;

	@Inject
	public VehicleInfoGetProcessor(AppConfigurationManager appConfigurationManager,
			GeofencesGetProcessorProvider geofencesGetProcessorProvider,
			DTCDefinitionsGetProcessorProvider dtcDefinitionsGetProcessorProvider,
			GetServiceUrlQuerystringProcessorProvider getServiceUrlQuerystringProcessorProvider,
			VehicleInfoGetRestMethodFactory vehicleInfoGetRestMethodFactory,
			VehicleInfoDBWriter vehicleInfoDBWriter,
			EcoDriveDbWriter ecoDriveDBWriter,
			DateProvider dateProvider,
			SharedPreferences sharedPreferences,
			ContentResolver contentResolver) {
		this.appConfigurationManager = appConfigurationManager;
		this.geofencesGetProcessorProvider = geofencesGetProcessorProvider;
		this.dtcDefinitionsGetProcessorProvider = dtcDefinitionsGetProcessorProvider;
		this.getServiceUrlQuerystringProcessorProvider = getServiceUrlQuerystringProcessorProvider;
		this.vehicleInfoGetRestMethodFactory = vehicleInfoGetRestMethodFactory;
		this.vehicleInfoDBWriter = vehicleInfoDBWriter;
		this.ecoDriveDBWriter = ecoDriveDBWriter;
		this.dateProvider = dateProvider;
		this.sharedPreferences = sharedPreferences;
		this.contentResolver = contentResolver;
	}

	@Override
	public Bundle process(Bundle bundle, RequestProcessorCallback callback) {

		// Bundle.getLong returns 0 when a key is absent, so a missing id becomes "0" in the
		// strings built below.
		Long uId = bundle.getLong("com.jalvono.delphi.obu.extra.userId");
		Long vId = bundle.getLong("com.jalvono.delphi.obu.extra.vehicleId");
		// The locale is read once per request and used only for the DTC definitions request.
		String languageCode = appConfigurationManager.retrieveAppLocale();

		String vehicleId = String.valueOf(vId);
		String userId = String.valueOf(uId);

		RestMethod<VehicleSnapshot> restMethod = vehicleInfoGetRestMethodFactory.create(userId, vehicleId);

		RestMethodResult<VehicleSnapshot> result = restMethod.execute();

		// The snapshot's own status is added first, whether or not it succeeded, so a failed fetch
		// still decides part of the combined result even though no follow-up step runs.
		resultBundleList.add(new ResultOnlyRequestProcessorCallback().send(result.getStatusCode(), result.getStatusMsg(), null));
		if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
			// The steps run one after another on the calling thread, and a failed step does not
			// stop the ones after it. The user id is narrowed back to int here, so an id above
			// 2147483647, e.g. 3000000000, makes Integer.parseInt throw NumberFormatException.
			callDTCDefinitionGetProcessor(Integer.parseInt(userId), languageCode);
			updateLastVehicleRefreshDate(vehicleId, dateProvider.get());
			updateVehicleInfoToDB(userId, result);
			callGeofenceGetProcessor(userId, vehicleId);
			callGetServiceUrlQuerystringProcessor(userId, vehicleId);
		}

		return buildFinalCallback(callback);
	}

	private void callDTCDefinitionGetProcessor(int userId, String languageCode) {
		Bundle resultBundle = retrieveDTCDefinitionsFromServer(userId, languageCode);
		processResults(resultBundle);
	}

	private void callGeofenceGetProcessor(String userId, String vehicleId) {
		Bundle resultBundle = retrieveGeofencesFromServer(userId, vehicleId);
		processResults(resultBundle);
	}

	private void callGetServiceUrlQuerystringProcessor(String userId, String vehicleId) {
		Bundle resultBundle = retrieveServiceUrlQuerystringFromServer(userId, vehicleId);
		processResults(resultBundle);
	}

	/**
	 * Copies only the code and message from a sub-processor's reply; if a key is missing, getInt
	 * gives 0 and getString gives null.
	 */
	private void processResults(Bundle resultBundle){
		int resultStatusCode = resultBundle.getInt("com.jalvono.android.extras.code");
		String resultStatusMsg = resultBundle.getString("com.jalvono.android.extras.message");

		resultBundleList.add(new ResultOnlyRequestProcessorCallback().send(resultStatusCode, resultStatusMsg, null));
	}


	private Bundle retrieveDTCDefinitionsFromServer(int userId, String locale) {
		RequestProcessorCallback retrieveDTCDefinitionsRequestCallBack = new ResultOnlyRequestProcessorCallback();
		Bundle retrieveDTCDefinitionsRequestBundle = new Bundle();
		// This request carries the user id as an int, while the geofence and querystring requests
		// carry it as a string.
		retrieveDTCDefinitionsRequestBundle.putInt("com.jalvono.delphi.obu.extra.userId", userId);
		retrieveDTCDefinitionsRequestBundle.putString("com.jalvono.delphi.obu.extra.languageCode", locale);
		return dtcDefinitionsGetProcessorProvider.get().process(retrieveDTCDefinitionsRequestBundle, retrieveDTCDefinitionsRequestCallBack);
	}

	private void updateLastVehicleRefreshDate(String vehicleId, Date date) {
		VehicleRefreshUtil.setRefreshDate(sharedPreferences, vehicleId, date);
	}

	private void updateVehicleInfoToDB(String userId, RestMethodResult<VehicleSnapshot> result) {
		VehicleSnapshot vehicleSnapshot = result.getResource();

		vehicleInfoDBWriter.save(userId, vehicleSnapshot);

		EcoDrive ecoDrive = new EcoDrive();
		//TODO refactor this elsewhere
		// a score of 0 is stored as 100
		ecoDrive.score = (vehicleSnapshot.ecoDriveScore == 0f) ? 100 : vehicleSnapshot.ecoDriveScore;
		// A snapshot without a trend or goodness value is saved with the unknown type instead of
		// null; the score mapping turns 0f into 100 and keeps any other value, e.g. 73.5 stays
		// 73.5.
		ecoDrive.trend = vehicleSnapshot.ecoDriveTrend == null ? EcoDriveTypes.TrendTypes.unknown : vehicleSnapshot.ecoDriveTrend;
		ecoDrive.goodness = vehicleSnapshot.ecoDriveGoodness == null ? EcoDriveTypes.GoodnessTypes.unknown : vehicleSnapshot.ecoDriveGoodness;
		// The eco drive row is keyed by the vehicle id inside the snapshot, not by the id from the
		// request bundle.
		ecoDriveDBWriter.saveEcoDriveScore(String.valueOf(vehicleSnapshot.vehicleId), ecoDrive);
	}

	private Bundle retrieveGeofencesFromServer(String userId, String vehicleId) {
		RequestProcessorCallback retrieveGeofencesRequestCallBack = new ResultOnlyRequestProcessorCallback();
		Bundle retrieveGeofencesRequestBundle = new Bundle();
		retrieveGeofencesRequestBundle.putString("com.jalvono.delphi.obu.extra.userId", userId);
		retrieveGeofencesRequestBundle.putString("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
		return geofencesGetProcessorProvider.get().process(retrieveGeofencesRequestBundle, retrieveGeofencesRequestCallBack);
	}

	private Bundle retrieveServiceUrlQuerystringFromServer(String userId, String vehicleId) {
		RequestProcessorCallback retrieveServiceUrlQuerystringRequestCallBack = new ResultOnlyRequestProcessorCallback();
		Bundle retrieveServiceUrlQuerystringRequestBundle = new Bundle();
		retrieveServiceUrlQuerystringRequestBundle.putString("com.jalvono.delphi.obu.extra.userId", userId);
		retrieveServiceUrlQuerystringRequestBundle.putString("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
		return getServiceUrlQuerystringProcessorProvider.get().process(retrieveServiceUrlQuerystringRequestBundle, retrieveServiceUrlQuerystringRequestCallBack);
	}

	/**
	 * Merges the codes and messages of every bundle in resultBundleList into the single code and
	 * message that the caller's callback receives.
	 */
	private Bundle buildFinalCallback(RequestProcessorCallback finalCallback) {

		int finalStatusCode = RequestHelperUtil.getFinalStatusCode(resultBundleList);
		String finalCallbackMsg = RequestHelperUtil.getFinalCallbackMsg(resultBundleList);

		return finalCallback.send(finalStatusCode, finalCallbackMsg, null);
	}
}
