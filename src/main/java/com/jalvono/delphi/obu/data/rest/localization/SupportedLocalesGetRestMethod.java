/*
 * Fetches the supported locale codes with a plain GET to a fixed, injected resource path and
 * parses the reply into LocaleCodes. It fills in the hooks declared by its DelphiRestMethod base.
 * buildURI uses the path as-is with no substitution. buildRequest wraps the URI it is handed in a
 * GET with no body. parseResponseBody reads the JSON with a Gson that has a custom Date reader.
 */
package com.jalvono.delphi.obu.data.rest.localization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.localization.LocaleCodes;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.net.URI;
import java.util.Date;

public class SupportedLocalesGetRestMethod extends DelphiRestMethod<LocaleCodes> {

	private String resourcePath;

	@Inject
    SupportedLocalesGetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
            @Named("GetSupportedLocalesResourcePath") String resourcePath) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
    }

    @Override
    protected String getLogTag() {
        return SupportedLocalesGetRestMethod.class.getSimpleName();
    }

    @Override
    protected LocaleCodes parseResponseBody(String json) {
        // A new Gson is built on every call. The registered deserializer takes over each Date
        // field inside LocaleCodes, so dates in the reply are read by JsonUtil's reader instead of
        // Gson's default.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, JsonUtil.getAspNetDateJsonDeserializer()).create();
        LocaleCodes localeCodes = gson.fromJson(json, LocaleCodes.class);
        return localeCodes;
    }

    @Override
    protected Request buildRequest(URI uri) {
        return new Request.Builder(uri).method(RestClient.Method.GET).build();
    }

    @Override
    protected URI buildURI() {
        // URI.create throws IllegalArgumentException if the configured path is not a valid URI,
        // for example one containing a space.
        return URI.create(resourcePath);
    }

}
