/*
 * Exposes methods the settings page's JavaScript calls to open screens for adding a device or for
 * one device's details.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonObuDetailParam;

public class ObuManagementJSInterface extends BaseJSInterface<ObuManagementFragment> {

	public ObuManagementJSInterface(ObuManagementFragment fragment) {
		super(fragment);
	}

	@JavascriptInterface
	public void addVDD() {
		ObuAddActivity.startActivity(fragment.getActivity());
	}

	@JavascriptInterface
	public void viewDeviceDetails (String jsonString) {
		// The page passes one JSON object; its id and premium flag are handed to the detail
		// screen.
		JsonObuDetailParam data = new Gson().fromJson(jsonString, JsonObuDetailParam.class);
		ObuDetailActivity.startActivity(fragment.getActivity(), data.getId(), data.getVddIsPremium());
	}
}
