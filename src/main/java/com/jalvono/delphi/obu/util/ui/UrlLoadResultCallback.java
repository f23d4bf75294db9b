package com.jalvono.delphi.obu.util.ui;

/**
 * Told by {@link LoadSuccessVerifierWebViewClient} how loading its pages ended.
 */
public interface UrlLoadResultCallback {

    /**
     * Every page loaded.
     */
    void loagPagesSucceeded();

    /**
     * Every page finished, and at least one of them failed.
     */
    void loadPagesFailed();
}
