/*
 * Sends a vehicle's desired live-tracking state as a PUT and reads the returned state back into a
 * LiveTrackingState. The state object given to the factory is held by reference and serialized to
 * JSON with a default Gson only when buildRequest runs, not at construction. The URI is the
 * injected UpdateLiveTrackingState template with userId and vehicleId filled in.
 */
package com.jalvono.delphi.obu.data.rest.location.livetracking;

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
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

import java.net.URI;

public class LiveTrackingUpdateStateRestMethod extends DelphiRestMethod<LiveTrackingState> {

    private final String absoluteResourcePath;
    private final int userId;
    private final int vehicleId;
    private final LiveTrackingState liveTrackingState;

    @Inject
    LiveTrackingUpdateStateRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("UpdateLiveTrackingState") String resourcePath, @Assisted("userId") int userId, @Assisted("vehicleId") int vehicleId, @Assisted("liveTrackingState") LiveTrackingState liveTrackingState) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        absoluteResourcePath = resourcePath;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.liveTrackingState = liveTrackingState;
    }

    @Override
    protected String getLogTag() {
        return LiveTrackingUpdateStateRestMethod.class.getSimpleName();
    }

    @Override
    protected LiveTrackingState parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, LiveTrackingState.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Gson leaves out null fields by default, so any unset field of the state is absent from
        // the body rather than sent as null.
        String bodyJson = new Gson().toJson(liveTrackingState, LiveTrackingState.class);
        // getBytes() encodes the JSON with the platform default charset.
        return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(bodyJson.getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        // Filled in two steps, {userId} first and then {vehicleId} on that result; userId 4 and
        // vehicleId 9 put 4 and 9 into their slots of the template.
        String replaced = absoluteResourcePath.replace("{userId}",String.valueOf(userId));
        return URI.create(replaced.replace("{vehicleId}", String.valueOf(vehicleId)));
    }
}
