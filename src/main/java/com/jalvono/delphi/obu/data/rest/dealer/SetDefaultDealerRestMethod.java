/*
 * Stores a dealer as a user's default by sending it as JSON in a POST. It parses the dealer the
 * server sends back. It uses the same template as GetDefaultDealerRestMethod, so the URI for a
 * given user is the same and only the method and body differ. Serialization and parsing use two
 * different Gson setups: @Expose fields for the body going out, and an ISO 8601 Date adapter for
 * the reply coming in.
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

public class SetDefaultDealerRestMethod extends DelphiRestMethod<Dealer> {
	
	private String resourcePath;
	private String userId;
	/**
	 * The dealer passed to the factory, kept until buildRequest writes it into the body.
	 */
	private Dealer dealer;

	@Inject
	SetDefaultDealerRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("GetOrSetDefaultDealersResourcePath") String resourcePath,
			@Assisted("userId") String userId,
			@Assisted("dealer") Dealer dealer) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.userId = userId;
		this.dealer = dealer;
	}

	@Override
	protected String getLogTag() {
		return SetDefaultDealerRestMethod.class.getSimpleName();
	}

	@Override
	protected URI buildURI() {
		return URI.create(resourcePath.replace("{userId}", this.userId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// Only fields marked @Expose are written, so the body holds the chosen subset of Dealer
		// rather than every field.
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		
		String json = gson.toJson(this.dealer);		
		// getBytes() encodes the JSON with the platform's default charset before it becomes the
		// POST body.
		return new Request.Builder(requestUri).method(RestClient.Method.POST).body(json.getBytes()).build();
	}

	@Override
	protected Dealer parseResponseBody(String responseBody) {
		// The reply is read like a fetched default dealer, with ISO 8601 dates, so callers get
		// back the dealer as the server stored it.
		JsonDeserializer<Date> deser = JsonUtil.getISO8601JsonDeserializer();
		
		Gson gsonBuilder = new GsonBuilder()
			.registerTypeAdapter(Date.class, deser)
			.create();
		
		return gsonBuilder.fromJson(responseBody, Dealer.class);
	}
	

}
