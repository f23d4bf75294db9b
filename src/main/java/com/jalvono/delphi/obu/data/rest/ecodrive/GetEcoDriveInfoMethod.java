/*
 * Fetches a document from a URL the caller gives through the factory and returns the raw response
 * body, unparsed, as the htmlText of a new EcoDriveInfo. No SessionManager reaches the base class
 * even though one is injected. The built GET request has its header map emptied before it is
 * returned.
 */
package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveInfo;

import java.net.URI;

public class GetEcoDriveInfoMethod extends DelphiRestMethod<EcoDriveInfo> {

    /**
     * Holds the caller's URL verbatim; nothing is substituted into it.
     */
    private String resourcePath;

    @Inject
    GetEcoDriveInfoMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper errorHelper, UserConfigurationManager userConfigurationManager,
                          @Assisted("url") String url) {
        // sessionManager is set to null.
        super(restClient, null /*sessionManager*/, headerConfigurator, errorHelper, userConfigurationManager);
        resourcePath = url;
    }

    @Override protected String getLogTag() {
        return GetEcoDriveInfoMethod.class.getSimpleName();
    }

    @Override protected EcoDriveInfo parseResponseBody(String responseBody) {
        EcoDriveInfo ecoDriveInfo = new EcoDriveInfo();
        // The body is stored as text with no JSON parsing, so any content type the server returns
        // ends up in htmlText unchanged.
        ecoDriveInfo.htmlText = responseBody;
        return ecoDriveInfo;
    }

    @Override protected Request buildRequest(URI requestUri) {
        Request request = new Request.Builder(requestUri).method(RestClient.Method.GET).build();
        // Clear out all request headers.
        request.getHeaders().clear();
        return request;
    }

    @Override protected URI buildURI() {
        return URI.create(resourcePath);
    }
}
