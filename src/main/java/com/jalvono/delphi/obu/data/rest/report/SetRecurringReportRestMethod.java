/*
 * Saves a vehicle's recurring report configuration by sending the given ReportInfo as JSON in a
 * PUT to the recurring configuration path, the same named path that GetRecurringReportRestMethod
 * reads with GET. The vehicle id for the path is taken from the ReportInfo itself. The reply is
 * parsed into a new ReportInfo with the response Gson.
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

public class SetRecurringReportRestMethod extends DelphiRestMethod<ReportInfo> {
    private String resourcePath;
    private ReportInfo reportInfo;
    private String vehicleId;

    @Inject
    SetRecurringReportRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                                 @Named("RecurringConfigurationResourcePath") String resourcePath,
                                 @Assisted("reportInfo") ReportInfo reportInfo) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.reportInfo = reportInfo;
        // The id is captured at construction: a null reportInfo throws here, and later edits to
        // its vehicleId do not change the URI.
        this.vehicleId = reportInfo.vehicleId;
    }

    @Override
    protected String getLogTag() {
        return SetRecurringReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ReportInfo parseResponseBody(String responseBody) {
        return ReportInfoGsonBuilder.buildResponse().fromJson(responseBody, ReportInfo.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        // responseString holds the outgoing JSON body, limited to @Expose fields by the request
        // Gson; getBytes encodes it with the platform default charset.
        String responseString = ReportInfoGsonBuilder.buildRequest().toJson(reportInfo, ReportInfo.class);
        return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(responseString.getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        return URI.create(resourcePath.replace("{vehicleId}", vehicleId));
    }
}
