/*
 * Tracks request ids for one screen across pause, resume and saved state, and routes
 * finished-request events from RequestHelper to a single callback object, using a context for
 * toasts.
 */
package com.jalvono.delphi.obu.ui;

import android.content.Context;
import android.os.Bundle;

import com.jalvono.delphi.obu.domain.request.RequestHelper;

public interface RequestManager extends RequestHelper.OnRequestFinishedListener {

    public void setCallbackObject(final ProcessOnRequestFinishedCallbacks processOnRequestFinishedCallbacks);

    public void stopTrackingAllRequests();

    public void reTrackAllRequests();

    public void storeAllRequestsIntoBundle(final Bundle bundle);

    public void retrieveAllRequestsFromBundle(final Bundle bundle);

    public void setContext(final Context context);

}
