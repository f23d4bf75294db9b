/*
 * Fetches a single geofence by GET and parses it into a Geofence. Its template is injected under
 * "GetGeofencesResourcePath", the same binding GeofencesGetRestMethod uses, so changing that
 * configured path affects both. buildURI replaces {userId}, {vehicleId} and {geofenceId} in turn,
 * and the reply is decoded with the shared geofence Gson setup.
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
import com.jalvono.delphi.obu.domain.model.location.Geofence;

import java.net.URI;

public class GeofenceGetRestMethod extends DelphiRestMethod<Geofence> {

    private String resourcePathUri;
    private String userId;
    private String vehicleId;
    private String geofenceId;

    @Inject
    public GeofenceGetRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("GetGeofencesResourcePath")
    String resourcePathUri, @Assisted("userId")
    String userId, @Assisted("vehicleId")
    String vehicleId, @Assisted("geofenceId")
    String geofenceId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.geofenceId = geofenceId;
    }

    @Override
    protected String getLogTag() {
        return GeofenceGetRestMethod.class.getSimpleName();
    }

    @Override
    protected Geofence parseResponseBody(String json) {
        return GeofenceGsonBuilder.build().fromJson(json, Geofence.class);
    }

    @Override
    protected URI buildURI() {
        // String.valueOf turns a null id into the text "null" instead of throwing, so a missing
        // userId yields a path such as /users/null/..., which URI.create accepts.
        String replacedResourcePath = resourcePathUri.replace("{userId}", String.valueOf(userId));
        replacedResourcePath = replacedResourcePath.replace("{vehicleId}", String.valueOf(vehicleId));
        // replace changes nothing when the template holds no {geofenceId} placeholder.
        return URI.create(replacedResourcePath.replace("{geofenceId}", String.valueOf(geofenceId)));
    }

    @Override
    protected Request buildRequest(URI uri) {
        return new Request.Builder(uri).method(RestClient.Method.GET).build();
    }

}
