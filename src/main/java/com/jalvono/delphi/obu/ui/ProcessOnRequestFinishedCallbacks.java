package com.jalvono.delphi.obu.ui;

import android.os.Bundle;

/**
 * RequestManagerImpl calls both the deprecated pair and the newer pair for every finished request,
 * and the two decisions are made independently.
 */
public interface ProcessOnRequestFinishedCallbacks {

    /**
     * Returning true lets the manager show the no-connectivity toast for failed requests with a
     * network error.
     */
    public boolean isEnableProcessingCommonErrorTypes(final int requestId);

    /**
     * Called when the payload of the finished request marks it as successful.
     */
    public void onRequestSuccessful(final int requestId, final int resultCode, final Bundle payload);

    /**
     * Called when the payload of the finished request does not mark it as successful.
     */
    public void onRequestFailed(final int requestId, final int resultCode, final Bundle payload);

    /**
     * @deprecated use onRequestSuccessful instead
     */
    @Deprecated
    public void processOnRequestSuccessfullyFinished(final int requestId, final int resultCode, final Bundle payload);

    /**
     * @deprecated use onRequestFailed instead
     */
    @Deprecated
    public void processOnRequestUnSuccessfullyFinished(final int requestId, final int resultCode, final Bundle payload);

}
