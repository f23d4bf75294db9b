/*
 * Reads an OBU's hotspot configuration with a GET and maps the JSON reply into ObuHotspotConfig.
 * The path template is the obuHotspotConfigSetResourcePath binding, the same one
 * ObuHotspotConfigSetRestMethod sends its PUT to. The user and OBU ids come from the assisted
 * factory; buildURI fills {userId} and {obuId}, and buildRequest wraps a given URI in a GET with
 * no body.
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
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;

import java.net.URI;

/**
 * Returns an OBU's hotspot configuration
 */
public class ObuHotspotConfigGetRestMethod extends DelphiRestMethod<ObuHotspotConfig> {

	private String resourcePathString;
	private String userId;
	private String obuId;

	@Inject
	public ObuHotspotConfigGetRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("obuHotspotConfigSetResourcePath")
			String resourcePathString,
			@Assisted("userId")
			String userId,
			@Assisted("obuId")
			String obuId) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);

		this.resourcePathString = resourcePathString;
		this.userId = userId;
		this.obuId = obuId;
	}

	@Override
	protected String getLogTag() {
		return ObuHotspotConfigGetRestMethod.class.getSimpleName();
	}

	@Override
	protected ObuHotspotConfig parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, ObuHotspotConfig.class);
	}

	@Override
	protected URI buildURI() {
		// With template /users/{userId}/obus/{obuId}/hotspot and ids 42 and 7 the URI is
		// /users/42/obus/7/hotspot; a null id makes replace throw NullPointerException, and
		// invalid syntax makes URI.create throw IllegalArgumentException.
		return URI.create(resourcePathString.replace("{userId}", userId).replace("{obuId}", obuId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}
}
