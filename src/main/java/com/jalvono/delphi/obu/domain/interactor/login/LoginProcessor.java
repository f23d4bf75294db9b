/*
 * Logs a user in from the credential in the input bundle, retrying the login request after each
 * redirect with the new cloud base URL saved through CloudUrlManager. On a 200 with a user
 * resource and a non-empty session token, it starts the session in SessionManager and saves the
 * user id through UserInfoDBWriter. The final status code and message go to the callback, with the
 * server error extra added only for a 500.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.login.UserInfoDBWriter;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.ErrorCode;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.LoginRestMethod;
import com.jalvono.delphi.obu.data.rest.login.LoginRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.User;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import org.apache.http.HttpStatus;

public class LoginProcessor implements Processor {

    public static final ErrorCode SINGLE_SIGN_ON_BAD_CREDENTIALS_ERROR_CODE = ErrorCode.E_00076;

    private SessionManager sessionManager;

    private CloudUrlManager cloudUrlManager;

    private LoginRestMethodFactory loginRestMethodFactory;

    private UserInfoDBWriter userInfoDBWriter;

    @Inject
    LoginProcessor(SessionManager sessionManager, CloudUrlManager cloudUrlManager, LoginRestMethodFactory loginRestMethodFactory,
            UserInfoDBWriter userInfoDBWriter) {
        this.sessionManager = sessionManager;
        this.cloudUrlManager = cloudUrlManager;
        this.loginRestMethodFactory = loginRestMethodFactory;
        this.userInfoDBWriter = userInfoDBWriter;
    }

    @Override
    public Bundle process(Bundle input, RequestProcessorCallback callback) {
        Credential credential = new Credential(input);
        RestMethodResult<User> result = doLogin(credential);
        Bundle data = new Bundle();
		if (result.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			RequestHelperUtil.bundleServerError(data, ((DelphiRestMethodResult) result).getExtra());
		}
        return callback.send(result.getStatusCode(), result.getStatusMsg(), data);
    }

    /**
     * Logic to handle any possible redirection of the cloudbaseUrl.
     * 
     * @param credential
     *            The username and password credential
     */
    private RestMethodResult<User> doLogin(Credential credential) {
        RestMethodResult<User> result = null;
        // Declared outside the loop so that, after it ends, it still holds the method whose
        // response is being used. startSession reads the session token from that same instance.
        RestMethod<User> method;
        int redirectCount = 0;
        boolean successfullResult = false;
        do {
            method = loginRestMethodFactory.create(credential);
            result = method.execute();
            if (isHttpRedirectResponse(result)) {
                // The status message of a redirect is taken as the new base URL. storeCloudBaseUrl
                // ignores it unless it is a non-empty https URL with a host.
                cloudUrlManager.storeCloudBaseUrl(result.getStatusMsg());
                redirectCount++;
            } else {
                successfullResult = true;
            }
        } while (!successfullResult && redirectCount < 5);

        if (result.getStatusCode() == HttpStatus.SC_OK) {
            // The cast requires the factory to create LoginRestMethod instances, otherwise a 200
            // throws ClassCastException.
            startSession((LoginRestMethod) method, result);
        }

        return result;

    }

    private boolean isHttpRedirectResponse(RestMethodResult<User> result) {
        return result != null ? CloudUrlUtil.isHttpRedirectResponse(result.getStatusCode()) : false;
    }

    private void startSession(LoginRestMethod method, RestMethodResult<User> result) {
        String sessionToken = method.getSessionToken();
		// A 200 without a user resource or without a token starts no session and saves no user,
		// yet process still reports the 200.
		if ((result.getResource() != null) && !TextUtils.isEmpty(sessionToken)) {
			int userId = result.getResource().userId;
			String userGuid = result.getResource().userGuid;
			sessionManager.startSession(userId, userGuid, sessionToken);
			userInfoDBWriter.saveUser(userId);
		}
	}
}
