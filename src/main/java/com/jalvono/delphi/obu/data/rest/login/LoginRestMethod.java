/*
 * Logs a user in by POSTing the Gson-serialized Credential to a fixed injected path and parsing
 * the reply into a User. The request also gets a device-name header from HeaderConfigurator. While
 * the result is built, the authorization value is pulled from the response and stored so
 * getSessionToken can return it afterwards; a redirect status, as judged by CloudUrlUtil, makes
 * the result carry the extracted Location value as well.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlUtil;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.User;

import java.net.URI;

import javax.inject.Named;

public class LoginRestMethod extends DelphiRestMethod<User> {

    /**
     * Null until buildResult runs; then holds whatever extractAuthorization returned for that
     * response, whatever its status.
     */
    private String token;

    private String resourcePath;

    /**
     * Kept here as well because buildRequest uses it to add the device-name header.
     */
    private HeaderConfigurator headerConfigurator;

    private Credential credential;

    @Inject
    public LoginRestMethod(RestClient restClient,
                           SessionManager sessionManager,
                           HeaderConfigurator headerConfigurator,
                           ServerErrorHelper serverErrorHelper,
                           UserConfigurationManager userConfigurationManager,
                           @Named("LoginResourcePath") String resourcePath,
                           @Assisted("credential") Credential credential) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.headerConfigurator = headerConfigurator;
        this.credential = credential;
    }

    @Override
    protected String getLogTag() {
        return LoginRestMethod.class.getSimpleName();
    }

    @Override
    protected User parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, User.class);
    }

    @Override
    protected URI buildURI() {
        return URI.create(resourcePath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Calls the private two-argument overload, not itself; the credential JSON becomes the
        // POST body.
        Request request = buildRequest(requestUri, getJsonData());
        // The header is applied to the already built Request object itself; nothing is returned
        // from this call.
        headerConfigurator.addDeviceNameHeaderToRequest(request);
        return request;
    }

    @Override
    protected RestMethodResult<User> buildResult(Response response) {
        // Taken before the result is built, so the token is stored even for redirect or error
        // responses.
        this.token = super.extractAuthorization(response);

        DelphiRestMethodResult<User> result = (DelphiRestMethodResult<User>) super.buildResult(response);

        if (CloudUrlUtil.isHttpRedirectResponse(response.statusCode)) {
            result = new DelphiRestMethodResult<>(response.statusCode,
                    CloudUrlUtil.extractLocationRedirectHeader(response), result.getResource(), response.headers, null);
        }

        return result;
    }

    private Request buildRequest(URI requestUri, String jsonData) {
        return new Request.Builder(requestUri).method(RestClient.Method.POST).body(jsonData.getBytes()).build();
    }

    private String getJsonData() {
        return new Gson().toJson(credential, Credential.class);
    }

    /**
     * Returns null if called before any response has been processed.
     */
    public String getSessionToken() {
        return this.token;
    }

}
