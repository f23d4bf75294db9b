/*
 * Reads whether third-party reporting is opted in for a vehicle by sending a GET with no body to
 * the configured path, with the vehicle id filled in. The JSON reply becomes a
 * ThirdPartyReportOptIn through a plain Gson instance, so none of the ReportInfoGsonBuilder
 * adapters apply here.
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

public class GetThirdPartyReportRestMethod extends DelphiRestMethod<ThirdPartyReportOptIn> {
    private String resourcePath;
    private String vehicleId;

    @Inject
    GetThirdPartyReportRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                                  @Named("GetThirdPartyReportOptInResourcePath") String resourcePath,
                                  @Assisted("vehicleId") String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return GetThirdPartyReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ThirdPartyReportOptIn parseResponseBody(String responseBody) {
        // A new default Gson is built on each call, and JSON names map straight to field names
        // with no custom type adapters.
        return new Gson().fromJson(responseBody, ThirdPartyReportOptIn.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override
    protected URI buildURI() {
        // Only {vehicleId} is substituted: a template ending in "/{vehicleId}/optin" with id "42"
        // ends in "/42/optin". Any other braces left in the path make URI.create throw
        // IllegalArgumentException.
        return URI.create(resourcePath.replace("{vehicleId}", vehicleId));
    }
}
