/*
 * Obtains a request token for a server-side vehicle request and blocks the calling thread, polling
 * that request's status until it finishes, fails or times out. process reads the user, vehicle and
 * request type from the bundle. If the bundle has no token, it calls the init REST method to get
 * one, then builds the continuation method with the token and hands it to
 * pollForRequestCompletion. That loop waits for the start delay, then polls at the interval until
 * the timeout window runs out. It maps SUCCESS, a 403 response, a FAIL status or the timeout into
 * resultCode and resultMsg, which process forwards to the callback. The timing fields are static,
 * so values taken from one bundle carry over to later requests and to other instances.
 */
package com.jalvono.delphi.obu.domain.interactor.poll;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ServerErrorUtil;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestContRestMethod;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestContRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestFailedException;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestInitRestMethod;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestInitRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.poll.PollingRequestResponse;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.util.AppNameUtil;

import java.net.HttpURLConnection;

public class PollingRequestProcessor implements Processor {

    /**
     * All three values are milliseconds: a 120000 ms window, 10000 ms between polls and 1000 ms
     * before the first poll. process overwrites them whenever the bundle supplies them.
     */
    private static int pollingRequestTimeout = 120 * 1000;
    private static int pollingInterval = 10 * 1000;
    private static int pollingStartDelay = 1 * 1000;

    private PollingRequestInitRestMethodFactory pollingRequestInitRestMethodFactory;
    private PollingRequestContRestMethodFactory pollingRequestContRestMethodFactory;
    private Context context;
    private String requestType;
    /**
     * Instance state, so a bundle without the token key leaves any token kept from an earlier call
     * on the same instance in place.
     */
    private String requestToken;
    private UserConfigurationManager userConfigurationManager;

    /**
     * Each path through process sets both of these before callback.send reads them.
     */
    private int resultCode;
    private String resultMsg;


    @Inject
    public PollingRequestProcessor(Context context, UserConfigurationManager userConfigurationManager, PollingRequestInitRestMethodFactory pollingRequestInitRestMethodFactory, PollingRequestContRestMethodFactory pollingRequestContRestMethodFactory) {
        this.context = context;
        this.userConfigurationManager = userConfigurationManager;
        this.pollingRequestInitRestMethodFactory = pollingRequestInitRestMethodFactory;
        this.pollingRequestContRestMethodFactory = pollingRequestContRestMethodFactory;
    }

    @Override
    public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
        String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
        requestType = bundle.getString("com.jalvono.delphi.obu.extra.requests.requestType");

        if(bundle.containsKey("com.jalvono.delphi.obu.extra.polling.interval")) {
            pollingInterval = bundle.getInt("com.jalvono.delphi.obu.extra.polling.interval");
        }

        if(bundle.containsKey("com.jalvono.delphi.obu.extra.polling.timeout")) {
            pollingRequestTimeout = bundle.getInt("com.jalvono.delphi.obu.extra.polling.timeout");
        }

        if(bundle.containsKey("com.jalvono.delphi.obu.extra.polling.start.delay")) {
            pollingStartDelay = bundle.getInt("com.jalvono.delphi.obu.extra.polling.start.delay");
        }

        if(bundle.containsKey("com.jalvono.delphi.obu.extra.request.token")) {
            requestToken = bundle.getString("com.jalvono.delphi.obu.extra.request.token");
        }

