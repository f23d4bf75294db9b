/*
 * Fetches the alert list of one vehicle with a GET request and maps the JSON reply onto
 * VehicleAlerts. Guice builds each instance: the path template comes from the "GetVehicleAlerts"
 * binding, and the user and vehicle ids come from VehicleAlertsGetRestMethodFactory. The overrides
 * fill in what DelphiRestMethod leaves open. buildURI puts the ids into the template, buildRequest
 * wraps that URI in a bodiless GET, and parseResponseBody turns the reply text into the model.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

import java.net.URI;

public class VehicleAlertsGetRestMethod extends DelphiRestMethod<VehicleAlerts> {
	
	private String resourcePath;
	private long userId;
	private long vehicleId;

	/**
	 * Both assisted values are longs, so Guice can match them to the factory's arguments only by
	 * their "userId" and "vehicleId" names.
	 */
	@Inject
	VehicleAlertsGetRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("GetVehicleAlerts") String resourcePath,
			@Assisted("userId") long userId,
			@Assisted("vehicleId") long vehicleId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.userId = userId;
		this.vehicleId = vehicleId;
	}

	@Override
	protected String getLogTag() {
		return VehicleAlertsGetRestMethod.class.getSimpleName();
	}

	@Override
	protected VehicleAlerts parseResponseBody(String responseBody) {
		// A new default Gson maps JSON fields to VehicleAlerts fields by name. An empty body gives
		// null rather than an object.
		return new Gson().fromJson(responseBody, VehicleAlerts.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected URI buildURI() {
		// replace swaps every occurrence of each placeholder for the decimal text of the id. For
		// example, "/users/{userId}/vehicles/{vehicleId}" with ids 7 and 42 becomes
		// "/users/7/vehicles/42". A placeholder missing from the template is simply skipped.
		return URI.create(resourcePath.replace("{userId}", String.valueOf(userId)).replace("{vehicleId}", String.valueOf(vehicleId)));
	}
}
