/*
 * Loads a user's profile with a GET on a path built from the userId, and parses the reply into
 * UserProfileInfo. It keeps its own reference to the RestClient and returns it from getRestClient;
 * this is the same instance it passes to the superclass constructor. Date fields in the reply are
 * decoded by the deserializer that JsonUtil provides.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.jalvono.delphi.obu.util.JsonUtil;

import java.net.URI;
import java.util.Date;

public class UserProfileInfoGetRestMethod extends DelphiRestMethod<UserProfileInfo> {

	/**
	 * Assigned once in the constructor and returned unchanged by getRestClient.
	 */
	private RestClient restClient;
	private String resourcePath;
	private String userId;

	@Inject
	UserProfileInfoGetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("UserProfileInfoResourcePath") String resourcePath, @Assisted("userId") String userId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.restClient = restClient;
		this.resourcePath = resourcePath;
		this.userId = userId;
	}

	@Override
	protected String getLogTag() {
		return UserProfileInfoGetRestMethod.class.getSimpleName();
	}

	@Override
	protected RestClient getRestClient() {
		return this.restClient;
	}

	@Override
	protected UserProfileInfo parseResponseBody(String responseBody) {
		// The adapter is registered only for java.util.Date, so all other fields use Gson's
		// default mapping. A new Gson is built on every parse.
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, JsonUtil.getAspNetDateJsonDeserializer()).create();
		return gson.fromJson(responseBody, UserProfileInfo.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected URI buildURI() {
		// "{userId}" is replaced wherever it appears, and no other placeholder is filled. For
		// example, "/users/{userId}/profile" with "u1" becomes "/users/u1/profile".
		String pathWithUserId = this.resourcePath.replace("{userId}", this.userId);
		return URI.create(pathWithUserId);
	}
}
