/*
 * Writes an OBU's hotspot configuration with a PUT and maps the JSON reply back into
 * ObuHotspotConfig. Unlike the getter, the user and OBU ids are not passed separately but read
 * from the config object itself, so that one object both addresses the request and forms its body.
 * buildURI fills the placeholders from its fields, and buildRequest serializes it with Gson.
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
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;

import java.net.URI;

/**
 * Changes OBU hotspot configuration
 */
public class ObuHotspotConfigSetRestMethod extends DelphiRestMethod<ObuHotspotConfig> {
	private String resourcePath;
	/**
	 * Must carry userId and obuId before buildURI runs, since both placeholders are filled from
	 * it.
	 */
	private ObuHotspotConfig obuHotspotConfig;

	@Inject
	public ObuHotspotConfigSetRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("obuHotspotConfigSetResourcePath")
			String resourcePath,
			@Assisted("obuHotspotConfig")
			ObuHotspotConfig obuHotspotConfig) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);

		this.resourcePath = resourcePath;
		this.obuHotspotConfig = obuHotspotConfig;
	}

	@Override
	protected String getLogTag() {
		return ObuHotspotConfigSetRestMethod.class.getSimpleName();
	}

	@Override
	protected ObuHotspotConfig parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, ObuHotspotConfig.class);
	}

	@Override
	protected URI buildURI() {
		// String.valueOf turns userId into text whatever its type, while obuId goes to replace as
		// it is, so a null obuId throws NullPointerException; with ids 42 and 7 the {userId} and
		// {obuId} slots become 42 and 7.
		return URI.create(resourcePath.replace("{userId}", String.valueOf(obuHotspotConfig.userId)).replace("{obuId}",
				obuHotspotConfig.obuId));
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.PUT)
				.body(new Gson().toJson(obuHotspotConfig, ObuHotspotConfig.class).getBytes()).build();
	}
}
