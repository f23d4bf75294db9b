/*
 * Fetches the eco-drive category types from a backend address that is read once from external
 * configuration when the object is built. The overridden hooks give DelphiRestMethod three things:
 * the address as a URI, a plain GET request with no body, and JSON parsing into
 * EcoDriveCategoryTypes. No caller-supplied value goes into the request.
 */
package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;

import java.net.URI;

public class GetEcoDriveCategoryTypeRestMethod extends DelphiRestMethod<EcoDriveCategoryTypes> {

    /**
     * Set only in the constructor and used unchanged as the whole request URI by buildURI.
     */
    private String resourcePath;
    private String locale;

    @Inject
    GetEcoDriveCategoryTypeRestMethod(RestClient restClient, HeaderConfigurator headerConfigurator, ServerErrorHelper errorHelper, UserConfigurationManager userConfigurationManager, ExternalConfigurationManager externalConfigurationManager, AppConfigurationManager appConfigurationManager) {
        // Passes null where the other methods in this package pass a SessionManager, because this
        // constructor is not given one.
        super(restClient, null, headerConfigurator, errorHelper, userConfigurationManager);
        ExternalConfigurationKey rootKey = ExternalConfigurationKey.EcoDriveInfoTab;
        // The configuration value becomes the address through toString, so whatever that object
        // prints is used as is. If the text is not a valid URI, URI.create in buildURI throws
        // IllegalArgumentException.
        resourcePath = externalConfigurationManager.retrieveConfigurationValueForBackend(ExternalConfigurationKey.EcoDriveCategoryCodes).toString();
        locale = appConfigurationManager.retrieveAppLocaleForBackend();
    }

    @Override protected String getLogTag() {
        return GetEcoDriveCategoryTypeRestMethod.class.getSimpleName();
    }

    @Override protected EcoDriveCategoryTypes parseResponseBody(String responseBody) {
        // A fresh Gson with no adapters is built on every call, so fields map by Gson's default
        // naming and no custom date handling applies.
        Gson gsonBuilder = new GsonBuilder().create();
        return gsonBuilder.fromJson(responseBody, EcoDriveCategoryTypes.class);
    }

    @Override protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }

    @Override protected URI buildURI() {
        return URI.create(this.resourcePath);
    }
}
