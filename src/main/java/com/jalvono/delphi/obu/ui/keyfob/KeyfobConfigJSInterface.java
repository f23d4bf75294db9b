/*
 * Bridge exposed to the configuration page. When the page calls keylessComplete, the hosting
 * KeyfobConfigActivity finishes with RESULT_OK; the argument is ignored.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import android.webkit.JavascriptInterface;

import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;

public class KeyfobConfigJSInterface extends BaseJSInterface<KeyfobConfigFragment> {
    public KeyfobConfigJSInterface(KeyfobConfigFragment fragment) {
        super(fragment);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void keylessComplete(String notUsed) {
        // Does nothing once the fragment is gone or detached from its activity.
        if (fragment != null && fragment.getActivity() != null) {
            ((KeyfobConfigActivity) fragment.getActivity()).keylessConfigProcessComplete();
        }
    }
}
