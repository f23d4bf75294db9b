package com.jalvono.delphi.obu.util.ui;

import android.support.v4.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each URL into its WebView and records in the given map whether it loaded: null while
 * loading, then true or false. Once no page is loading any more, the callback is told whether all
 * of them loaded. Must be set as the WebViewClient of every WebView in the map.
 */
public class LoadSuccessVerifierWebViewClient extends WebViewClient {

    private final HashMap<Pair<String, WebView>, Boolean> urlViewAndLoadStatus;
    private final UrlLoadResultCallback callback;

    public LoadSuccessVerifierWebViewClient(HashMap<Pair<String, WebView>, Boolean> urlViewAndLoadStatus,
            UrlLoadResultCallback callback) {
        this.urlViewAndLoadStatus = urlViewAndLoadStatus;
        this.callback = callback;
    }

    /**
     * Clears every recorded status and loads all URLs again.
     */
    public void loadUrls() {
        for (Map.Entry<Pair<String, WebView>, Boolean> entry : urlViewAndLoadStatus.entrySet()) {
            entry.setValue(null);
            entry.getKey().second.loadUrl(entry.getKey().first);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        setLoadStatus(view, false);
    }

    /**
     * Also called after an error; the error recorded first is kept.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        setLoadStatus(view, true);
    }

    private void setLoadStatus(WebView view, boolean loaded) {
        for (Map.Entry<Pair<String, WebView>, Boolean> entry : urlViewAndLoadStatus.entrySet()) {
            if (entry.getKey().second == view && entry.getValue() == null) {
                entry.setValue(loaded);
                reportIfAllFinished();
            }
        }
    }

    private void reportIfAllFinished() {
        boolean allLoaded = true;
        for (Boolean loaded : urlViewAndLoadStatus.values()) {
            if (loaded == null) {
                return;
            }
            allLoaded &= loaded;
        }
        if (allLoaded) {
            callback.loagPagesSucceeded();
        } else {
            callback.loadPagesFailed();
        }
    }
}
