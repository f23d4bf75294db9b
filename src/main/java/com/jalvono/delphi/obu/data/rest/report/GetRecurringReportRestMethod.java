/*
 * Fetches a vehicle's recurring report configuration with a GET request and turns the JSON reply
 * into a ReportInfo. The injected path template is filled in with the assisted vehicle id, and the
 * request carries no body. Parsing uses the response Gson from ReportInfoGsonBuilder, so frequency
 * codes and dates go through their custom adapters.
 */
package com.jalvono.delphi.obu.data.rest.report;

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
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;

import java.net.URI;

public class GetRecurringReportRestMethod extends DelphiRestMethod<ReportInfo> {
    private String resourcePath;
    private String vehicleId;

    /**
     * Guice supplies the path through a named binding that SetRecurringReportRestMethod also uses
     * with PUT; the vehicle id comes from GetRecurringReportRestMethodFactory.
     */
    @Inject
    GetRecurringReportRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                                 @Named("RecurringConfigurationResourcePath") String resourcePath,
                                 @Assisted("vehicleId") String vehicleId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.vehicleId = vehicleId;
    }

    @Override
    protected String getLogTag() {
        return GetRecurringReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ReportInfo parseResponseBody(String responseBody) {
        return ReportInfoGsonBuilder.buildResponse().fromJson(responseBody, ReportInfo.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override
    protected URI buildURI() {
        // Every literal {vehicleId} is replaced, so "/vehicles/{vehicleId}/recurring" with "42"
        // becomes "/vehicles/42/recurring". A null id makes replace throw, and characters not
        // allowed in a URI make URI.create throw IllegalArgumentException.
        return URI.create(resourcePath.replace("{vehicleId}", vehicleId));
    }
}
