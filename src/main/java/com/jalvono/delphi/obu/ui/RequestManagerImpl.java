/*
 * Keeps a list of request ids for one screen and relays RequestHelper completion events to a
 * single ProcessOnRequestFinishedCallbacks object. Ids persist through instance state as strings.
 * On resume, finished ids are dropped, and the manager listens again only if some are still
 * running, asking the context for its progress indicator once. Each finished request triggers two
 * callbacks: a legacy one chosen by the result code, possibly preceded by a no-connectivity toast,
 * and a current one chosen by the payload. setCallbackObject and setContext must be called before
 * requests finish, and the context must be an Activity for the toast.
 */
package com.jalvono.delphi.obu.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestManagerImpl implements ProgressIndicatorManager, RequestManager {

    /**
     * Bundle key under which the ids are saved as a string list.
     */
    private static final String REQUEST_MANAGER_SAVED_REQUEST_ID_KEY = "request_manager_saved_request_ids";

    private ProcessOnRequestFinishedCallbacks processOnRequestFinishedCallbacks;

    private List<Integer> requestList;

    /**
     * Set once the context's indicator has been shown; nothing in this class clears it, so the
     * indicator is requested at most once per instance.
     */
    private boolean isProgressIndicatorAlreadyShowing;

    private Context context;

    @Inject
    public RequestHelper requestHelper;

    @Inject
    public RequestManagerImpl() {
        isProgressIndicatorAlreadyShowing = false;
        setRequestList(new ArrayList<Integer>());
    }

    private void setRequestList(final List<Integer> requestList) {
        this.requestList = requestList;
    }

    @Override
    public void onRequestFinished(final int requestId, final int resultCode, final Bundle payload) {
        // The result code and the payload are judged separately, so one request can, for example,
        // reach processOnRequestSuccessfullyFinished by its result code and still reach
        // onRequestFailed by its payload.
        if (isRequestFailed(resultCode)) {
            // [RequestError] - Common request errors are processed
            if (processOnRequestFinishedCallbacks.isEnableProcessingCommonErrorTypes(requestId)) {
                // [RequestError] - There is no connectivity
                if (isNoNetworkConnectionError(payload)) {
                    showNoNetworkConnectivityToast();
                }

                // Both branches call the same legacy failure callback; the common-error flag only
                // decides whether the toast may be shown first.
                processOnRequestFinishedCallbacks.processOnRequestUnSuccessfullyFinished(requestId, resultCode, payload);
            } else {
                // [RequestError] - Common request errors are not processed
                processOnRequestFinishedCallbacks.processOnRequestUnSuccessfullyFinished(requestId, resultCode, payload);
            }
        } else {
            processOnRequestFinishedCallbacks.processOnRequestSuccessfullyFinished(requestId, resultCode, payload);
        }

        if (isRequestSuccessful(payload)) {
            // [RequestSuccessful] - Payload marks the request as successful
            processOnRequestFinishedCallbacks.onRequestSuccessful(requestId, resultCode, payload);
        } else {
            // [RequestError] - Payload does not mark the request as successful
            processOnRequestFinishedCallbacks.onRequestFailed(requestId, resultCode, payload);
        }
    }

    @Override
    public void setCallbackObject(final ProcessOnRequestFinishedCallbacks processOnRequestFinishedCallbacks) {
        setProcessOnRequestFinishedCallbacks(processOnRequestFinishedCallbacks);
    }

    private boolean isRequestFailed(int resultCode) {
        return !requestHelper.isRequestSuccessful(resultCode);
    }

    private boolean isRequestSuccessful(Bundle payload) {
        return RequestHelperUtil.isRequestSuccessful(payload);
    }

    /**
     * Checks the error extra first and reads the status code only when that doesn't match; a
     * missing extra reads as 0, so the check falls through to the status code.
     */
    public boolean isNoNetworkConnectionError(final Bundle payload) {
        // Error extra -3 or status code -2 both mean there was no network connection
        boolean requestConnectivityErrorFound = payload.getInt("com.jalvono.android.extras.error") == -3;
        if (!requestConnectivityErrorFound) {
            final int errorCode = RequestHelperUtil.getStatusCode(payload);
            requestConnectivityErrorFound = errorCode == -2;
        }
        return requestConnectivityErrorFound;
    }

    /**
     * Returns the live list, so ids added through it are the ones the other methods track, save
     * and prune.
     */
    public List<Integer> getRequestList() {
        return requestList;
    }

    @Override
    public void stopTrackingAllRequests() {
        // Unregisters only while ids are tracked; with an empty list nothing is removed.
        if (getTrackedRequestCount() > 0) {
            requestHelper.removeOnRequestFinishedListener(this);
        }
    }

    @Override
    public void reTrackAllRequests() {
        if (getTrackedRequestCount() > 0) {
            boolean isAddOnRequestFinishedListener = false;
            // The iterator's remove drops finished ids during the loop; e.g. ids [5, 7] with only
            // 7 still running leave [7] and register the listener.
            final Iterator<Integer> requestListIterator = getRequestList().iterator();
            while (requestListIterator.hasNext()) {
                final int requestId = requestListIterator.next();
                if (requestHelper.isRequestInProgress(requestId)) {
                    isAddOnRequestFinishedListener = true;
                } else { // The request is not in progress, delete it from current list
                    requestListIterator.remove();
                }
            }
            // If no id is still running, the list ends empty and neither a listener nor an
            // indicator is added.
            if (isAddOnRequestFinishedListener) {
                requestHelper.addOnRequestFinishedListener(this);
                showProgressIndicator();
            }
        }
    }

    @Override
    public void storeAllRequestsIntoBundle(final Bundle bundle) {
        // With no tracked ids nothing is written, so a later restore yields an empty list.
        if (getTrackedRequestCount() > 0) {
            // Store the request ids as Strings
            final ArrayList<String> requestIdsStringList = new ArrayList<String>();
            for (int requestId : requestList) {
                requestIdsStringList.add(Integer.toString(requestId));
            }
            bundle.putStringArrayList(REQUEST_MANAGER_SAVED_REQUEST_ID_KEY, requestIdsStringList);
        }
    }

    @Override
    public void retrieveAllRequestsFromBundle(Bundle bundle) {
        // A null bundle, as on first creation, keeps the current list; otherwise the list is
        // replaced even when the key is absent.
        if (bundle != null) {
            setRequestList(new ArrayList<Integer>());
            final ArrayList<String> requestIdsStringList = bundle.getStringArrayList(REQUEST_MANAGER_SAVED_REQUEST_ID_KEY);
            if (requestIdsStringList != null) {
                // Retrieve the Integer list from the String values
                for (String requestIdString : requestIdsStringList) {
                    // Reverses the string encoding used by storeAllRequestsIntoBundle.
                    final int requestIdInt = Integer.parseInt(requestIdString);
                    getRequestList().add(requestIdInt);
                }
            }
        }
    }

    public int getTrackedRequestCount() {
        return getRequestList().size();
    }

    /**
     * Casts the context to Activity for runOnUiThread, so setContext must have been given an
     * Activity.
     */
    public void showNoNetworkConnectivityToast() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getContext().getString(R.string.obu__dialog_location_livetracking_enabledNoConnectivity), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setProcessOnRequestFinishedCallbacks(ProcessOnRequestFinishedCallbacks processOnRequestFinishedCallbacks) {
        this.processOnRequestFinishedCallbacks = processOnRequestFinishedCallbacks;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void showProgressIndicator() {
        // Forwards only when the context implements ProgressIndicatorManager; otherwise the flag
        // stays false and later calls try again.
        if (!isProgressIndicatorAlreadyShowing) {
            if (getContext() instanceof ProgressIndicatorManager) {
                ((ProgressIndicatorManager) getContext()).showProgressIndicator();
                isProgressIndicatorAlreadyShowing = true;
            }
        }
    }

}
