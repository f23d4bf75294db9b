/*
 * Sends a forgot-password request for the username in the input bundle and follows up to five
 * redirects, saving each new cloud base URL through CloudUrlManager and retrying. The status code,
 * message and any server error extra of the last result go to the callback, and the callback's
 * returned bundle is the result.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.ForgotPasswordRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import org.apache.http.HttpStatus;

import roboguice.util.Ln;

public class ForgotPasswordProcessor implements Processor {

    private ForgotPasswordRestMethodFactory forgotPasswordRestMethodFactory;
    private CloudUrlManager cloudUrlManager;

    @Inject
    ForgotPasswordProcessor(ForgotPasswordRestMethodFactory forgotPasswordRestMethodFactory, CloudUrlManager cloudUrlManager) {
        this.forgotPasswordRestMethodFactory = forgotPasswordRestMethodFactory;
        this.cloudUrlManager = cloudUrlManager;
    }

    @Override
    public Bundle process(Bundle input, RequestProcessorCallback callback) {
        Ln.d("process: %s", input);
        String username = input.getString("username");
        Ln.d("username: %s", username);
        RestMethodResult<EmptyResource> result = null;

        String temporaryCloudBaseUrl = cloudUrlManager.retrieveCloudBaseUrl();

        // The loop ends on the first non-redirect result or after the fifth redirect. For example,
        // three redirects then a 200 makes four requests, while five redirects in a row stop with
        // the fifth redirect as the result.
        int redirectCount = 0;
        boolean successfullResult = false;
        do {
            result = forgotPasswordRestMethodFactory.create(username).execute();
            if (isHttpRedirectResponse(result)) {
                // For a redirect, the status message is taken as the new location. It is stored
                // before the next attempt, as the login does, so that the retry goes there.
                temporaryCloudBaseUrl = result.getStatusMsg();
                cloudUrlManager.storeCloudBaseUrl(temporaryCloudBaseUrl);
                redirectCount++;
            } else {
                successfullResult = true;
            }
        } while (!successfullResult && redirectCount < 5);

        // A 200 saves the last redirect target once more. storeCloudBaseUrl drops values that are
        // not https.
        if (result.getStatusCode() == HttpStatus.SC_OK) {
            cloudUrlManager.storeCloudBaseUrl(temporaryCloudBaseUrl);
        }

        Bundle data = new Bundle();
        // The cast requires the result to be a DelphiRestMethodResult. The server error extra is
        // bundled whatever the status code.
        RequestHelperUtil.bundleServerError(data, ((DelphiRestMethodResult) result).getExtra());
        return callback.send(result.getStatusCode(), result.getStatusMsg(), data);
    }

    private boolean isHttpRedirectResponse(RestMethodResult<EmptyResource> result) {
        // A null result counts as not a redirect, which ends the loop.
        return result != null ? CloudUrlUtil.isHttpRedirectResponse(result.getStatusCode()) : false;
    }

}
