/*
 * Lists all geofences of one user's vehicle with a GET that has no body, and parses them into
 * Geofences. buildURI fills {userId} and then {vehicleId} in the template injected as
 * "GetGeofencesResourcePath". The reply goes through GeofenceGsonBuilder, so each geofence's
 * outline and type use the custom adapters.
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

public class GeofencesGetRestMethod extends DelphiRestMethod<Geofences> {

    private String resourcePathUri;
    private String userId;
    private String vehicleId;

    @Inject
    public GeofencesGetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("GetGeofencesResourcePath")
    String resourcePathUri, @Assisted("userId")
    String userId, @Assisted("vehicleId")
    String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return GeofencesGetRestMethod.class.getSimpleName();
    }

    @Override
    protected Geofences parseResponseBody(String json) {
        // Gson returns null for an empty body instead of an empty Geofences.
        return GeofenceGsonBuilder.build().fromJson(json, Geofences.class);
    }

    @Override
    protected URI buildURI() {
        // String.valueOf puts the literal text "null" in the path for a null id rather than
        // throwing. With ids u1 and v2, /users/{userId}/vehicles/{vehicleId} becomes
        // /users/u1/vehicles/v2.
        String replacedResourcePath = resourcePathUri.replace("{userId}", String.valueOf(userId));
        return URI.create(replacedResourcePath.replace("{vehicleId}", String.valueOf(vehicleId)));
    }

    @Override
    protected Request buildRequest(URI uri) {
        return new Request.Builder(uri).method(RestClient.Method.GET).build();
    }

}
