/*
 * Updates one alert configuration of a vehicle with a PUT whose body is that configuration as
 * JSON, and parses the reply into VehicleAlertConfiguration. The URI is the alert-configuration
 * template with userId and vehicleId filled in and the configuration's own id appended. A single
 * Gson held in a field serves both serialization and parsing.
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
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;

import java.net.URI;

public class VehicleAlertConfigurationSetRestMethod extends DelphiRestMethod<VehicleAlertConfiguration> {

	private String userId;
	private String vehicleId;
	private VehicleAlertConfiguration vehicleAlertConfiguration;
	private String resourcePathUri;
	/**
	 * Created along with the object and shared by buildRequest and parseResponseBody.
	 */
	private Gson gson = new Gson();

	@Inject
	public VehicleAlertConfigurationSetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigutator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("AlertConfigurationResourcePath") String resourcePathUri, @Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId, @Assisted("vehicleAlertConfiguration") VehicleAlertConfiguration vehicleAlertConfiguration) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);
		this.resourcePathUri = resourcePathUri;
		this.userId = userId;
		this.vehicleId = vehicleId;
		this.vehicleAlertConfiguration = vehicleAlertConfiguration;
	}

	@Override
	protected String getLogTag() {
		return VehicleAlertConfigurationSetRestMethod.class.getSimpleName();
	}

	@Override
	protected VehicleAlertConfiguration parseResponseBody(String responseBody) {
		return gson.fromJson(responseBody, VehicleAlertConfiguration.class);
	}

	@Override
	protected URI buildURI() {
		// Through String.valueOf, a null id becomes the text "null" rather than throwing.
		String pathWithUserId = this.resourcePathUri.replace("{userId}", String.valueOf(this.userId));
		String pathWithVehicleId = pathWithUserId.replace("{vehicleId}", String.valueOf(this.vehicleId));
		// The id is appended with no separator, so it forms its own path segment only if the
		// template ends in "/". For example, "/users/u1/vehicles/v9/alerts/" plus id "42" gives
		// "/users/u1/vehicles/v9/alerts/42". A null configuration or a null id throws
		// NullPointerException here.
		return URI.create(pathWithVehicleId.concat(this.vehicleAlertConfiguration.id));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// The body is serialized at request time with the shared Gson. getBytes encodes it with
		// the platform default charset.
		String jsonData = gson.toJson(this.vehicleAlertConfiguration, VehicleAlertConfiguration.class);
		return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(jsonData.getBytes()).build();
	}

}
