/*
 * Fetches the alert-type catalog for one user with a GET and maps the JSON reply into an
 * AlertCatalog. Guice builds each instance: the path template comes from a named binding, the user
 * id from the assisted factory, and the locale is read from AppConfigurationManager once, in the
 * constructor. buildURI fills the {language} and {userId} placeholders of the template,
 * buildRequest wraps a given URI in a GET with no body, and parseResponseBody maps the reply with
 * Gson.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.gson.Gson;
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
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;

import java.net.URI;

/**
 * Requests list of all Alert types from the Cloud service
 */
public class AlertTypeCatalogGetRestMethod extends DelphiRestMethod<AlertCatalog> {

	private String resourcePathUri;
	private String userId;
	/**
	 * Captured at construction, so a later change of the app locale does not reach an instance
	 * that already exists.
	 */
	private String locale;

	@Inject
	public AlertTypeCatalogGetRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("AlertTypeCatalogResourcePath")
			String resourcePathUri,
			@Assisted("userId")
			String userId,
			AppConfigurationManager appConfigurationManager) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);

		this.resourcePathUri = resourcePathUri;
		this.userId = userId;
		locale = appConfigurationManager.retrieveAppLocale();
	}

	@Override
	protected String getLogTag() {
		return AlertTypeCatalogGetRestMethod.class.getSimpleName();
	}

	@Override
	protected AlertCatalog parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, AlertCatalog.class);
	}

	@Override
	protected URI buildURI() {
		// String.replace swaps every literal occurrence, not a regex; with template
		// /users/{userId}/alerts/{language}, locale en and user 42 the result is
		// /users/42/alerts/en. A null locale or userId makes replace throw NullPointerException.
		return URI.create(resourcePathUri.replace("{language}", locale).replace("{userId}", userId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}
}
