/*
 * Connects the password page's JavaScript to its fragment: updatePassword parses a JSON string
 * with Gson into the new and confirmation passwords, stores both on the fragment and then sends
 * the change.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsPasswordChangeParam;

/**
 * The JavaScript interface for editing a user's password.
 */
public class EditPasswordJSInterface extends BaseJSInterface<EditPasswordFragment> {

  public EditPasswordJSInterface(EditPasswordFragment fragment) {
    super(fragment);
  }

  @JavascriptInterface
  public void updatePassword(String jsonParam) {
    JsonSettingsPasswordChangeParam param = new Gson().fromJson(jsonParam,
        JsonSettingsPasswordChangeParam.class);
    // Both values must be set first, because changePassword builds the credential from the stored
    // fields.
    fragment.setPassword(param.getPassword(), param.getConfirmPassword());
    fragment.changePassword();
  }
}
