/*
 * Reads the current diagnostic trouble codes for one vehicle with a GET request. The {userId} and
 * {vehicleId} placeholders in the "GetVehicleDTCsPath" template are filled from the factory
 * arguments. The reply body is then parsed with a reused Gson into DiagnosticTroubleCodes. The
 * three overrides are passed to DelphiRestMethod together with the session, header and error
 * helpers.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.gson.Gson;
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
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;

import java.net.URI;

public class DTCGetRestMethod extends DelphiRestMethod<DiagnosticTroubleCodes> {

    private String resourcePathUri;
    private long userId;
    private long vehicleId;
    /**
     * One Gson per instance, shared by parseResponseBody calls.
     */
    private Gson gson = new Gson();

    /**
     * The constructor is package-private, and Guice calls it through DTCGetRestMethodFactory.
     */
    @Inject
    DTCGetRestMethod(RestClient restClient,
                     SessionManager sessionManager,
                     HeaderConfigurator headerConfigurator,
                     ServerErrorHelper serverErrorHelper,
                     UserConfigurationManager userConfigurationManager,
                     @Named("GetVehicleDTCsPath") String resourcePathUri,
                     @Assisted(value = "userId") long userId,
                     @Assisted(value = "vehicleId") long vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper,userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return DTCGetRestMethod.class.getSimpleName();
    }

    @Override
    protected DiagnosticTroubleCodes parseResponseBody(String string) {
        // No empty-body check is made before parsing the body into DiagnosticTroubleCodes.
        return gson.fromJson(string, DiagnosticTroubleCodes.class);
    }

    @Override
    protected URI buildURI() {
        String resolvedPath = resourcePathUri;
        // Both ids are longs and are written as plain digits, for example 1001 becomes "1001".
        resolvedPath = resolvedPath.replace("{userId}", String.valueOf(userId));
        resolvedPath = resolvedPath.replace("{vehicleId}", String.valueOf(vehicleId));
        return URI.create(resolvedPath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // A plain GET with no body and no extra headers.
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
