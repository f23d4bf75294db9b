package com.jalvono.delphi.obu;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's web view tells its client that a page has loaded (onPageStarted, onPageFinished) only when a test
 * asks for it; a phone's always does, and screens that send their data once the page is there (the dashboard)
 * wait for it. This one does, for each page the app loads, and keeps the scripts the app runs in the page
 * (javascript: URLs) for tests to read, since none of them runs here. For a test class: @Config(shadows = ...).
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

    private final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        performNoPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            scripts.add(url);
        }
        super.loadUrl(url);
    }

    /** The scripts run in this web view's pages so far, oldest first. */
    public List<String> scripts() {
        return scripts;
    }
}
