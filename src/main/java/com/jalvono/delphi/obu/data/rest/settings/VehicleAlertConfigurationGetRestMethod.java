/*
 * Fetches one vehicle's alert configurations for a user with a GET, and parses the reply into
 * VehicleAlertConfigurations. The factory supplies userId and vehicleId. The injected template is
 * the same AlertConfigurationResourcePath that VehicleAlertConfigurationSetRestMethod extends with
 * a configuration id. buildURI fills both placeholders, and buildRequest sends no body.
 */
package com.jalvono.delphi.obu.data.rest.settings;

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
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;

import java.net.URI;

public class VehicleAlertConfigurationGetRestMethod extends DelphiRestMethod<VehicleAlertConfigurations> {

	private String resourcePathUri;
	private String vehicleId;
	private String userId;

	@Inject
	public VehicleAlertConfigurationGetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("AlertConfigurationResourcePath") String resourcePathUri, @Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePathUri = resourcePathUri;
		this.vehicleId = vehicleId;
		this.userId =userId;
	}

	@Override
	protected String getLogTag() {
		return VehicleAlertConfigurationGetRestMethod.class.getSimpleName();
	}

	@Override
	protected VehicleAlertConfigurations parseResponseBody(String responseBody) {
		// A new Gson is created for each parse. Malformed JSON makes fromJson throw
		// JsonSyntaxException.
		return new Gson().fromJson(responseBody, VehicleAlertConfigurations.class);
	}

	@Override
	protected URI buildURI() {
		// String.valueOf turns a null id into the text "null" instead of throwing, so a missing id
		// becomes a "null" path segment. For example,
		// "/users/{userId}/vehicles/{vehicleId}/alerts/" with "u1" and "v9" becomes
		// "/users/u1/vehicles/v9/alerts/".
		String pathWithUserId = this.resourcePathUri.replace("{userId}", String.valueOf(this.userId));
		String pathWithVehicleId = pathWithUserId.replace("{vehicleId}", String.valueOf(this.vehicleId));
		return URI.create(pathWithVehicleId);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

}
