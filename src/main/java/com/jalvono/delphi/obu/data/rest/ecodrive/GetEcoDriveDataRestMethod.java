package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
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
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.net.URI;
import java.util.Date;

public class GetEcoDriveDataRestMethod extends DelphiRestMethod<EcoDrive> {

    /**
     * Template containing a "{vehicleId}" placeholder, which buildURI fills in.
     */
    private String resourcePath;
    private String vehicleId;

    @Inject
    GetEcoDriveDataRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper errorHelper, UserConfigurationManager userConfigurationManager,
                              @Named("GetEcoDriveDataResourcePath") String resourcePath,
                              @Assisted("vehicleId")    String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, errorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.vehicleId = vehicleId;
    }

    @Override protected String getLogTag() {
        return GetEcoDriveDataRestMethod.class.getSimpleName();
    }

    @Override protected EcoDrive parseResponseBody(String responseBody) {
        // Registering this deserializer for Date makes every Date field in EcoDrive, at any depth,
        // go through JsonUtil's ISO-8601 parsing instead of Gson's default date handling.
        JsonDeserializer<Date> deser = JsonUtil.getISO8601JsonDeserializer();
        Gson gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(Date.class,deser)
        		.create();
        return gsonBuilder.fromJson(responseBody, EcoDrive.class);
    }

    @Override protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override protected URI buildURI() {
        // String.replace swaps every occurrence, so "/vehicles/{vehicleId}/ecodrive" with id "42"
        // becomes "/vehicles/42/ecodrive". A null id throws NullPointerException. The id is
        // inserted without escaping, so a character that is illegal in a URI, such as a space,
        // makes URI.create throw IllegalArgumentException.
        return URI.create(resourcePath.replace("{vehicleId}", vehicleId));
    }
}
