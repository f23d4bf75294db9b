/*
 * Fetches the keyfob commands supported for one user, vehicle and on-board unit. The injected path
 * template contains "{userId}", "{vehicleId}" and "{obuId}" placeholders. The three ids arrive per
 * instance through the factory and are filled in by buildURI. The request is a bodyless GET, and
 * the JSON reply is read into KeyfobSupportedCommandsDetail by a default Gson.
 */
package com.jalvono.delphi.obu.data.rest.keyfob;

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
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;

import java.net.URI;

public class KeyfobSupportedCommandsGetRestMethod extends DelphiRestMethod<KeyfobSupportedCommandsDetail> {
    private String resourcePath;
    private String userId;
    private String vehicleId;
    private String obuId;

    @Inject
    KeyfobSupportedCommandsGetRestMethod(
            RestClient restClient,
            SessionManager sessionManager,
            HeaderConfigurator headerConfigurator,
            ServerErrorHelper serverErrorHelper,
            UserConfigurationManager userConfigurationManager,
            @Named("GetKeyfobSupportedCommandResourcePath") String resourcePath,
            @Assisted("userId") String userId,
            @Assisted("vehicleId") String vehicleId,
            @Assisted("obuId") String obuId
    ) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);

        this.userId = userId;
        this.vehicleId = vehicleId;
        this.obuId = obuId;
        this.resourcePath = resourcePath;
    }

    @Override
    protected String getLogTag() {
        // getClass() reports the runtime class, so a subclass would log under its own name. The
        // other methods here use a fixed class literal instead.
        return getClass().getSimpleName();
    }

    @Override
    protected URI buildURI() {
        // The template "/users/{userId}/vehicles/{vehicleId}/obus/{obuId}" with ids "u1", "v2" and
        // "o3" becomes "/users/u1/vehicles/v2/obus/o3". A null id throws NullPointerException, and
        // a placeholder missing from the template is skipped silently. Because the replacements
        // are chained, an id whose text contains a later placeholder, such as "{obuId}", would
        // itself be rewritten.
        return URI.create(resourcePath.replace("{userId}", userId)
                .replace("{vehicleId}", vehicleId)
                .replace("{obuId}", obuId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }


    @Override
    protected KeyfobSupportedCommandsDetail parseResponseBody(String responseBody) {
        return new Gson().fromJson(responseBody, KeyfobSupportedCommandsDetail.class);
    }
}
