/*
 * Bridges the add page's JavaScript to ObuAddFragment: addNewVdd parses the page's JSON into an
 * Obu with Gson and hands it to the fragment, which starts the request.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;

public class ObuAddJSInterface extends BaseJSInterface<ObuAddFragment> {

    public ObuAddJSInterface(ObuAddFragment fragment) {
        super(fragment);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void addNewVdd(String jsonData) {
        Gson gson = new Gson();
        Obu obu = gson.fromJson(jsonData, Obu.class);
        fragment.addNewVdd(obu);
    }
}
