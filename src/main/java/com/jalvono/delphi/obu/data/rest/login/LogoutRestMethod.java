/*
 * Ends a session with an authorised DELETE to a path built from the user id and uuid, using the
 * token supplied at creation rather than one from a session. No SessionManager is injected, and
 * the reply body is never parsed, so the resource is null.
 */
package com.jalvono.delphi.obu.data.rest.login;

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

public class LogoutRestMethod extends DelphiRestMethod<EmptyResource> {

    private final String resourcePath;
    private final String userId;
    private final String uuid;
    private final String token;

    @Inject
    LogoutRestMethod(RestClient restClient, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("LogoutResourcePath") String resourcePath, @Assisted("userId") String userId, @Assisted("uuId") String uuid, @Assisted("token") String token) {
        super(restClient, null, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
        this.uuid = uuid;
        this.token = token;
    }

    @Override
    protected String getLogTag() {
        return LogoutRestMethod.class.getSimpleName();
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        return null;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        Request request = new Request.Builder(requestUri)
                .method(RestClient.Method.DELETE)
                .build();
        // Attaches the given token through the inherited authorise after the request has been
        // built.
        authorise(request, token);
        return request;
    }

    @Override
    protected URI buildURI() {
        // The ids are strings inserted as is, without encoding; userId "12" and uuId "ab-cd" give
        // 12 and ab-cd in their slots, while characters illegal in a URI make URI.create throw
        // IllegalArgumentException.
        return URI.create(resourcePath
                .replace("{userId}", userId)
                .replace("{uuId}", uuid));
    }
}
