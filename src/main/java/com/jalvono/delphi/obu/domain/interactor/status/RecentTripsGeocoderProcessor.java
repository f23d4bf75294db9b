/*
 * Reverse-geocodes the start and end points of a recent trip and stores the resulting addresses
 * for that trip. process unpacks the points from the request bundle and hands the vehicle and
 * ignition cycle ids to the DB writer. It then sends each valid point synchronously through
 * GeocoderProcessor and adds the first address of each lookup to the writer's batch. Finally it
 * saves the batch and reports one status code and message, built by RecentTripGeocoderResultUtil
 * from the collected result bundles.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.RecentTripsGeocoderDBWriter;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPoints;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPointsParcelable;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class RecentTripsGeocoderProcessor implements Processor {

	private Context context;
	private GeocoderProcessor geocoderProcessor;
	private RecentTripsGeocoderDBWriter recentTripsGeocoderDBWriter;
	private String vehicleId;
	private String ignitionCycleId;
	/**
	 * Holds one result bundle per geocoded point, each tagged with its location type;
	 * buildFinalCallback reads it.
	 */
	private List<Bundle> resultBundleList;
	
	@Inject
	public RecentTripsGeocoderProcessor(Context context,
			GeocoderProcessor geocoderProcessor,
			RecentTripsGeocoderDBWriter recentTripsGeocoderDBWriter) {
		
		this.context = context;
		this.geocoderProcessor = geocoderProcessor;
		this.recentTripsGeocoderDBWriter = recentTripsGeocoderDBWriter;
		resultBundleList = new ArrayList<Bundle>();
	}

	@Override
	public Bundle process(Bundle requestBundle, RequestProcessorCallback requestProcessorCallback) {
		
		RecentTripGeoPoints recentTripGeoPoints = unparcelRecentTripGeoPoints(requestBundle);
		// Runs after unparcelling because that step sets the ids the writer needs.
		initializeDBWriterParams();
		
		if (recentTripGeoPoints!=null) {
			reverseGeocodeLocation(recentTripGeoPoints.startGeoPoint);
			reverseGeocodeLocation(recentTripGeoPoints.endGeoPoint);
			
			// Saved once after both points, so the start and end addresses are written together in
			// one batch.
			recentTripsGeocoderDBWriter.saveBatch();
		}
		return buildFinalCallback(requestProcessorCallback);
	}
	
	private RecentTripGeoPoints unparcelRecentTripGeoPoints(Bundle requestBundle) {
		RecentTripGeoPoints recentTripGeoPoints = null;
		
		RecentTripGeoPointsParcelable recentTripGeoPointsParcelable = requestBundle.getParcelable(
				"com.jalvono.delphi.obu.extra.recentTripGeoPointsParcelable");
		if(recentTripGeoPointsParcelable!=null) {
			recentTripGeoPoints = recentTripGeoPointsParcelable.getRecentTripGeoPoints();
			vehicleId = recentTripGeoPoints.vehicleId;
			ignitionCycleId = recentTripGeoPoints.ignitionCycleId;
		}
		return recentTripGeoPoints;
	}
	
	private void initializeDBWriterParams() {
		recentTripsGeocoderDBWriter.setVehicleId(vehicleId);
		recentTripsGeocoderDBWriter.setIgnitionCycleId(ignitionCycleId);
	}
	
	private void reverseGeocodeLocation(RecentTripGeoPoints.RecentTripGeoPoint recentTripGeoPoint) {
		if(geoPointExistsAndValid(recentTripGeoPoint)) {
			Bundle resultBundle = callReverseGeocoder(recentTripGeoPoint);
			processGeocoderResults(recentTripGeoPoint, resultBundle);
		}
	}
	
	
	private boolean geoPointExistsAndValid(RecentTripGeoPoints.RecentTripGeoPoint recentTripGeoPoint) {
		// A point is valid only if both coordinates are nonzero, e.g. (0.0, 12.5) is skipped. A
		// skipped point adds no result bundle, so it is never reported as a failure.
		return (recentTripGeoPoint!=null && recentTripGeoPoint.latitude.doubleValue()!=0.0 && recentTripGeoPoint.longitude.doubleValue()!=0.0);
		
	}
	private Bundle callReverseGeocoder(RecentTripGeoPoints.RecentTripGeoPoint recentTripGeoPoint) {
		Ln.d("Starting GeocoderProcessor request for %s location", recentTripGeoPoint.locationType);
		// Invoke the Geocoder
		RequestProcessorCallback requestProcessorCallback = new ResultOnlyRequestProcessorCallback(); 
		// The bundle returned by process is used as the result, so the status code and geocoder
		// results are read from it.
		Bundle resultBundle = geocoderProcessor.process(getRequestBundle(recentTripGeoPoint), requestProcessorCallback);
		
		return resultBundle;
	}
	
	private Bundle getRequestBundle(RecentTripGeoPoints.RecentTripGeoPoint recentTripGeoPoint) {
		LatLon latLon = new LatLon(recentTripGeoPoint.latitude.doubleValue(), recentTripGeoPoint.longitude.doubleValue());
		return GeocoderParam.toBundle(latLon);
	}

	private void processGeocoderResults(RecentTripGeoPoints.RecentTripGeoPoint recentTripGeoPoint, Bundle resultBundle) {
		GeocoderResults geocoderResults = resultBundle.getParcelable("com.jalvono.delphi.extra.geocoderResults");
		
		if(geocoderResults!=null && !geocoderResults.isEmpty()) {
			// Only the first address is stored; a lookup with no results adds nothing to the
			// batch, but its bundle is still collected.
			recentTripsGeocoderDBWriter.addBatch(geocoderResults.get(0), recentTripGeoPoint.locationType);
		}
		// The "start" or "end" tag lets RecentTripGeocoderResultUtil pick the matching failure
		// text.
		resultBundle.putString("locationType", recentTripGeoPoint.locationType);
		resultBundleList.add(resultBundle);
	}

	private Bundle buildFinalCallback(RequestProcessorCallback requestProcessorCallback) {
		// 500 if any collected lookup failed, otherwise 200.
		int finalStatusCode = RecentTripGeocoderResultUtil.getFinalStatusCode(resultBundleList);
		String finalCallbackMsg = RecentTripGeocoderResultUtil.buildCallbackMsg(context, resultBundleList);
		return requestProcessorCallback.send(
				finalStatusCode,
				finalCallbackMsg,
				null);
	}
}
