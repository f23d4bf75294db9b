/*
 * Fetches the list of clients on an OBU's hotspot with a GET and maps the JSON reply into
 * ObuHotspotClients. The path template comes from a named binding, the user and OBU ids from the
 * assisted factory. buildURI fills both placeholders and, when the result is not valid URI syntax,
 * logs at debug level and returns null instead of throwing; buildRequest wraps a given URI in a
 * GET.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import android.util.Log;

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
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Get list of devices that the OBU is sharing a hotspot with
 */
public class ObuHotspotClientsGetRestMethod extends DelphiRestMethod<ObuHotspotClients> {
	private String resourcePathString;
	private String userId;
	private String obuId;
	/**
	 * One Gson per instance, reused by every parseResponseBody call instead of a new one each
	 * time.
	 */
	private Gson gson = new Gson();


	@Inject
	public ObuHotspotClientsGetRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("GetObuHotspotClientsResourcePath")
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
		return ObuHotspotClientsGetRestMethod.class.getSimpleName();
	}

	@Override
	protected ObuHotspotClients parseResponseBody(String responseBody) {
		return gson.fromJson(responseBody, ObuHotspotClients.class);
	}

	@Override
	protected URI buildURI() {

		String replacedResourcePath = resourcePathString.replace("{userId}", userId);
		// Order does not matter, since each pass swaps only its own literal placeholder:
		// /users/{userId}/obus/{obuId}/clients with ids 42 and 7 gives /users/42/obus/7/clients.
		replacedResourcePath = replacedResourcePath.replace("{obuId}", obuId);

		URI resourcePathUri = null;
		// The checked URISyntaxException is caught and only logged, so a bad path yields a null
		// URI rather than an exception.
		try {
			resourcePathUri = new URI(replacedResourcePath);
		} catch (URISyntaxException e) {
			Log.d(getLogTag(), "URISyntaxException: Error parsing string '" + replacedResourcePath + "' into URI.");
		}

		return resourcePathUri;
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}
}
