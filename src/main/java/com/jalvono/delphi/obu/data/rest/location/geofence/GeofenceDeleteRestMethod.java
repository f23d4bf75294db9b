/*
 * Deletes one geofence of a user's vehicle with a DELETE that has no body, and parses the reply as
 * a Geofences collection. buildURI fills {userId}, {vehicleId} and {geofenceId} in the injected
 * template, in that order. parseResponseBody decodes through GeofenceGsonBuilder, so the outline
 * and type adapters apply to each geofence in the result.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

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
import com.jalvono.delphi.obu.domain.model.location.Geofences;

import java.net.URI;

public class GeofenceDeleteRestMethod extends DelphiRestMethod<Geofences> {

    private final String resourcePath;
    private final String userId;
    private final String vehcleId;
    private final String geofenceId;

    @Inject
    GeofenceDeleteRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("DeleteGeofenceResourcePath")
    String resourcePath, @Assisted("userId")
    String userId, @Assisted("vehicleId")
    String vehicleId, @Assisted("geofenceId")
    String geofenceId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
        this.vehcleId = vehicleId;
        this.geofenceId = geofenceId;
    }

    @Override
    protected String getLogTag() {
        return GeofenceDeleteRestMethod.class.getSimpleName();
    }

    @Override
    protected Geofences parseResponseBody(String json) {
        // Gson returns null for a null or empty body, so callers get null rather than an empty
        // Geofences.
        return GeofenceGsonBuilder.build().fromJson(json, Geofences.class);
    }

    @Override
    protected Request buildRequest(URI uri) {
        return new Request.Builder(uri).method(RestClient.Method.DELETE).build();
    }

    @Override
    protected URI buildURI() {
        // Each replace swaps every occurrence and throws NullPointerException on a null id. A
        // template without a given placeholder passes through that step unchanged.
        String replacedResourcePath = resourcePath.replace("{userId}", userId);
        replacedResourcePath = replacedResourcePath.replace("{vehicleId}", vehcleId);
        replacedResourcePath = replacedResourcePath.replace("{geofenceId}", geofenceId);
        return URI.create(replacedResourcePath);
    }

}
