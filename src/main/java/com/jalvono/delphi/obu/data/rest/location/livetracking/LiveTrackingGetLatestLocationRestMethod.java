/*
 * Fetches one vehicle's latest location with a body-less GET and turns the JSON reply into a
 * LatestVehicleLocation. The user and OBU ids come from the assisted factory and are substituted
 * into an injected path template to form the URI. Parsing uses the Gson from
 * LiveTrackingVehicleLocationGsonBuilder, so Date fields go through the Unix-epoch deserializer
 * from JsonUtil.
 */
package com.jalvono.delphi.obu.data.rest.location.livetracking;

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
import com.jalvono.delphi.obu.domain.model.location.LatestVehicleLocation;

import java.net.URI;

public class LiveTrackingGetLatestLocationRestMethod extends DelphiRestMethod<LatestVehicleLocation> {

    /**
     * Injected template expected to hold {userId} and {obuId}; a missing placeholder is left
     * unreplaced and its id is simply absent from the URI.
     */
    private String absoluteResourcePath;

    private int userId;
    private int obuId;

    /**
     * Instantiates a new delphi rest method
     *
     * @param restClient             rest client implementation
     */
    @Inject
    LiveTrackingGetLatestLocationRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator,
            ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
            @Named("GetLiveTrackingLatestLocationResourcePath") String absoluteResourcePath, @Assisted("obuId") int obuId,
            @Assisted("userId") int userId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.absoluteResourcePath = absoluteResourcePath;
        // The constructor lists obuId before userId while the factory lists userId first; Guice
        // matches them by @Assisted name, so each int lands in the right field.
        this.userId = userId;
        this.obuId = obuId;
    }

    @Override
    protected String getLogTag() {
        return LiveTrackingGetLatestLocationRestMethod.class.getSimpleName();
    }

    @Override
    protected LatestVehicleLocation parseResponseBody(String responseBody) {
        return LiveTrackingVehicleLocationGsonBuilder.build().fromJson(responseBody, LatestVehicleLocation.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET)
                .build();
    }

    @Override
    protected URI buildURI() {
        // Every occurrence of each placeholder is replaced; a template like
        // .../users/{userId}/obus/{obuId} with userId 7 and obuId 42 gives .../users/7/obus/42,
        // and URI.create throws IllegalArgumentException if the result is not a valid URI.
        return URI.create(absoluteResourcePath.replace("{userId}", String.valueOf(userId))
                                                .replace("{obuId}", String.valueOf(obuId)));
    }
}
