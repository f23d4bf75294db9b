/*
 * Saves a user's profile by sending the given UserProfileInfo as a JSON body in a PUT, and parses
 * the reply into UserProfileInfo. It is injected with the same template name,
 * UserProfileInfoResourcePath, as UserProfileInfoGetRestMethod, so both build the same URI and
 * differ only in method and body. The factory supplies the profile and the userId.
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
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

import java.net.URI;

public class UserProfileInfoSetRestMethod extends DelphiRestMethod<UserProfileInfo> {

	private String resourcePathUri;
	private UserProfileInfo userProfileInfo;
	private String userId;

	@Inject
	public UserProfileInfoSetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigutator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("UserProfileInfoResourcePath") String resourcePathUri, @Assisted("userProfileInfo") UserProfileInfo userProfileInfo, @Assisted("userId") String userId) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);
		this.resourcePathUri = resourcePathUri;
		this.userProfileInfo = userProfileInfo;
		this.userId = userId;
	}

	@Override
	protected String getLogTag() {
		return UserProfileInfoSetRestMethod.class.getSimpleName();
	}

	@Override
	public UserProfileInfo parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, UserProfileInfo.class);
	}

	@Override
	protected URI buildURI() {
		// Only "{userId}" is filled, in every occurrence. For example, "u1" turns
		// "/users/{userId}/profile" into "/users/u1/profile".
		String pathWithUserId = this.resourcePathUri.replace("{userId}", this.userId);
		return URI.create(pathWithUserId);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// The profile is serialized only when the request is built. getBytes encodes it with the
		// platform default charset.
		String jsonData = new Gson().toJson(this.userProfileInfo, UserProfileInfo.class);
		return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(jsonData.getBytes()).build();
	}
}
