/*
 * Asks the server for the locations of a user's vehicles with a POST. buildURI fills only {userId}
 * in the injected path. buildRequest serializes this object's own @Expose fields as the JSON body.
 * parseResponseBody reads the reply into VehicleLocations with plain Gson. The user id therefore
 * travels twice, once in the path and once in the body.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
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
import com.jalvono.delphi.obu.domain.model.status.VehicleLocations;

import java.net.URI;
import java.util.List;

import javax.annotation.Nullable;

public class VehicleLocationsRestMethod extends DelphiRestMethod<VehicleLocations> {

    private String resourcePathUri;

    @Expose
    private long userId;

    /**
     * May be null, and Gson skips null fields by default. So userId 42 with no list gives
     * {"userId":42}, while ["a","b"] gives {"userId":42,"vehicleIds":["a","b"]}.
     */
    @Expose
    private List<String> vehicleIds;

    @Inject
    public VehicleLocationsRestMethod(RestClient restClient, SessionManager sesssionManager,
                                      HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper,
                                      UserConfigurationManager userConfigurationManager,
                                      @Named("GetVehicleLocationsResourcePath") String resourcePathUri,
                                      @Assisted("userId")  long userId,
                                      @Assisted("vehicleIds") @Nullable List<String> vehicleIds) {
        super(restClient, sesssionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleIds = vehicleIds;
    }

    @Override
    protected String getLogTag() {
        return VehicleLocationsRestMethod.class.getSimpleName();
    }

    @Override
    protected Request buildRequest(URI requestUri) {

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonBody = gson.toJson(this);
        // getBytes encodes the JSON with the platform default charset.
        return new Request.Builder(requestUri).method(RestClient.Method.POST).body(jsonBody.getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        // Unlike the body, the URI never carries the vehicle ids.
        String replacedResourcePath = resourcePathUri.replace("{userId}", String.valueOf(userId));
        return URI.create(replacedResourcePath);
    }

    @Override
    protected VehicleLocations parseResponseBody(String responseBody) {
        // No Date adapter is registered here, unlike the snapshot and trip parsers.
        return new Gson().fromJson(responseBody, VehicleLocations.class);
    }
}
