/*
 * Sends an HTTP DELETE for a single alert of a user and parses the JSON reply into UserAlerts. The
 * path template is injected by name, and the user id and alert guid come from
 * UserAlertsClearRestMethodFactory. buildURI fills the template, buildRequest wraps the URI in a
 * DELETE request without a body, and parseResponseBody maps the reply with Gson.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.alert.UserAlerts;

import java.net.URI;

import javax.inject.Named;

public class UserAlertsClearRestMethod extends DelphiRestMethod<UserAlerts> {

    private final String userId;
    private final String alertGuid;

    /**
     * Template with the placeholders {userId} and {alertGuid}; it is bound to the same name as the
     * one UserAlertsPutRestMethod uses.
     */
    private final String resourcePath;

    @Inject
    UserAlertsClearRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                              @Named("ClearOrPutUserAlerts") String resourcePath, @Assisted("userId") String userId, @Assisted("alertGuid") String alertGuid) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.userId = userId;
        this.alertGuid = alertGuid;
        this.resourcePath = resourcePath;
    }

    @Override
    protected String getLogTag() {
        return UserAlertsClearRestMethod.class.getSimpleName();
    }

    @Override
    protected URI buildURI() {
        // Plain text substitution: a template like "/users/{userId}/alerts/{alertGuid}" with "7"
        // and "ab1" gives "/users/7/alerts/ab1". Values are not URL-encoded, and URI.create throws
        // IllegalArgumentException for characters that are illegal in a URI.
        return URI.create(resourcePath.replace("{userId}", userId).replace("{alertGuid}", alertGuid));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.DELETE).build();
    }

    @Override
    protected UserAlerts parseResponseBody(String responseBody) {
        // There is no empty-body check here, unlike UserAlertsGetRestMethod. Gson yields null for
        // an empty string.
        return new Gson().fromJson(responseBody, UserAlerts.class);
    }

}
