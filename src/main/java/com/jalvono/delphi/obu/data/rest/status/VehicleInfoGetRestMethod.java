/*
 * Fetches one vehicle's snapshot over REST. buildURI fills the injected path template with the
 * user and vehicle ids. buildRequest wraps a URI in a GET with no body. parseResponseBody turns
 * the JSON reply into a VehicleSnapshot, using the Date-aware Gson from
 * VehicleSnapshotGsonBuilder. Instances come from VehicleInfoGetRestMethodFactory, which supplies
 * the two ids per call while Guice injects everything else.
 */
package com.jalvono.delphi.obu.data.rest.status;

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
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;

import java.net.URI;

public class VehicleInfoGetRestMethod  extends DelphiRestMethod<VehicleSnapshot> {
	private String resourcePathUri;
	private String userId;
	private String vehicleId;

	@Inject
	public VehicleInfoGetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
			@Named("GetVehicleInfoResourcePath")  String resourcePathUri, @Assisted("userId")String userId,@Assisted("vehicleId") String vehicleId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePathUri = resourcePathUri;
		this.userId = userId;
		this.vehicleId = vehicleId;
	}

	@Override
	protected String getLogTag() {
		return VehicleInfoGetRestMethod.class.getSimpleName();
	}

	@Override
	protected VehicleSnapshot parseResponseBody(String responseBody) {
		return VehicleSnapshotGsonBuilder.build().fromJson(responseBody, VehicleSnapshot.class);
	}

	@Override
	protected URI buildURI() {
		// Each replace swaps every occurrence of the literal placeholder, and a template without
		// it is left unchanged. A null id is written as the text "null".
		String replacedResourcePath = resourcePathUri.replace("{userId}", String.valueOf(userId));
		// No encoding happens here, so URI.create throws IllegalArgumentException if an id holds
		// characters a URI can't carry, such as spaces.
		return URI.create(replacedResourcePath.replace("{vehicleId}", String.valueOf(vehicleId)));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}
}
