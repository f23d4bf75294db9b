/*
 * Web view fragment that loads the URL it gets under the "url" argument and gives the page a
 * KeyfobConfigJSInterface, through which the page can report completion to the hosting activity.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import android.os.Bundle;
import android.webkit.WebView;

import com.jalvono.delphi.obu.ui.webview.AbstractWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;

import roboguice.util.Ln;

/**
 * Host fragment for the KeylessRide configuration page.
 * <p>
 * Will load a web page and will utilize a JavascriptInterface to initiate callbacks.
 */
public class KeyfobConfigFragment extends AbstractWebviewFragment<KeyfobConfigFragment> {
    /**
     * Same key as the intent extra KeyfobActivity sets and KeyfobConfigActivity copies.
     */
    static final String URL = "url";
    private String url;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The URL comes from the arguments, not the saved state; url stays null when there are no
        // arguments.
        bundle = getArguments();

        if (bundle != null) {
            this.url = bundle.getString(URL);
            Ln.d("started with url: %s", url);
        }
    }

    @Override
    public String getLogTag() {
        return KeyfobConfigFragment.class.getSimpleName();
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public BaseJSInterface<KeyfobConfigFragment> getJSInterface() {
        // Returns a new interface bound to this fragment on each call.
        return new KeyfobConfigJSInterface(this);
    }

    @Override
    protected boolean onWebViewProgressChanged(WebView view, int newProgress) {
        Ln.d("KeylessRide webview progress: %d",newProgress);
        return true;
    }
}
