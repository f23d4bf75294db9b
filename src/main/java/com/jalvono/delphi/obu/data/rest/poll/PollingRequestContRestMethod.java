/*
 * Asks the server with an HTTP GET for the result of a polling request identified by a
 * continuation token, and maps the JSON reply to PollingRequestResponse. The user id, vehicle id
 * and token given to the factory are stored at construction. buildURI fills all three into the
 * injected path template, buildRequest wraps the URI in a GET, and parseResponseBody decodes the
 * body with a Gson held by the instance.
 */
package com.jalvono.delphi.obu.data.rest.poll;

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
import com.jalvono.delphi.obu.domain.model.poll.PollingRequestResponse;

import java.net.URI;

public class PollingRequestContRestMethod extends DelphiRestMethod<PollingRequestResponse> {
    private String userId, vehicleId, requestToken, resourcePathUri;
    /**
     * One Gson per instance, reused for every parse; Gson keeps no per-call state and is
     * thread-safe.
     */
    private Gson gson = new Gson();

    @Inject
    public PollingRequestContRestMethod(RestClient restClient,
                                        SessionManager session,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("GetPollingRequestResultPath") String resourcePathUri,
                                        @Assisted("userId") String userId,
                                        @Assisted("vehicleId") String vehicleId,
                                        @Assisted("requestToken") String requestToken) {
        super(restClient, session, headerConfigurator, serverErrorHelper, userConfigurationManager);

        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.requestToken = requestToken;
    }

    @Override
    protected String getLogTag() {
        return PollingRequestContRestMethod.class.getSimpleName();
    }

    @Override
    protected URI buildURI() {
        // Placeholders are replaced in sequence, so a value holding a later placeholder, such as a
        // userId of {vehicleId}, is itself substituted;
        // u/{userId}/v/{vehicleId}/r/{requestContinuationToken} with 5, 9 and abc becomes
        // u/5/v/9/r/abc.
        String path = resourcePathUri.replace("{userId}", String.valueOf(userId));
        path = path.replace("{vehicleId}", String.valueOf(vehicleId));
        path = path.replace("{requestContinuationToken}", String.valueOf(requestToken));
        URI resourceUri = URI.create(path);
        return resourceUri;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri)
                .method(RestClient.Method.GET)
                .build();
    }

    @Override
    protected PollingRequestResponse parseResponseBody(String responseBody) {
        // Malformed JSON makes fromJson throw JsonSyntaxException instead of returning a value.
        PollingRequestResponse parsedResponse = gson.fromJson(responseBody, PollingRequestResponse.class);

        return parsedResponse;
    }
}
