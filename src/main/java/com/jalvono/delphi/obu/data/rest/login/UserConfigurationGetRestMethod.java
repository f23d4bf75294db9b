/*
 * Fetches one user's configuration with an HTTP GET and maps the JSON reply to UserConfigurations.
 * The class overrides DelphiRestMethod hooks: buildURI fills the userId into the injected path
 * template, buildRequest wraps a URI in a bodiless GET, and parseResponseBody decodes the body
 * with Gson. The template and the userId given to the factory are stored at construction and read
 * each time the URI is built.
 */
package com.jalvono.delphi.obu.data.rest.login;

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
import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;

import java.net.URI;

public class UserConfigurationGetRestMethod extends DelphiRestMethod<UserConfigurations> {

    String resourcePath;
    String userId;

    @Inject
    UserConfigurationGetRestMethod(RestClient restClient,
            SessionManager session,
            HeaderConfigurator headerConfigurator,
            ServerErrorHelper serverErrorHelper,
            AppConfigurationManager appConfigurationManager,
            UserConfigurationManager userConfigurationManager,
            @Named("GetUserConfigurationResourcePath") String resourcePath,
            @Assisted("userId") String userId) {

        super(restClient, session, headerConfigurator, serverErrorHelper, userConfigurationManager);

        this.resourcePath = resourcePath;
        this.userId = userId;
    }

    @Override
    protected String getLogTag() {
        return UserConfigurationGetRestMethod.class.getSimpleName();
    }

    @Override
    protected UserConfigurations parseResponseBody(String responseBody) {

        // Use Gson to convert JSON to Java objects.
        final Gson gson = new Gson();

        // Gson maps JSON fields onto UserConfigurations by field name; malformed JSON makes
        // fromJson throw JsonSyntaxException instead of returning a value.
        final UserConfigurations userConfig = gson.fromJson(responseBody, UserConfigurations.class);

        return userConfig;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }

    @Override
    protected URI buildURI() {
        // String.replace swaps every literal occurrence, so users/{userId}/configuration with
        // userId 42 becomes users/42/configuration; a null userId is written as the text null, and
        // characters not allowed in a URI make URI.create throw IllegalArgumentException.
        String path = resourcePath.replace("{userId}", String.valueOf(userId));
        URI resourceUri = URI.create(path);

        return resourceUri;
    }

}
