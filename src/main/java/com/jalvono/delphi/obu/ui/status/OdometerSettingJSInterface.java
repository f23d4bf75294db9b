/*
 * Receives odometer updates posted as JSON by the page in a WebView, reads the mileage from the
 * payload and hands it to the owning fragment, or shows an error dialog when the payload can't be
 * read.
 */
package com.jalvono.delphi.obu.ui.status;

import android.webkit.JavascriptInterface;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JavaScript Object to interface with the WebView once the page is loaded.
 */
public class OdometerSettingJSInterface extends BaseJSInterface<OdometerSettingFragment> {

	public OdometerSettingJSInterface(OdometerSettingFragment fragment) {
		super(fragment);
	}

	@JavascriptInterface
	public void updateOdoMeterMiles(String jsonData) {
		// Malformed JSON and a missing or non-numeric odometerMiles key all raise JSONException,
		// so each of them ends in the invalid-number dialog and the fragment is not updated.
		try {
			JSONObject obj = new JSONObject(jsonData);
			double newOdometerValue = obj.getDouble("odometerMiles");
			fragment.updateOdometer(newOdometerValue);
		} catch (JSONException ignored) {
			showInvalidNumberMessage();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showInvalidNumberMessage() {
		// A cancellable, single-button alert, shown through the fragment under a fixed tag.
		fragment.showDialog(AlertDialogFragment.builder(fragment.getActivity())
				.title(R.string.obu__dialog_dashboard_odometerSettings_invalidOdometerTitle)
				.message(R.string.obu__dialog_dashboard_odometerSettings_invalidOdometerMessage)
				.positive(R.string.obu__common_ok, null)
				.cancellable(true, null)
				.build(), "OdometerInvalidNumberDialog");
	}

}
