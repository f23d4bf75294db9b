/*
 * Fetches a user's profile information with an HTTP GET and maps the JSON reply to UserInfo. The
 * app locale is read once in the constructor, and buildURI later fills both the userId and that
 * language code into the injected path template, so a locale change after construction does not
 * reach an existing instance. buildRequest issues a bodiless GET, and parseResponseBody uses a
 * Gson with a dedicated deserializer for Date fields.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.core.UserInfo;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.net.URI;
import java.util.Date;

public class UserInfoGetRestMethod extends DelphiRestMethod<UserInfo> {

	private String languageCode;
	private String resourcePath;
	private String userId;

	@Inject
	UserInfoGetRestMethod(RestClient restClient,
			SessionManager session,
			HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper,
			AppConfigurationManager appConfigurationManager,
			UserConfigurationManager userConfigurationManager,
			@Named("GetUserInfoResourcePath") String resourcePath,
			@Assisted("userId") String userId) {

		super(restClient, session, headerConfigurator, serverErrorHelper, userConfigurationManager);

		this.languageCode = appConfigurationManager.retrieveAppLocale();
		this.resourcePath = resourcePath;
		this.userId = userId;
	}

	@Override
	protected String getLogTag() {
		return UserInfoGetRestMethod.class.getSimpleName();
	}

	@Override
	protected UserInfo parseResponseBody(String responseBody) {

		/*
		 * Register the AspNet date deserializer for java.util.Date.
		 */
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, JsonUtil.getAspNetDateJsonDeserializer())
				.create();

		// Only fields declared as java.util.Date go through the registered JsonUtil deserializer;
		// every other field uses Gson's default mapping, and malformed JSON throws
		// JsonSyntaxException.
		return gson.fromJson(responseBody, UserInfo.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri)
				.method(RestClient.Method.GET)
				.build();
	}

	@Override
	protected URI buildURI() {
		// Replacements run in order, userId first: users/{userId}/info/{language} with userId 7
		// and language en becomes users/7/info/en, and a null value is written as the text null.
		String path = resourcePath.replace("{userId}", String.valueOf(userId)).replace("{language}", String.valueOf(languageCode));
		URI resourceUri = URI.create(path);

		return resourceUri;
	}

}
