/*
 * Creates a geofence for a given user and vehicle by POSTing its JSON form, then reads back the
 * resulting Geofence. buildURI fills the {userId} and {vehicleId} placeholders of the injected
 * template from the assisted arguments. buildRequest serializes the geofence held since
 * construction. Both the request and the reply go through GeofenceGsonBuilder, so the outline and
 * type adapters apply the same way in both directions.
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

public class GeofenceAddRestMethod extends DelphiRestMethod<Geofence> {

    private final String resourcePath;
    private final String userId;
    private final String vehicleId;
    private final Geofence geofence;

    @Inject
    GeofenceAddRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigutator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("AddGeofenceResourcePath") String resourcePath, @Assisted("userId")
    String userId, @Assisted("vehicleId")
    String vehicleId, @Assisted("geofence")
    Geofence geofence) {
        super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.geofence = geofence;
    }

    @Override
    protected Request buildRequest(URI uri) {
        String body = GeofenceGsonBuilder.build().toJson(geofence);
        // getBytes() encodes with the platform default charset, so any non-ASCII text in the JSON
        // depends on that setting.
        return new Request.Builder(uri).method(RestClient.Method.POST).body(body.getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        // String.replace swaps every occurrence of a placeholder and throws NullPointerException
        // on a null id. For example, /users/{userId}/vehicles/{vehicleId} with u1 and v2 becomes
        // /users/u1/vehicles/v2.
        String replacedResourcePath = resourcePath.replace("{userId}", userId);
        return URI.create(replacedResourcePath.replace("{vehicleId}", vehicleId));
    }

    @Override
    protected String getLogTag() {
        return GeofenceAddRestMethod.class.getSimpleName();
    }

    @Override
    protected Geofence parseResponseBody(String json) {
        return GeofenceGsonBuilder.build().fromJson(json, Geofence.class);
    }

}
