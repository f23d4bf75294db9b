/*
 * Deletes one OBU of a user with a DELETE that carries no body. It uses the same
 * VddAddResourcePath template as ObuAddRestMethod, fills {userId}, then appends the OBU id to the
 * end. parseResponseBody ignores the reply and returns null, so callers receive no EmptyResource
 * object.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import java.net.URI;

/**
 * Delete an OBU
 */
public class ObuDeleteRestMethod extends DelphiRestMethod<EmptyResource> {
	private String resourcePathUri;
	private String obuId;
	private String userId;

	@Inject
	public ObuDeleteRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("VddAddResourcePath")
			String resourcePathUri,
			@Assisted("obuId")
			String obuId,
			@Assisted("userId")
			String userId) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);

		this.resourcePathUri = resourcePathUri;
		this.obuId = obuId;
		this.userId = userId;
	}

	@Override
	protected String getLogTag() {
		return ObuDeleteRestMethod.class.getSimpleName();
	}

	@Override
	protected EmptyResource parseResponseBody(String responseBody) {
		// Any reply body is dropped unread; null is the only value this method returns.
		return null;
	}

	@Override
	protected URI buildURI() {
		// concat adds no separator: with template /users/{userId}/obus/ and ids 42 and 7 the URI
		// is /users/42/obus/7, so the template has to end in the separator. A null userId becomes
		// the text null through String.valueOf, while a null obuId makes concat throw
		// NullPointerException.
		return URI.create(resourcePathUri.replace("{userId}", String.valueOf(userId)).concat(obuId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.DELETE).build();
	}
}
