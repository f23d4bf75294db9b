/*
 * Fetches a user's alerts with an HTTP GET and parses the JSON body into UserAlerts. The path
 * template is injected by name and the numeric user id comes from UserAlertsGetRestMethodFactory.
 * buildURI substitutes the id, buildRequest makes a GET request without a body, and
 * parseResponseBody returns null for an empty reply.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import android.text.TextUtils;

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
import com.jalvono.delphi.obu.domain.model.alert.UserAlerts;

import java.net.URI;

public class UserAlertsGetRestMethod extends DelphiRestMethod<UserAlerts> {

    /**
     * Template containing the placeholder {userId}.
     */
    private String resourcePath;

    private long userId;

    @Inject
    UserAlertsGetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("GetUserAlerts") String resourcePath,
                            @Assisted("userId") long userId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
    }

    @Override
    protected String getLogTag() {
        return UserAlertsGetRestMethod.class.getSimpleName();
    }

    @Override
    protected UserAlerts parseResponseBody(String responseBody) {
        // A null or empty body returns null without calling Gson, so callers must handle a null
        // UserAlerts.
        return (!TextUtils.isEmpty(responseBody)) ? new Gson().fromJson(responseBody, UserAlerts.class) : null;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override
    protected URI buildURI() {
        // The long id is turned into decimal text, so 42 replaces {userId} as "42". A negative id
        // would keep its minus sign.
        return URI.create(resourcePath.replace("{userId}", String.valueOf(userId)));
    }

}
