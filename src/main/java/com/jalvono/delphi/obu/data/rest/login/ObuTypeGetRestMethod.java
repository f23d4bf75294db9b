/*
 * Fetches one OBU type by id with a body-less GET and parses the JSON reply into an ObuType with a
 * default Gson. The id is a String from the assisted factory and replaces {obuTypeId} in the
 * injected GetObuTypeResourcePath template.
 */
package com.jalvono.delphi.obu.data.rest.login;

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
import com.jalvono.delphi.obu.domain.model.core.ObuType;

import java.net.URI;

public class ObuTypeGetRestMethod extends DelphiRestMethod<ObuType> {

    private String resourcePathString;
    private String obuTypeId;

    @Inject
    public ObuTypeGetRestMethod(RestClient restClient,
                                SessionManager sessionManager,
                                HeaderConfigurator headerConfigurator,
                                ServerErrorHelper serverErrorHelper,
                                UserConfigurationManager userConfigurationManager,
                                @Named("GetObuTypeResourcePath") String resourcePathString,
                                @Assisted("obuTypeId") String obuTypeId) {
        // Unlike the forgot-password and logout requests, this one passes the injected
        // SessionManager to the base class.
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathString = resourcePathString;
        this.obuTypeId = obuTypeId;
    }

    @Override
    protected String getLogTag() {
        return ObuTypeGetRestMethod.class.getSimpleName();
    }

    @Override
    protected ObuType parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, ObuType.class);
    }

    @Override
    protected URI buildURI() {
        // The id is inserted without encoding, so "5" turns .../{obuTypeId} into .../5; a null id
        // makes String.replace throw NullPointerException, and characters illegal in a URI make
        // URI.create throw IllegalArgumentException.
        return URI.create(resourcePathString.replace("{obuTypeId}", obuTypeId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {

        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();

    }
}
