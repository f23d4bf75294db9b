/*
 * Loads a vehicle's recent trips. buildURI fills {userId} and {vehicleId} in the template injected
 * as "GetRecentTrips". buildRequest wraps a URI in a GET with no body. parseResponseBody parses
 * the JSON into RecentTrips with RecentTripsGsonBuilder's Gson, the same parser
 * GetMoreRecentTripsRestMethod uses for later pages. Instances come from
 * GetRecentTripsRestMethodFactory.
 */
package com.jalvono.delphi.obu.data.rest.trip;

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
import com.jalvono.delphi.obu.domain.model.trip.RecentTrips;

import java.net.URI;

public class GetRecentTripsRestMethod extends DelphiRestMethod<RecentTrips> {

    private String resourcePath;
    /**
     * Both ids are long, so they reach the path as plain decimal numbers and need no encoding.
     */
    private long vehicleId;
    private long userId;

    /**
     * Package-private; Guice still calls it, taking the two ids from the factory and the rest from
     * bindings.
     */
    @Inject
    GetRecentTripsRestMethod(RestClient restClient, SessionManager sessionManager,
                                HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper,
                                UserConfigurationManager userConfigurationManager,
                                @Named("GetRecentTrips") String recentTripsResourcePath,
                                @Assisted("userId") long userId,
                                @Assisted("vehicleId") long vehicleId) {

        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);

        this.resourcePath = recentTripsResourcePath;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return GetRecentTripsRestMethod.class.getSimpleName();
    }

    @Override
    protected RecentTrips parseResponseBody(String responseBody) {
        // Gson yields null for an empty body.
        return RecentTripsGsonBuilder.build().fromJson(responseBody, RecentTrips.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override
    protected URI buildURI() {
        // With template "/users/{userId}/vehicles/{vehicleId}/trips", userId 7 and vehicleId 12
        // give "/users/7/vehicles/12/trips"; every occurrence of each placeholder is replaced.
        return URI.create(resourcePath
                .replace("{userId}", String.valueOf(userId))
                .replace("{vehicleId}", String.valueOf(vehicleId)));
    }
}
