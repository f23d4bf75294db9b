/*
 * Starts a server-side polling request with an HTTP PUT and exposes the token the server returns
 * in a Request-Token response header. buildURI fills user id, vehicle id and request type into the
 * injected path template. buildRequest sends a one-space body. The response body is ignored,
 * because parseResponseBody returns null. buildResult stores the response headers in a field
 * before delegating to the base class, and getRequestToken reads that field, so the token exists
 * only after a response has gone through buildResult.
 */
package com.jalvono.delphi.obu.data.rest.poll;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PollingRequestInitRestMethod extends DelphiRestMethod<EmptyResource> {
    private String userId, vehicleId, requestType, resourcePathUri;
    /**
     * Headers of the last response seen by buildResult; null until then, and overwritten if the
     * same instance handles another response.
     */
    private Map<String, List<String>> headers;

    @Inject
    public PollingRequestInitRestMethod(RestClient restClient,
                                        SessionManager session,
                                        HeaderConfigurator headerConfigurator,
                                        ServerErrorHelper serverErrorHelper,
                                        UserConfigurationManager userConfigurationManager,
                                        @Named("CreateRequestTokenPath") String resourcePathUri,
                                        @Assisted("userId") String userId,
                                        @Assisted("vehicleId") String vehicleId,
                                        @Assisted("requestType") String requestType) {
        super(restClient, session, headerConfigurator, serverErrorHelper, userConfigurationManager);

        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.requestType = requestType;
    }

    @Override
    protected String getLogTag() {
        return PollingRequestInitRestMethod.class.getSimpleName();
    }

    @Override
    protected URI buildURI() {
        String path = resourcePathUri.replace("{userId}", String.valueOf(userId));
        path = path.replace("{vehicleId}", String.valueOf(vehicleId));
        path = path.replace("{requestType}", String.valueOf(requestType));
        URI resourceUri = URI.create(path);
        return resourceUri;
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The body is a single space character, not an empty array; getBytes encodes it with the
        // platform default charset.
        String jsonData = " ";
        Request request = new Request.Builder(requestUri)
                                .method(RestClient.Method.PUT)
                                .body(jsonData.getBytes())
                                .build();
        return request;
    }

    @Override
    protected EmptyResource parseResponseBody(String responseBody) {
        // The useful output of this call is the header token read by getRequestToken, not a parsed
        // body.
        return null;
    }

    @Override
    protected RestMethodResult<EmptyResource> buildResult(final Response response) {
        // Captured before calling super so that getRequestToken can read the headers once the
        // result is built.
        headers = response.headers;

        return super.buildResult(response);
    }

    public String getRequestToken() {
        String continuationToken = null;

        if (headers != null) {
            List<String> values = extractValues(headers, "Request-Token");
            // Only the first header value is used; an empty or null first value yields null, the
            // same as a missing header.
            if (values != null && values.size() > 0 && !StringUtils.isEmpty(values.get(0))) {
                continuationToken = values.get(0);
            }
        }
        return continuationToken;
    }

    private static List<String> extractValues( Map< String, List< String > > headers,
                                               String keyName ) {
        List<String> value = null;
        for( Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Keys are compared case-insensitively, so request-token matches Request-Token; null
            // or empty keys are skipped before equalsIgnoreCase runs, and the first match in map
            // iteration order wins.
            if( !TextUtils.isEmpty( entry.getKey() ) && entry.getKey().equalsIgnoreCase( keyName )) {
                value = entry.getValue();
                break;
            }
        }

        return value;
    }
}
