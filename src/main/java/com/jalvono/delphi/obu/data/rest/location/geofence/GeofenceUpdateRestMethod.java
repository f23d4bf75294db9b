/*
 * Replaces an existing geofence with a PUT carrying its full JSON form, then parses the returned
 * Geofence. buildURI fills {userId}, {vehicleId} and {geofenceId} in the injected template.
 * buildRequest serializes the geofence passed in under the key "geofenceParcel". Request and reply
 * both go through GeofenceGsonBuilder, so outline and type encoding match the add method.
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

public class GeofenceUpdateRestMethod extends DelphiRestMethod<Geofence> {

    private final String resourcePath;
    private final String vehicleId;
    private final String userId;
    private final String geofenceId;
    private final Geofence geofence;

    @Inject
    GeofenceUpdateRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("UpdateGeofenceResourcePath")
    String resourcePath, @Assisted("vehicleId")
    String vehicleId, @Assisted("userId")
    String userId, @Assisted("geofenceId")
    String geofenceId, @Assisted("geofenceParcel")
    Geofence geofence) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.vehicleId = vehicleId;
        this.userId = userId;
        this.geofenceId = geofenceId;
        this.geofence = geofence;
    }

    @Override
    protected String getLogTag() {
        return GeofenceUpdateRestMethod.class.getSimpleName();
    }

    @Override
    protected Geofence parseResponseBody(String json) {
        return GeofenceGsonBuilder.build().fromJson(json, Geofence.class);
    }

    @Override
    protected Request buildRequest(URI uri) {
        // Passing Geofence.class makes Gson serialize by the declared type rather than the
        // object's runtime class.
        String body = GeofenceGsonBuilder.build().toJson(geofence, Geofence.class);
        // getBytes() encodes with the platform default charset.
        return new Request.Builder(uri).method(RestClient.Method.PUT).body(body.getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        // A null id makes String.replace throw NullPointerException.
        String replacedResourcePath = resourcePath.replace("{userId}", userId);
        replacedResourcePath = replacedResourcePath.replace("{vehicleId}", vehicleId);
        return URI.create(replacedResourcePath.replace("{geofenceId}", geofenceId));
    }

}
