/*
 * Exposes a method to the page's JavaScript: updateUsername parses a JSON argument with Gson,
 * passes the name to the fragment and triggers its save.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsUsernameChangeParam;

public class EditUsernameJSInterface extends BaseJSInterface<EditUsernameFragment> {
    
	public EditUsernameJSInterface(EditUsernameFragment fragment) {
        super(fragment);
    }

	@JavascriptInterface
    public void updateUsername(String paramJson) {
		Gson gson = new Gson();
		JsonSettingsUsernameChangeParam param = gson.fromJson(paramJson, JsonSettingsUsernameChangeParam.class);
		// Must come before changeUsername, which validates the stored field.
		fragment.setUsername(param.getUsername());
		fragment.changeUsername();
    }
	
}
