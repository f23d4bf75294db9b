/*
 * Loads one health report of one vehicle with a GET request and reads the reply as
 * DiagnosticTroubleCodes. The template bound as "GetVehicleHealthReportResourcePath" is filled
 * with three string ids that VehicleHealthReportGetRestMethodFactory supplies per call. The
 * overrides give DelphiRestMethod the URI, the request and the parser it needs for this resource.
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
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;

import java.net.URI;

public class VehicleHealthReportGetRestMethod extends DelphiRestMethod<DiagnosticTroubleCodes>{

	private String resourcePath;
	/**
	 * The ids are kept as strings, unlike the long ids of VehicleAlertsGetRestMethod, and go into
	 * the path exactly as given.
	 */
	private String userId;
	private String vehicleId;
	private String healthReportId;
	
	@Inject
	VehicleHealthReportGetRestMethod(RestClient restClient, 
			SessionManager sessionManager, 
			HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper, 
			UserConfigurationManager userConfigurationManager,
			@Named("GetVehicleHealthReportResourcePath") String resourcePath,
			@Assisted("userId") String userId,
			@Assisted("vehicleId") String vehicleId,
			@Assisted("healthReportId") String healthReportId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.userId = userId;
		this.vehicleId = vehicleId;
		this.healthReportId = healthReportId;
	}

	@Override
	protected String getLogTag() {
		return VehicleHealthReportGetRestMethod.class.getSimpleName();
	}

	@Override
	protected URI buildURI() {
		// Each id replaces every copy of its placeholder with no URL encoding. For example, userId
		// "7", vehicleId "42" and healthReportId "3" turn "{userId}/{vehicleId}/{healthReportId}"
		// into "7/42/3". A null id makes String.replace throw NullPointerException, and an id
		// holding characters illegal in a URI makes URI.create throw IllegalArgumentException.
		return URI.create(resourcePath.replace("{userId}", userId)
				.replace("{vehicleId}", vehicleId)
				.replace("{healthReportId}", healthReportId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected DiagnosticTroubleCodes parseResponseBody(String responseBody) {
		// A default Gson with no extra adapters maps the JSON onto DiagnosticTroubleCodes by field
		// name.
		return new Gson().fromJson(responseBody, DiagnosticTroubleCodes.class);
	}

}
