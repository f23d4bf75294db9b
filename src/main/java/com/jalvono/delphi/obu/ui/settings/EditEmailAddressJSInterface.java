/*
 * Connects the email settings page's JavaScript to its fragment: updateEmailAddress parses a JSON
 * string with Gson, stores the new address on the fragment and then starts the save.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsEmailAddressChangeParam;

/**
 * The JavaScript interface for editing a user's email address.
 */
public class EditEmailAddressJSInterface extends BaseJSInterface<EditEmailAddressFragment> {

  public EditEmailAddressJSInterface(EditEmailAddressFragment fragment) {
    super(fragment);
  }

  @JavascriptInterface
  public void updateEmailAddress(String jsonParam) {
    JsonSettingsEmailAddressChangeParam param = new Gson().fromJson(jsonParam,
        JsonSettingsEmailAddressChangeParam.class);
    // The order matters: changeEmailAddress sends whatever address is set, so it must run after
    // setEmailAddress.
    fragment.setEmailAddress(param.getNotificationEmailAddress());
    fragment.changeEmailAddress();
  }
}
