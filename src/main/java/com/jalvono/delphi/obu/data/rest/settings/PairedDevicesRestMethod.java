/*
 * Fetches the devices paired with a user's OBU using a GET, and parses the JSON reply into
 * PairedDevices. The factory passes userId and obuId. The template named PairedDevicesResourcePath
 * and the REST collaborators are injected. buildURI substitutes both ids, and buildRequest sends
 * that URI without a body.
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

public class PairedDevicesRestMethod extends DelphiRestMethod<PairedDevices> {

	private final String resourcePath;
	private final String userId;
	private final String obuId;

	@Inject
	PairedDevicesRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("PairedDevicesResourcePath") String resourcePath, @Assisted("userId") String userId, @Assisted("obuId") String obuId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.userId = userId;
		this.obuId = obuId;
	}

	@Override
	protected String getLogTag() {
		return PairedDevicesRestMethod.class.getSimpleName();
	}

	@Override
	protected PairedDevices parseResponseBody(String responseBody) {
		// A new Gson is created on each call. A body that is not valid JSON makes fromJson throw
		// JsonSyntaxException.
		return new Gson().fromJson(responseBody, PairedDevices.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected URI buildURI() {
		// Every literal occurrence of each placeholder is replaced. For example,
		// "/users/{userId}/obus/{obuId}/devices" with "u1" and "o2" gives
		// "/users/u1/obus/o2/devices". A null id throws NullPointerException.
		String pathWithUserId           = this.resourcePath.replace("{userId}", this.userId);
		return URI.create(pathWithUserId.replace("{obuId}", this.obuId));
	}
}
