/*
 * Updates a vehicle's identification with a PUT whose body is the VehicleIdentification as JSON.
 * The reply is parsed as a VehicleSnapshot, not as the type that was sent. The factory supplies
 * the userId and the identification. The vehicle id in the path is read from that identification,
 * so one object drives both the URI and the body. The template is injected under the name
 * UpdateVehicleIdentificationPath.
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
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;

import java.net.URI;

public class VehicleIdentificationSetRestMethod extends DelphiRestMethod<VehicleSnapshot> {

	private String resourcePathUri;
	private String userId;
	private VehicleIdentification vehicleIdentification;

	@Inject
	public VehicleIdentificationSetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("UpdateVehicleIdentificationPath") String resourcePathUri, @Assisted("userId") String userId, @Assisted("vehicleIdentification") VehicleIdentification vehicleIdentification) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePathUri = resourcePathUri;
		this.userId = userId;
		this.vehicleIdentification = vehicleIdentification;
	}

	@Override
	protected String getLogTag() {
		return VehicleIdentificationSetRestMethod.class.getSimpleName();
	}

	@Override
	protected VehicleSnapshot parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, VehicleSnapshot.class);
	}

	@Override
	protected URI buildURI() {
		String pathWithUserId = this.resourcePathUri.replace("{userId}", this.userId);
		// The "{vehicleId}" value comes from vehicleIdentification.vehicleId. For example,
		// "/users/{userId}/vehicles/{vehicleId}" with "u1" and "v9" becomes
		// "/users/u1/vehicles/v9". A null userId or vehicleId throws NullPointerException.
		return URI.create(pathWithUserId.replace("{vehicleId}", this.vehicleIdentification.vehicleId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// Serialized at request time, and getBytes encodes it with the platform default charset.
		String jsonData = new Gson().toJson(vehicleIdentification, VehicleIdentification.class);
		return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(jsonData.getBytes()).build();
	}
}
