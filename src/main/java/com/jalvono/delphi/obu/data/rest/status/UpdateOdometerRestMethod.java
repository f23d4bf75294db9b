/*
 * Sets a vehicle's odometer reading with a PUT request and parses the reply as
 * VehicleEngineStatus. The {userId} and {vehicleId} placeholders in the named template are filled
 * from the factory arguments. buildJsonString builds a one-field JSON body from the mileage.
 * Replies are read with a Gson that has Date adapters for Unix epoch values. The overrides are
 * given to DelphiRestMethod together with the session, header and error helpers.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.net.URI;
import java.util.Date;

public class UpdateOdometerRestMethod extends DelphiRestMethod<VehicleEngineStatus>{

    /**
     * Both the key and the value are quoted, so the mileage is sent as a JSON string, not a
     * number.
     */
    private static final String ODOMETER_KEY_VALUE = "\"%s\" : \"%s\"";

    private String resourcePathUri;
    private String userId;
    private String vehicleId;
    /**
     * This value becomes the request body through buildJsonString.
     */
    private double odometerMiles;

    @Inject
    public UpdateOdometerRestMethod(final RestClient restClient,
                                    final SessionManager sessionManager,
                                    final HeaderConfigurator headerConfigurator,
                                    final ServerErrorHelper serverErrorHelper,
                                    final UserConfigurationManager userConfigurationManager,
                                    @Named("UpdateOdometerMilesResourcePath") String resourcePathUri,
                                    @Assisted(value = "userId") final String userId,
                                    @Assisted(value = "vehicleId") final String vehicleId,
                                    @Assisted(value = "odometerMiles") final double odometerMiles) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper,userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.odometerMiles = odometerMiles;
    }

    @Override
    protected String getLogTag() {
        // getName gives the fully qualified class name, where the other classes here log with the
        // simple name.
        return UpdateOdometerRestMethod.class.getName();
    }

    @Override
    protected VehicleEngineStatus parseResponseBody(String string) {
      // A new Gson with the Date adapters is built on every parse call.
      GsonBuilder gsonBuilder = new GsonBuilder();
      // These adapters come from JsonUtil and are registered for Date, so Date fields in
      // VehicleEngineStatus go through them.
      gsonBuilder.registerTypeAdapter(Date.class, JsonUtil.getUnixEpochDateJsonSerializer());
      gsonBuilder.registerTypeAdapter(Date.class, JsonUtil.getUnixEpochDateJsonDeserializer());
      Gson gson = gsonBuilder.create();
      return gson.fromJson(string, VehicleEngineStatus.class);
    }

    @Override
    protected URI buildURI() {
        String resolvedPath = resourcePathUri;
        // The ids are already Strings, so a null id becomes the text "null" in the path.
        resolvedPath = resolvedPath.replace("{userId}", String.valueOf(userId));
        resolvedPath = resolvedPath.replace("{vehicleId}", String.valueOf(vehicleId));
        return URI.create(resolvedPath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // getBytes encodes with the platform default charset, and the body built here is ASCII.
        return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(buildJsonString(odometerMiles).getBytes()).build();
    }

    String buildJsonString(double miles) {
        // 12345.6 gives {"odometer" : "12345.6"}, while 10000000.0 gives "1.0E7" because
        // Double.toString switches to exponent form at ten million.
        String message = String.format(ODOMETER_KEY_VALUE, "odometer", String.valueOf(miles));
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(message);
        sb.append("}");

        return sb.toString();
    }
}
