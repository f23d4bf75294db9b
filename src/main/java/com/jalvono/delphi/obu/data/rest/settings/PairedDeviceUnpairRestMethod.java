/*
 * Builds a DELETE request that unpairs one device from a user's OBU, and parses the server's JSON
 * reply into PairedDevices. The factory supplies userId, obuId and deviceId. The path template and
 * the REST collaborators come from the injector. buildURI fills the template, and buildRequest
 * wraps that URI with no body.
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
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;

import java.net.URI;

public class PairedDeviceUnpairRestMethod extends DelphiRestMethod<PairedDevices> {

	private final String resourcePath;
	private final String userId;
	private final String obuId;
	/**
	 * Plain int. buildURI writes it as decimal text through String.valueOf, so 7 becomes "7".
	 */
	private final int deviceId;

	@Inject
	PairedDeviceUnpairRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("PairedDeviceAuthorizationOrUnpairResourcePath") String resourcePath, @Assisted("userId") String userId, @Assisted("obuId") String obuId, @Assisted("deviceId") int deviceId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.userId = userId;
		this.obuId = obuId;
		this.deviceId = deviceId;
	}

	@Override
	protected String getLogTag() {
		return PairedDeviceUnpairRestMethod.class.getSimpleName();
	}

	@Override
	protected PairedDevices parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, PairedDevices.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.DELETE).build();
	}

	@Override
	protected URI buildURI() {
		// Each replace swaps every literal occurrence of its placeholder. With a template such as
		// "/users/{userId}/obus/{obuId}/devices/{deviceId}" and the values "u1", "o2" and 7, the
		// result is "/users/u1/obus/o2/devices/7". A null userId or obuId makes replace throw
		// NullPointerException.
		String pathWithUserId           = this.resourcePath.replace("{userId}", this.userId);
		String pathWithObuId            = pathWithUserId.replace("{obuId}", this.obuId); 
		String pathWithDeviceId 		= pathWithObuId.replace("{deviceId}", String.valueOf(this.deviceId));
		// URI.create throws IllegalArgumentException if an inserted id contains characters that
		// are illegal in a URI, such as spaces.
		return URI.create(pathWithDeviceId);
	}
}
