package com.jalvono.delphi.obu;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView loads nothing: it never tells its client that a page has finished loading, and it keeps
 * only the last URL it was given. A phone's WebView calls onPageFinished once loaded data is shown (the dashboard
 * starts its loaders there) and runs each "javascript:" URL in the page. This does the first and keeps the
 * scripts, so tests can read what the app pushed into the page.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    @RealObject
    private WebView realView;
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, final String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageFinished(realView, historyUrl);
                }
            }
        });
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            scripts.add(url.substring("javascript:".length()));
        }
        super.loadUrl(url);
    }
}
