/*
 * Reads the live-tracking state of one vehicle with a body-less GET and parses the JSON reply into
 * a LiveTrackingState using a plain Gson instance with no custom date handling. The user and
 * vehicle ids come from LiveTrackingGetStateRestMethodFactory and fill a path template injected
 * under the name GetLiveTrackingState.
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

public class LiveTrackingGetStateRestMethod extends DelphiRestMethod<LiveTrackingState> {

    private final String absoluteResourcePath;
    private final int userId;
    private final int vehicleId;

    @Inject
    LiveTrackingGetStateRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("GetLiveTrackingState") String absoluteResourcePath, @Assisted("userId") int userId, @Assisted("vehicleId") int vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.absoluteResourcePath = absoluteResourcePath;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return LiveTrackingGetStateRestMethod.class.getSimpleName();
    }

    @Override
    protected LiveTrackingState parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, LiveTrackingState.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override
    protected URI buildURI() {
        // Integer.toString writes plain decimal, so userId 3 and vehicleId 15 turn {userId} and
        // {vehicleId} into 3 and 15; a negative id would appear with its minus sign.
        return URI.create(absoluteResourcePath.replace("{userId}", Integer.toString(userId))
                .replace("{vehicleId}", Integer.toString(vehicleId)));
    }
}
