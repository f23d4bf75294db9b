/*
 * Clears a vehicle's alerts by sending an HTTP PUT whose body is the given VehicleAlerts
 * serialized with Gson. The JSON reply is parsed back into VehicleAlerts. The path template is
 * injected by name, and the user id, vehicle id and alerts object come from
 * VehicleAlertsClearRestMethodFactory. Although the class name says "clear", the request is a PUT
 * carrying the full object, not a DELETE.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

import java.net.URI;

import javax.inject.Named;

public class VehicleAlertsClearRestMethod extends DelphiRestMethod<VehicleAlerts> {

    /**
     * Serialized only when buildRequest runs, so changes made to this object before then appear in
     * the body.
     */
    private final VehicleAlerts vehicleAlerts;

    private final String userId;
    private final String vehicleId;

    /**
     * Template containing the placeholders {userId} and {vehicleId}.
     */
    private final String resourcePath;

    @Inject
    VehicleAlertsClearRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                                 @Named("ClearVehicleAlertsResourcePath") String resourcePath, @Assisted("userId") String userId, @Assisted("vehicleId") String vehicleId, @Assisted("vehicleAlerts") VehicleAlerts vehicleAlerts) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.vehicleAlerts = vehicleAlerts;
        this.resourcePath = resourcePath;
    }

    @Override
    protected String getLogTag() {
        return VehicleAlertsClearRestMethod.class.getSimpleName();
    }

    @Override
    protected URI buildURI() {
        // Text substitution without URL-encoding: "u1" and "v9" replace {userId} and {vehicleId}
        // wherever they appear.
        return URI.create(resourcePath.replace("{userId}", userId).replace("{vehicleId}", vehicleId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Gson serializes a null vehicleAlerts as "null", so the body is never empty and is always
        // sent.
        String json = new Gson().toJson(vehicleAlerts);
        return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(json.getBytes()).build();
    }

    @Override
    protected VehicleAlerts parseResponseBody(String responseBody) {
        // Gson returns null for an empty reply body, so callers may receive null.
        return new Gson().fromJson(responseBody, VehicleAlerts.class);
    }

}
