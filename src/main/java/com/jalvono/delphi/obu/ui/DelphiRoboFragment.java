/*
 * Base fragment that shares DelphiActivity's request tracking. It gets its own injected
 * RequestManager, points it at itself and its host activity in onCreate, saves and restores
 * request ids with instance state, and detaches and re-attaches the listener on pause and resume.
 * Toast and dialog requests are forwarded to the host, which must implement
 * DialogMessageInterface.
 */
package com.jalvono.delphi.obu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;

import roboguice.fragment.RoboFragment;

public class DelphiRoboFragment extends RoboFragment implements DialogMessageInterface, ProcessOnRequestFinishedCallbacks {

    /**
     * Host activity seen as a DialogMessageInterface; it is set in onAttach and cleared in
     * onDetach, so the show methods only work while the fragment is attached.
     */
    private DialogMessageInterface dialogMessageInterface;

    @Inject
    private RequestManager requestManager;

    @Inject
    public DelphiRequestHelper serviceHelper;

    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment receives the results, while the host activity serves as the context for
        // toasts and progress indicators; getActivity is non-null here because onCreate follows
        // onAttach.
        requestManager.setCallbackObject(this);
        requestManager.setContext(getActivity());
        getRequestManager().retrieveAllRequestsFromBundle(savedInstanceState);
    }

    /**
     * Stops listening for the tracked requests
     */
    @Override
    public void onPause() {
        super.onPause();
        getRequestManager().stopTrackingAllRequests();
    }

    /**
     * Listens again for the tracked requests that are still in progress
     */
    @Override
    public void onResume() {
        super.onResume();
        getRequestManager().reTrackAllRequests();
    }

    /**
     * Saves the ids of the tracked requests
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        getRequestManager().storeAllRequestsIntoBundle(bundle);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host without DialogMessageInterface fail at attach rather than at
        // the first toast or dialog.
        if (!(activity instanceof DialogMessageInterface)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a DialogMessageInterface.");
        }
        dialogMessageInterface = (DialogMessageInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialogMessageInterface = null;
    }

    /**
     * Empty defaults for subclasses; RequestManagerImpl invokes one legacy and one current
     * callback for each finished request.
     */
    @Override
    public void processOnRequestSuccessfullyFinished(final int requestId, final int resultCode, final Bundle payload) {
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(final int requestId, final int resultCode, final Bundle payload) {
    }

    /**
     * Returning true lets RequestManagerImpl show its no-connectivity toast for failed requests
     * unless a subclass overrides it per request id.
     */
    @Override
    public boolean isEnableProcessingCommonErrorTypes(final int requestId) {
        return true;
    }

    @Override
    public void onRequestSuccessful(final int requestId, final int resultCode, final Bundle payload) {
    }

    @Override
    public void onRequestFailed(final int requestId, final int resultCode, final Bundle payload) {
    }

    @Override
    public void showDialog(DialogFragment dialogFragment, String tag) {
        dialogMessageInterface.showDialog(dialogFragment, tag);
    }

    @Override
    public void showToast(int msgResId, int duration) {
        dialogMessageInterface.showToast(msgResId, duration);
    }

    @Override
    public void showToast(String msg, int duration) {
        dialogMessageInterface.showToast(msg, duration);
    }

    @Override
    public void showNoConnectivityToast() {
        dialogMessageInterface.showNoConnectivityToast();
    }

    @Override
    public void showNonCancellableProgressDialog(boolean show, int titleResId, int msgResId) {
        dialogMessageInterface.showNonCancellableProgressDialog(show, titleResId, msgResId);
    }

    @Override
    public void showNonCancellableProgressDialog(boolean show, String title, String message) {
        dialogMessageInterface.showNonCancellableProgressDialog(show, title, message);
    }
}
