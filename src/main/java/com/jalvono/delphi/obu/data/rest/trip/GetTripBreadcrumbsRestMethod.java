/*
 * Loads the breadcrumb trail of a single trip. buildURI fills {userId} from the assisted id, and
 * fills {vehicleId}, {utcstartlong} and {utcendlong} from the TripStartEndTime. buildRequest wraps
 * a URI in a GET with no body. parseResponseBody reads TripBreadcrumbs with
 * TripBreadcrumbsGsonBuilder's Gson. Instances come from GetTripBreadcrumbsRestMethodFactory.
 */
package com.jalvono.delphi.obu.data.rest.trip;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.trip.TripBreadcrumbs;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import java.net.URI;

import javax.inject.Named;

public class GetTripBreadcrumbsRestMethod extends DelphiRestMethod<TripBreadcrumbs> {

	private final long userId;
	private final String resourcePath;
	/**
	 * Held only to supply the vehicle id and time range to buildURI.
	 */
	private final TripStartEndTime tripStartEndTime;

	@Inject
	GetTripBreadcrumbsRestMethod(RestClient restClient, SessionManager sessionManager,
			HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("GetTripBreadcrubsResourcePath") String resourcePath, @Assisted("user_id") long userId,
			@Assisted("trip_start_end_info") TripStartEndTime tripStartEndTime) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.userId = userId;
		this.resourcePath = resourcePath;
		this.tripStartEndTime = tripStartEndTime;
	}

	@Override
	protected String getLogTag() {
		return GetTripBreadcrumbsRestMethod.class.getSimpleName();
	}

	@Override
	protected TripBreadcrumbs parseResponseBody(String responseBody) {
		return TripBreadcrumbsGsonBuilder.build().fromJson(responseBody, TripBreadcrumbs.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected URI buildURI() {
		// A null tripStartEndTime fails here with NullPointerException, not in the constructor.
		// Example: with userId 7, vehicleId 12, startTime 1000 and endTime 2000,
		// "{userId}/{vehicleId}/{utcstartlong}/{utcendlong}" becomes "7/12/1000/2000".
		return URI.create(resourcePath
				.replace("{userId}", String.valueOf(userId))
				.replace("{vehicleId}", String.valueOf(tripStartEndTime.vehicleId))
				.replace("{utcstartlong}", String.valueOf(tripStartEndTime.startTime))
				.replace("{utcendlong}", String.valueOf(tripStartEndTime.endTime)));
	}
}