        // The init call runs only when no token is known. A non-200 result leaves the token empty,
        // so the next check reports an invalid token.
        if(TextUtils.isEmpty(requestToken)) {
            PollingRequestInitRestMethod pollingRequestInitRestMethod = pollingRequestInitRestMethodFactory.create(userId, vehicleId, requestType);
            RestMethodResult<EmptyResource> result = pollingRequestInitRestMethod.execute();

            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                requestToken = pollingRequestInitRestMethod.getRequestToken();
                resultCode = result.getStatusCode();
                resultMsg = result.getStatusMsg();
            }
        }

        if(TextUtils.isEmpty(requestToken)) {
            // -1 is a local code for "no token" and is not an HTTP status.
            resultCode = -1;
            resultMsg = AppNameUtil.replaceTenantServiceTitleToken(context, R.string.obu__dialog_common_invalidToken);
        } else {
            PollingRequestContRestMethod pollingRequestRestMethod = pollingRequestContRestMethodFactory.create(userId, vehicleId, requestToken);
            pollForRequestCompletion(pollingRequestRestMethod);
        }

        return callback.send(resultCode, resultMsg, null);

    }

    private void pollForRequestCompletion(PollingRequestContRestMethod pollingRequestRestMethod) {

        // Wall-clock start for the whole window, so the start delay counts against the timeout.
        long pollingRequestStartTime = System.currentTimeMillis();
        // Starting at 0 makes the first isTimeToPoll check true at once, because the current time
        // minus 0 exceeds any interval.
        long pollingIntervalstartTime = 0;

        try {

            SystemClock.sleep(pollingStartDelay);

            // The loop does not sleep between checks; isTimeToPoll only skips iterations until the
            // interval has passed.
            while (continuePolling(pollingRequestStartTime)) {

                if (isTimeToPoll(pollingIntervalstartTime)) {

                    // The interval timer is reset before the call, so polls are spaced start to
                    // start: a 3 s call with a 10 s interval leaves 7 s before the next one.
                    pollingIntervalstartTime = System.currentTimeMillis();

                    RestMethodResult<PollingRequestResponse> response = pollingRequestRestMethod.execute();

                    // Statuses other than 200 and 403 are ignored, and polling goes on until the
                    // window closes.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        boolean requestComplete = handlePollingResponseStatus(response.getResource());

                        if (requestComplete) {
                            resultCode = HttpURLConnection.HTTP_OK;
                            resultMsg = null;
                            return;
                        }
                    } else if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        resultCode = HttpURLConnection.HTTP_FORBIDDEN;
                        resultMsg = null;
                        return;
                    }
                }
            }

            // Reached when the window expires. With the defaults and instant calls, polls run at
            // about 1, 11, and so on up to 111 s, which is 12 polls, before 120 s passes and 408
            // is reported.
            resultCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            resultMsg = AppNameUtil.replaceTenantServiceTitleToken(context, R.string.obu__error_timeOutVehicleDiagnostics);
            return;

        } catch (PollingRequestFailedException e) {
            // A FAIL status reaches here as -1, with the localized or server message carried by
            // the exception.
            resultCode = -1;
            resultMsg = e.getMessage();
        }
    }

    private boolean continuePolling(long pollingRequestStartTime) {
        long elapsedTime = System.currentTimeMillis() - pollingRequestStartTime;
        // Strictly less than the window, so a timeout of 0 ends the loop before any poll.
        return elapsedTime < pollingRequestTimeout;
    }

    private boolean isTimeToPoll(long pollingIntervalstartTime) {
        long pollingIntervalElapsedTime = System.currentTimeMillis() - pollingIntervalstartTime;
        // Uses >= so a poll fires as soon as exactly one interval has passed.
        return pollingIntervalElapsedTime >= pollingInterval;
    }

    /**
     * Returns true only for SUCCESS, ignoring case. INPROGRESS, an unknown status or a null
     * response return false and polling continues, and FAIL throws.
     */
    private boolean handlePollingResponseStatus(PollingRequestResponse response) throws PollingRequestFailedException {

        boolean requestComplete = false;
        String errorMessage;

        if (response != null) {
            if (response.requestStatus.equalsIgnoreCase("SUCCESS")) {
                requestComplete = true;
            } else if (response.requestStatus.equalsIgnoreCase("INPROGRESS")) {
                requestComplete = false;
            } else if (response.requestStatus.equalsIgnoreCase("FAIL")) {

                // A server error code is preferred and turned into a localized message by
                // ServerErrorUtil. Without one, the server's own error message is used.
                if(response.errorCode != null) {
                    errorMessage = ServerErrorUtil.extractLocalizedErrorMsg(context, response.errorCode);
                    throw new PollingRequestFailedException(errorMessage);
                } else {
                    throw new PollingRequestFailedException(response.errorMessage);
                }
            }
        }

        return requestComplete;
    }
}
