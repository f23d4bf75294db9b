/*
 * Reads a user's default dealer with a GET request and parses it into a Dealer. It shares the
 * "GetOrSetDefaultDealersResourcePath" template with SetDefaultDealerRestMethod. The two requests
 * differ only in the HTTP method and the body. Only the {userId} placeholder is filled, and dates
 * in the reply are read as ISO 8601.
 */
package com.jalvono.delphi.obu.data.rest.dealer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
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
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.net.URI;
import java.util.Date;

public class GetDefaultDealerRestMethod extends DelphiRestMethod<Dealer> {
	
	private String resourcePath;
	private String userId;

	@Inject
	GetDefaultDealerRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("GetOrSetDefaultDealersResourcePath") String resourcePath,
			@Assisted("userId") String userId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.userId = userId;
	}

	@Override
	protected String getLogTag() {
		return GetDefaultDealerRestMethod.class.getSimpleName();
	}

	@Override
	protected URI buildURI() {
		// The user id replaces every "{userId}" as given, with no encoding. A null id makes
		// replace throw NullPointerException.
		return URI.create(resourcePath.replace("{userId}", this.userId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// The GET carries no body; the dealer to read is named only by the user id in the path.
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected Dealer parseResponseBody(String responseBody) {
		// Dealer dates are parsed with the shared ISO 8601 deserializer, the same setup the other
		// dealer methods use for their replies.
		JsonDeserializer<Date> deser = JsonUtil.getISO8601JsonDeserializer();
		
		Gson gsonBuilder = new GsonBuilder()
			.registerTypeAdapter(Date.class, deser)
			.create();
		
		return gsonBuilder.fromJson(responseBody, Dealer.class);
	}
}
