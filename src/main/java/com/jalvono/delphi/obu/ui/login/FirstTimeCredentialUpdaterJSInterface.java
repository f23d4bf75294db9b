/*
 * Bridges the credential page's JavaScript login call to the fragment. It parses the JSON body
 * with Gson into a username, password and confirmation and passes them unchanged to
 * FirstTimeCredentialUpdaterFragment.login.
 */
package com.jalvono.delphi.obu.ui.login;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsFirstTimeCredentialUpdaterParam;

public class FirstTimeCredentialUpdaterJSInterface extends BaseJSInterface<FirstTimeCredentialUpdaterFragment> {
    public FirstTimeCredentialUpdaterJSInterface(
            FirstTimeCredentialUpdaterFragment firstTimeCredentialUpdaterFragment) {
        super(firstTimeCredentialUpdaterFragment);
    }

    /**
     * fragment is the instance given to the constructor and handed to BaseJSInterface.
     */
    @JavascriptInterface
    public void login(String json) {
        Gson gson = new Gson();
        JsonSettingsFirstTimeCredentialUpdaterParam changePasswordParam =
                gson.fromJson(json, JsonSettingsFirstTimeCredentialUpdaterParam.class);
        fragment.login(changePasswordParam.getUsername(),
                changePasswordParam.getPassword(),
                changePasswordParam.getConfirmPassword());
    }
}
