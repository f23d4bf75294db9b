/*
 * Sends a one-time report configuration for a vehicle as a PUT and parses the server's reply back
 * into a ReportInfo. The ReportInfo passed to the factory is kept for the request body and also
 * supplies the vehicle id for the path. The body is written by the request Gson, which sends only
 * @Expose fields, while the reply is read by the response Gson, which reads every field.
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

public class OneTimeReportRestMethod extends DelphiRestMethod<ReportInfo> {
    private String resourcePath;
    private ReportInfo reportInfo;
    private String vehicleId;

    @Inject
    OneTimeReportRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager,
                            @Named("SetOnetimeConfigurationResourcePath") String resourcePath,
                            @Assisted("reportInfo") ReportInfo reportInfo) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePath = resourcePath;
        this.reportInfo = reportInfo;
        // The id is read once here. A null reportInfo therefore fails at construction, and a later
        // change to its vehicleId does not move the URI, though the body still reflects the
        // object's state when buildRequest runs.
        this.vehicleId = reportInfo.vehicleId;
    }

    @Override
    protected String getLogTag() {
        return OneTimeReportRestMethod.class.getSimpleName();
    }

    @Override
    protected ReportInfo parseResponseBody(String responseBody) {
        return ReportInfoGsonBuilder.buildResponse().fromJson(responseBody, ReportInfo.class);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        String responseString = ReportInfoGsonBuilder.buildRequest().toJson(reportInfo, ReportInfo.class);
        return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(responseString.getBytes()).build();
    }

    @Override
    protected URI buildURI() {
        return URI.create(resourcePath.replace("{vehicleId}", vehicleId));
    }
}
