/*
 * Asks the server to start a password reset for a username by POSTing {"userName": ...} to a fixed
 * injected path. No response body is parsed, so the result's resource is null. When CloudUrlUtil
 * judges the status a redirect, the result is rebuilt to carry the Location value taken from the
 * response.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlUtil;
import com.jalvono.delphi.obu.domain.interactor.login.ForgotPasswordProcessor;

import java.net.URI;

public class ForgotPasswordRestMethod extends DelphiRestMethod<EmptyResource> {

    private String resourcePath;

    private String username;

    @Inject
    ForgotPasswordRestMethod(RestClient restClient, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("ForgotPasswordResourcePathKey") String resourcePath, @Assisted("username") String username) {
        // No SessionManager is injected here; null is passed to the base class in its place.
        super(restClient, null, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.username = username;
    }

    @Override
    protected String getLogTag() {
        // The tag is the simple name of ForgotPasswordProcessor, not of this class.
        return ForgotPasswordProcessor.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        return null;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.POST)
                .body(buildJsonString(username).getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        return URI.create(resourcePath);
    }

    /**
     * Package-private body builder; username alice gives {"userName":"alice"}, with Gson escaping
     * quotes and other special characters.
     */
    String buildJsonString(String username) {
        JsonObject json = new JsonObject();
        json.addProperty("userName", username);
        return json.toString();
    }

    @Override
    protected RestMethodResult<EmptyResource> buildResult(Response response) {
        // The cast relies on the base class returning a DelphiRestMethodResult; any other type
        // throws ClassCastException.
        DelphiRestMethodResult<EmptyResource> result = (DelphiRestMethodResult<EmptyResource>) super.buildResult(response);
        if (CloudUrlUtil.isHttpRedirectResponse(response.statusCode)) {
            // Keeps the status code, resource and headers, adds the Location value extracted by
            // CloudUrlUtil and passes null as the last argument; non-redirect results are returned
            // unchanged.
            result = new DelphiRestMethodResult<>(response.statusCode,
                    CloudUrlUtil.extractLocationRedirectHeader(response), result.getResource(), response.headers, null);
        }
        return result;
    }

}
