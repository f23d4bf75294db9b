/*
 * POSTs an e-mail address as {"userEmail": ...} to a fixed injected path; the reply body is never
 * parsed, so the resulting resource is null. Unlike the password request, redirect responses get
 * no special handling here.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.gson.JsonObject;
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

import java.net.URI;

public class ForgotUsernameRestMethod extends DelphiRestMethod<EmptyResource> {

    private String resourcePath;

    private String emailAddress;

    @Inject
    ForgotUsernameRestMethod(RestClient restClient, HeaderConfigurator headerConfigurator,
            ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
            @Assisted("emailAddress") String emailAddress, @Named("ForgotUsernameResourcePathKey") String resourcePath) {
        // Runs without a SessionManager, with null in its place; the assisted email precedes the
        // named path in the parameter list, which has no effect on binding.
        super(restClient, null, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.emailAddress = emailAddress;
    }

    @Override
    protected String getLogTag() {
        return ForgotUsernameRestMethod.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        return null;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        JsonObject json = new JsonObject();
        json.addProperty("userEmail", emailAddress);
        return new Request.Builder(requestUri).method(RestClient.Method.POST)
                .body(json.toString().getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        return URI.create(resourcePath);
    }

}
