package com.jalvono.delphi.obu.ui;

/**
 * RequestManagerImpl calls this on its context when a re-tracked request is still running.
 */
public interface ProgressIndicatorManager {

    /**
     * Asks the implementer to show its progress indicator.
     */
    void showProgressIndicator();
}
