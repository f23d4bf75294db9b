/*
 * Loads a further page of a vehicle's recent trips. buildURI fills the injected template's
 * {userId}, {vehicleId}, {targetTimestamp} and {pageSize} placeholders. buildRequest wraps a URI
 * in a GET with no body. parseResponseBody reads the JSON into RecentTrips with
 * RecentTripsGsonBuilder's Date-aware Gson. Callers get instances from
 * GetMoreRecentTripsRestMethodFactory and pass the four values for each request.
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

public class GetMoreRecentTripsRestMethod  extends DelphiRestMethod<RecentTrips> {
    private String resourcePath;
    private long vehicleId;
    private long userId;
    /**
     * Put into the path as a plain decimal long; no unit conversion is applied here.
     */
    private long targetTimestamp;
    private int pageSize;

    /**
     * Package-private, yet Guice can still build it through the factory.
     */
    @Inject
    GetMoreRecentTripsRestMethod(RestClient restClient,
                                 SessionManager sessionManager,
                                 HeaderConfigurator headerConfigurator,
                                 ServerErrorHelper serverErrorHelper,
                                 UserConfigurationManager userConfigurationManager,
                                 @Named("GetMoreRecentTripsResourcePath") String resourcePath,
                                 @Assisted("userId") long userId,
                                 @Assisted("vehicleId") long vehicleId,
                                 @Assisted("targetTimestamp") long targetTimestamp,
                                 @Assisted("pageSize") int pageSize) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.vehicleId = vehicleId;
        this.userId = userId;
        this.targetTimestamp = targetTimestamp;
        this.pageSize = pageSize;
    }

    @Override
    protected String getLogTag() {
        return GetMoreRecentTripsRestMethod.class.getSimpleName();
    }

    @Override
    protected RecentTrips parseResponseBody(String responseBody) {
        // Gson returns null for an empty body rather than throwing.
        return RecentTripsGsonBuilder.build().fromJson(responseBody, RecentTrips.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override
    protected URI buildURI() {
        // Example: template
        // "/users/{userId}/vehicles/{vehicleId}/trips/{targetTimestamp}/{pageSize}" with 7, 12,
        // 1500 and 20 gives "/users/7/vehicles/12/trips/1500/20". A placeholder missing from the
        // template is simply not filled, and negative values keep their minus sign.
        return URI.create(resourcePath
                .replace("{userId}", String.valueOf(userId))
                .replace("{vehicleId}", String.valueOf(vehicleId))
                .replace("{targetTimestamp}", String.valueOf(targetTimestamp))
                .replace("{pageSize}", String.valueOf(pageSize)));
    }
}
