/*
 * Sends a user's new credentials to the server with a PUT and maps the JSON reply into a
 * UserCredential. The constructor takes the path template from a named binding, and the user id,
 * the credential and a first-time flag from the assisted factory. buildURI puts the user id into
 * the {userId} placeholder, buildRequest serializes the stored credential with Gson as the request
 * body, and parseResponseBody maps the reply with Gson as well.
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
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;

import java.net.URI;

/**
 * Changes password for a given user
 */
public class ChangePasswordRestMethod extends DelphiRestMethod<UserCredential> {

	private final String resourcePath;
	private final String userId;
	private final boolean firstTimeCredentialUpdateComplete;
	/**
	 * Held by reference and serialized whole into the body, so every field Gson serializes goes
	 * into the request.
	 */
	private final UserCredential userCredential;

	@Inject
	ChangePasswordRestMethod(RestClient restClient, SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("ChangePasswordResourcePath")
			String resourcePath,
			@Assisted("userId")
			String userId,
			@Assisted("userCredential")
			UserCredential userCredential,
			@Assisted("firstTimeCredentialUpdateComplete")
			boolean firstTimeCredentialUpdateComplete) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);

		this.resourcePath = resourcePath;
		this.userId = userId;
		this.userCredential = userCredential;
		this.firstTimeCredentialUpdateComplete = firstTimeCredentialUpdateComplete;
	}

	@Override
	protected String getLogTag() {
		return ChangePasswordRestMethod.class.getSimpleName();
	}

	@Override
	protected UserCredential parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, UserCredential.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// Gson serializes the credential on each call, so its state at that moment is what is
		// sent; getBytes uses the platform default charset.
		String jsonData = new Gson().toJson(userCredential, UserCredential.class);
		return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(jsonData.getBytes()).build();
	}

	@Override
	protected URI buildURI() {
		// Only {userId} is filled; with user 42, a template /users/{userId}/password becomes
		// /users/42/password, and a null userId makes replace throw NullPointerException.
		return URI.create(resourcePath.replace("{userId}", userId));
	}
}
