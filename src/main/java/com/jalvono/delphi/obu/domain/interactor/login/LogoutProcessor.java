/*
 * Logs the current user out by reading the user id and session token from SessionManager, ending
 * the local session, and then sending a logout request with that id, the installation id and the
 * token. The request's status code and message go to the callback with no data bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.LogoutRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class LogoutProcessor implements Processor {

    private final SessionManager sessionManager;
    private final LogoutRestMethodFactory factory;
	private final AppConfigurationManager appConfigurationManager;

    @Inject
    LogoutProcessor(LogoutRestMethodFactory factory, SessionManager sessionManager,
        AppConfigurationManager appConfigurationManager) {
        super();
        this.factory = factory;
        this.sessionManager = sessionManager;
		this.appConfigurationManager = appConfigurationManager;
    }

    @Override
    public Bundle process(Bundle input, RequestProcessorCallback callback) {

        // Both values are read before endSession so that the request carries the id and token of
        // the session being closed. String.valueOf turns the id into the text the factory takes.
        String userId = String.valueOf(sessionManager.getSessionUserId());
        String sessionToken = sessionManager.getSessionToken();
        // The local session is closed before the logout request is sent
        sessionManager.endSession();

        RestMethod<EmptyResource> method = factory.create(userId, appConfigurationManager.getInstallationId(), sessionToken);
        RestMethodResult<EmptyResource> result = method.execute();

        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
