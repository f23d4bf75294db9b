/*
 * Sends an HTTP PUT that sets the next reminder time of a single user alert. The request uses the
 * same named path template as the clear method, filled with the user id and alert guid, and
 * carries a small JSON body built from the preformatted reminder value. The reply body is ignored,
 * and the result type is EmptyResource.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import java.net.URI;

import javax.inject.Named;

public class UserAlertsPutRestMethod extends DelphiRestMethod<EmptyResource> {

    private final String userId;
    private final String alertGuid;
    /**
     * Already in the form the server expects. It is placed into the JSON body verbatim.
     */
    private final String nextRemindByFormatted;

    private final String resourcePath;

    @Inject
    UserAlertsPutRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                            @Named("ClearOrPutUserAlerts") String resourcePath, @Assisted("userId") String userId, @Assisted("alertGuid") String alertGuid, @Assisted("nextRemindByFormatted") String nextRemindByFormatted) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.userId = userId;
        this.alertGuid = alertGuid;
        this.nextRemindByFormatted = nextRemindByFormatted;
        this.resourcePath = resourcePath;
    }

    @Override
    protected String getLogTag() {
        return UserAlertsPutRestMethod.class.getSimpleName();
    }

    @Override
    protected URI buildURI() {
        // Same substitution as UserAlertsClearRestMethod; the two differ only in HTTP method and
        // body.
        return URI.create(resourcePath.replace("{userId}", userId).replace("{alertGuid}", alertGuid));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Hand-built JSON: a value of X gives {"nextRemindBy": "X"}. The value is inserted without
        // escaping, so it must not contain quotes or backslashes.
        return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(String.format("{\"nextRemindBy\": \"%s\"}", nextRemindByFormatted).getBytes()).build();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        // Always null, whatever the server returns.
        return null;  // no body
    }

}
