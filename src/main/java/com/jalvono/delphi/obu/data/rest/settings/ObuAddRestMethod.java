/*
 * Registers an OBU for a user by POSTing the OBU as JSON, then maps the reply into a UserInfo. The
 * path template comes from the VddAddResourcePath binding; the OBU and user id come from the
 * assisted factory. buildURI fills {userId}, buildRequest serializes the stored Obu with Gson into
 * the body, and parseResponseBody reads the reply with Gson.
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
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.core.UserInfo;

import java.net.URI;

/**
 * Adds a new OBU to the Cloud service
 */
public class ObuAddRestMethod extends DelphiRestMethod<UserInfo> {
	private String resourcePathUri;
	/**
	 * Kept by reference and serialized only when buildRequest runs, so its state at that moment is
	 * what is sent.
	 */
	private Obu obu;
	private String userId;

	@Inject
	public ObuAddRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("VddAddResourcePath")
			String resourcePathUri,
			@Assisted("obu")
			Obu obu,
			@Assisted("userId")
			String userId) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);

		this.resourcePathUri = resourcePathUri;
		this.obu = obu;
		this.userId = userId;
	}

	@Override
	protected String getLogTag() {
		return ObuAddRestMethod.class.getSimpleName();
	}

	@Override
	protected UserInfo parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, UserInfo.class);
	}

	@Override
	protected URI buildURI() {
		// With user 42, a template /users/{userId}/obus becomes /users/42/obus; a null userId
		// makes replace throw NullPointerException before any request is built.
		return URI.create(resourcePathUri.replace("{userId}", userId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri)
				.method(RestClient.Method.POST)
				.body(new Gson().toJson(obu, Obu.class).getBytes())
				.build();
	}
}
