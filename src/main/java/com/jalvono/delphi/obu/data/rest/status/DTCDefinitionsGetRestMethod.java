/*
 * Fetches the localized DTC definitions for one user as a GET request and parses the JSON reply
 * into DTCDefinitions. The user id, locale and cached eTag come from the caller through
 * DTCDefinitionsGetRestMethodFactory, and the path template is injected by name. buildURI fills
 * the template, buildRequest adds a gzip header and, when an eTag is known, an ETag header, and
 * parseResponseBody turns a non-empty body into the model. The base DelphiRestMethod receives
 * these overrides together with the session, header and error helpers passed to its constructor.
 */
package com.jalvono.delphi.obu.data.rest.status;

import android.text.TextUtils;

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
import com.jalvono.delphi.obu.domain.model.status.DTCDefinitions;

import java.net.URI;

public class DTCDefinitionsGetRestMethod extends DelphiRestMethod<DTCDefinitions> {
    private String resourcePathUri;
    private int userId;
    private String locale;
    /**
     * An empty or null value means no ETag header is sent (see buildRequest).
     */
    private String eTag;
    private HeaderConfigurator headerConfigurator;
    /**
     * One Gson instance is reused by every parseResponseBody call on this object.
     */
    private Gson gson = new Gson();

    @Inject
    public DTCDefinitionsGetRestMethod(
            RestClient restClient,
            SessionManager sessionManager,
            HeaderConfigurator headerConfigurator,
            ServerErrorHelper serverErrorHelper,
            UserConfigurationManager userConfigurationManager,
            @Named("GetDtcDefinitionsResourcePath") String resourcePathUri,
            @Assisted(value = "userId") int userId,
            @Assisted(value = "locale") String locale,
            @Assisted(value = "eTag") String eTag
    ) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper,userConfigurationManager);
        this.userId = userId;
        this.locale = locale;
        this.eTag = eTag;
        this.resourcePathUri = resourcePathUri;
        this.headerConfigurator = headerConfigurator;
    }

    @Override
    protected String getLogTag() {
        return DTCDefinitionsGetRestMethod.class.getSimpleName();
    }

    @Override
    protected DTCDefinitions parseResponseBody(String string) {
        // TextUtils.isEmpty covers both null and "", so an empty body yields null instead of going
        // to Gson.
        return !TextUtils.isEmpty(string) ? gson.fromJson(string, DTCDefinitions.class) : null;
    }

    @Override
    protected URI buildURI() {
        String resolvedPath = resourcePathUri;
        // String.replace swaps every occurrence: with userId 42, each "{userId}" becomes "42".
        resolvedPath = resolvedPath.replace("{userId}", String.valueOf(userId));
        // The locale goes in unencoded, and a null locale makes replace throw
        // NullPointerException.
        resolvedPath = resolvedPath.replace("{locale}", locale);
        // URI.create throws IllegalArgumentException if the substituted string is not a valid URI,
        // for example when it contains a space.
        return URI.create(resolvedPath);
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        Request request = new Request.Builder(requestUri).method(RestClient.Method.GET)
                .build();
        // The gzip header is added to every request, whether or not an eTag is present.
        headerConfigurator.addGzipInHeader(request);
        // The ETag header is added only for a non-empty eTag, so a first fetch with no stored tag
        // goes out as a plain GET.
        if (!TextUtils.isEmpty(eTag)) {
            headerConfigurator.addETagHeaderToRequest(request, eTag);
        }

        return request;
    }
}
