/*
 * Clears a vehicle's diagnostic trouble codes by sending a DELETE request with no body. The
 * injected "ClearVehicleDTCListPath" template has its {userId} and {vehicleId} placeholders filled
 * from the values given to DTCDeleteRestMethodFactory. The reply body is parsed as
 * DiagnosticTroubleCodes. DelphiRestMethod receives buildURI, buildRequest and parseResponseBody
 * along with the session, header and error helpers.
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

public class DTCDeleteRestMethod extends DelphiRestMethod<DiagnosticTroubleCodes> {

    /**
     * A template containing {userId} and {vehicleId}, supplied by the named binding.
     */
    private String resourcePathUri;
    private long userId;
    private long vehicleId;

    @Inject
    public DTCDeleteRestMethod(RestClient restClient, SessionManager sessionManager,
                            HeaderConfigurator headerConfigurator,  ServerErrorHelper serverErrorHelper,
                               UserConfigurationManager userConfigurationManager,
                            @Named("ClearVehicleDTCListPath") String resourcePathUri,
                            @Assisted(value = "userId") long userId,
                            @Assisted(value = "vehicleId") long vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper,userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return DTCDeleteRestMethod.class.getSimpleName();
    }

    @Override
    protected DiagnosticTroubleCodes parseResponseBody(String string) {
        // A new Gson is built on every call, and unlike DTCDefinitionsGetRestMethod there is no
        // empty-body check before parsing.
        return new Gson().fromJson(string, DiagnosticTroubleCodes.class);
    }

    @Override
    protected URI buildURI() {
        String resolvedPath = resourcePathUri;
        // With userId 7 and vehicleId 31, the two placeholders become "7" and "31", since
        // String.valueOf of a long writes plain digits.
        resolvedPath = resolvedPath.replace("{userId}", String.valueOf(userId));
        resolvedPath = resolvedPath.replace("{vehicleId}", String.valueOf(vehicleId));
        return URI.create(resolvedPath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // Only the method and URI are set, with no body and no extra headers here.
        return new Request.Builder(requestUri).method(RestClient.Method.DELETE)
                .build();
    }
}
