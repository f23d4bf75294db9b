/*
 * Switches third-party reporting on or off for a vehicle with a PUT that has no body, because both
 * the vehicle id and the flag travel in the path. The server's reply is read with a plain Gson
 * into a ThirdPartyReportOptIn.
 */
package com.jalvono.delphi.obu.data.rest.report;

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
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIn;

import java.net.URI;

public class SetThirdPartyReportRestMethod extends DelphiRestMethod<ThirdPartyReportOptIn> {
    private String resourcePath;
    private String vehicleId;
    /**
     * Set once from the factory argument, so each instance sends this single value.
     */
    private boolean enabled;

    @Inject
    SetThirdPartyReportRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                                  @Named("SetThirdPartyReportOptInResourcePath") String resourcePath,
                                  @Assisted("vehicleId") String vehicleId,
                                  @Assisted("enabled") boolean enabled) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.vehicleId = vehicleId;
        this.enabled = enabled;
    }

    @Override
    protected String getLogTag() {
        return SetThirdPartyReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ThirdPartyReportOptIn parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, ThirdPartyReportOptIn.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // No body is attached because the opt-in value is already encoded in the URI.
        return new Request.Builder(requestUri).method(RestClient.Method.PUT).build();
    }

    @Override
    protected URI buildURI() {
        // Each placeholder is replaced in turn, and String.valueOf gives "true" or "false". So
        // "/v/{vehicleId}/optin/{optIn}" with "42" and false becomes "/v/42/optin/false". If the
        // template lacks {optIn}, the flag is silently dropped.
        return URI.create(resourcePath.replace("{vehicleId}", vehicleId).replace("{optIn}", String.valueOf(enabled)));
    }
}
