/*
 * Shows the main settings menu in a Velocity web view and sends the page's taps to the matching
 * activity or to the pincode toggle. onCreate fills the template once with the pincode state,
 * instruction text, dealer-support flag and version text. onResume pushes the current pincode
 * state to the page, so a change made after the template was built shows up without regenerating
 * the template.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.ui.dealer.DealerActivity;
import com.jalvono.delphi.obu.ui.settings.pincode.PincodeManager;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsParam;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends AbstractVelocityWebviewFragment<SettingsFragment> {

	@Inject
	private AppConfigurationManager appConfigurationManager;
	
	@Inject
	private PincodeManager pincodeManager;
	
	@Inject
  private DelphiConfigurationManager delphiConfigurationManager;
	
	private Map<String, Object> velocityObjectMap;

	@Override
	public String getLogTag() {
	  return SettingsFragment.class.getSimpleName();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
		// The cast requires the host to be a SettingsActivity. Without an authenticated user id
		// the fragment fails at once with IllegalStateException.
		String userId = ((SettingsActivity)getActivity()).getAuthenticatedUserId();
		
		if(userId == null){
			throw new IllegalStateException("Please provide a valid userId");
		}

		initalizeHtmlData();
	}
	
	@Override
  public void onResume() {
	  super.onResume();
	  
	  updatePincodeState();
  }
	
	
	/**
	 * The state is encoded with Gson as a JSON string literal before it is pushed. For example, on
	 * becomes the quoted text "on".
	 */
	private void updatePincodeState() {
	  String pincodeEnabled = getPincodeState();
	  pushDataToWebView("setPincodeEnabled", new Gson().toJson(pincodeEnabled, String.class));
	}

	private void initalizeHtmlData(){
		velocityObjectMap = new HashMap<>();
		velocityObjectMap.put("pincodeEnabled", getPincodeState());
		velocityObjectMap.put("pincodeMessage", getContext().getString(R.string.obu__page_settings_pincodeInstruction));
		// Boolean the template uses to decide whether to show the dealer entry.
		velocityObjectMap.put("showDealerSettings", delphiConfigurationManager.isDealerSearchSupported());
		velocityObjectMap.put("version", getVersionMessage());
		super.generateVelocityTemplate();
	}

	/**
	 * Returns the same "on"/"off" values for the initial template and for the later pushes.
	 */
	private String getPincodeState() {
	  return pincodeManager.isEnabled() ? "on" : "off";
  }

	@Override
	protected String getTemplateFilename() {
		return "settings_template.vtl";
	}

	@Override
	protected String getStylesheetFilename() {
		return "settings.css";
	}

	@Override
	protected Map<String, Object> getVelocityObjectMap() {
		return velocityObjectMap;
	}

	@Override
	public BaseJSInterface<SettingsFragment> getJSInterface() {
		return new SettingsJSInterface(this);
	}
	
 	private class SettingsJSInterface extends BaseJSInterface<SettingsFragment> {

		public SettingsJSInterface(SettingsFragment fragmentType) {
			super(fragmentType);
		}

		/**
		 * Parses {"setting": name} and matches the name case-insensitively against the known
		 * entries. An unmatched name does nothing.
		 */
		@JavascriptInterface
		public void loadPage(String jsonData) {

			JsonSettingsParam param = new Gson().fromJson(jsonData, JsonSettingsParam.class);

			if (param.setting.equalsIgnoreCase("accountSettings")) {
				SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getContext(), AccountSettingsActivity.class));
			} else if (param.setting.equalsIgnoreCase("vehicleSettings")) {
				SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getContext(), VehicleManagementActivity.class));
			} else if (param.setting.equalsIgnoreCase("dealerSettings")) {
				Intent dealerActivityIntent = new Intent(SettingsFragment.this.getContext(), DealerActivity.class);
				// The extra tells DealerActivity that it was opened from settings.
				dealerActivityIntent.putExtra("com.jalvono.delphi.extra.dealers.launched.from.settings", true);
			  SettingsFragment.this.startActivity(dealerActivityIntent);
			} else if (param.setting.equalsIgnoreCase("userPincode")) {
			  // The pincode change itself is handled by PincodeManager. The page sees the new
			  // state when onResume pushes it.
			  pincodeManager.initiateTogglePincode();
			} else if (param.setting.equalsIgnoreCase("about")) {
			  SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity().getApplicationContext(),AboutActivity.class));			  
      }
		}
	}
 	/**
 	 * Returns an empty string when the configured version name is null or empty. Otherwise the
 	 * name is formatted into the localized version text.
 	 */
 	private String getVersionMessage() {
		String versionMessage = "";
			String versionName = appConfigurationManager.getAppVersionName();
			if (!TextUtils.isEmpty(versionName)) {
				versionMessage = String.format(getString(R.string.obu__page_settings_version), versionName);
			}

			return versionMessage;
	}
}
