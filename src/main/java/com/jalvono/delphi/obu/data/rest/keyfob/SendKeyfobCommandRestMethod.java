/*
 * POSTs a keyless-ride command for a user and vehicle, then exposes the Request-Token response
 * header. The constructor wraps the command's payload and label in a KeyfobCommandResponse
 * together with the ids. That one object serves both as the JSON request body and as the source of
 * the URI placeholders. buildResult stores the response headers before delegating, and
 * getRequestToken reads from them. getRequestToken therefore works only after a response has
 * passed through buildResult; before that, headers is null and the lookup throws
 * NullPointerException.
 */
package com.jalvono.delphi.obu.data.rest.keyfob;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommandResponse;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

import java.net.URI;
import java.util.List;
import java.util.Map;

public class SendKeyfobCommandRestMethod extends DelphiRestMethod<KeyfobCommandResponse> {

    /**
     * Despite its type, this is the outgoing request, built once in the constructor and reused on
     * every buildRequest and buildURI call.
     */
    private KeyfobCommandResponse keyfobCommand;
    /**
     * Null until buildResult runs, and replaced by each later response.
     */
    private Map<String, List<String>> headers;
    private String resourcePathString;

    @Inject
    SendKeyfobCommandRestMethod(RestClient restClient,
                                HeaderConfigurator headerConfigurator,
                                SessionManager sessionManager,
                                ServerErrorHelper serverErrorHelper,
                                UserConfigurationManager userConfigurationManager,
                                @Named("SendKeyfobCommandResourcePath") String resourcePathString,
                                @Assisted("userId") String userId,
                                @Assisted("vehicleId") String vehicleId,
                                @Assisted("keylessRideCommand") KeylessRideCommand keylessRideCommand) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);

        this.resourcePathString = resourcePathString;
        KeyfobCommand keyfobCommand = new KeyfobCommand(keylessRideCommand.getCommandPayloadString(),
                keylessRideCommand.getCommandLabelFunction());
        this.keyfobCommand = new KeyfobCommandResponse(userId, vehicleId, keyfobCommand);
    }

    @Override
    protected String getLogTag() {
        return SendKeyfobCommandRestMethod.class.getSimpleName();
    }

    @Override
    protected KeyfobCommandResponse parseResponseBody(String responseBody) {
        Gson gsonBuilder = new GsonBuilder().create();
        return gsonBuilder.fromJson(responseBody, KeyfobCommandResponse.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // The body is serialized on every call. getBytes() uses the platform default charset.
        String body = new Gson().toJson(keyfobCommand, KeyfobCommandResponse.class);
        return new Request.Builder(requestUri).method(RestClient.Method.POST).body(body.getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        // The placeholders are filled from the stored command's ids, which are the same userId and
        // vehicleId passed to the constructor. A null id throws NullPointerException.
        return URI.create(resourcePathString.replace("{userId}", keyfobCommand.userId)
                .replace("{vehicleId}", keyfobCommand.vehicleId));
    }

    @Override
    protected RestMethodResult<KeyfobCommandResponse> buildResult(Response response) {
        // Grab the headers for use later.
        headers = response.headers;
        // The headers are stored before delegating, so they are kept even if the superclass then
        // fails to build the result.
        return super.buildResult(response);
    }

    private String getHeaderStringValue(String headerKey) {
        // Header names are compared case-insensitively, and entries with a null or empty name are
        // skipped. The first matching entry whose first value is non-empty wins. A matching entry
        // with an empty value does not stop the search. Null is returned when nothing qualifies.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase(headerKey)) {
                final List<String> valueList = entry.getValue();
                if (valueList != null && valueList.size() > 0 && !TextUtils.isEmpty(valueList.get(0))) {
                    return valueList.get(0);
                }
            }
        }
        return null;
    }

    public String getRequestToken() {
        // A response carrying "request-token: abc" yields "abc". If the header is absent or empty,
        // the result is null.
        return getHeaderStringValue("Request-Token");
    }
}
