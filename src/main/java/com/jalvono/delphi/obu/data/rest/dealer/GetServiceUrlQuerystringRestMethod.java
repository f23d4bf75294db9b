/*
 * Asks for the service URL query string of one vehicle with a GET request and maps the reply onto
 * Querystring. The vehicle id from GetServiceUrlQuerystringRestMethodFactory fills the
 * "{vehicleId}" placeholder of the bound template. The overrides provide the URI, the request and
 * the parser that DelphiRestMethod uses.
 */
package com.jalvono.delphi.obu.data.rest.dealer;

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
import com.jalvono.delphi.obu.domain.model.dealer.Querystring;

import java.net.URI;

public class GetServiceUrlQuerystringRestMethod extends DelphiRestMethod<Querystring> {
	
	private String resourcePath;
	private String vehicleId;

	@Inject
	GetServiceUrlQuerystringRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("GetServiceUrlQuerystringResourcePath") String resourcePath,
			@Assisted("vehicleId") String vehicleId) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.vehicleId = vehicleId;
	}

	@Override
	protected String getLogTag() {
		return GetServiceUrlQuerystringRestMethod.class.getSimpleName();
	}

	@Override
	protected URI buildURI() {
		// Every "{vehicleId}" is replaced by the id exactly as given. For example,
		// "/vehicles/{vehicleId}/querystring" with "42" becomes "/vehicles/42/querystring". A null
		// id throws NullPointerException.
		return URI.create(resourcePath.replace("{vehicleId}", this.vehicleId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected Querystring parseResponseBody(String responseBody) {
		// Querystring has no Date adapter here, so a default Gson maps its fields by name.
		return new Gson().fromJson(responseBody, Querystring.class);
	}
}
