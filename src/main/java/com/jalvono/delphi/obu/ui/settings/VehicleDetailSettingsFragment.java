/*
 * Shows a web page where the user edits one text field of a vehicle, either its nickname or its
 * description, and then saves it. onCreate reads the mode, vehicle info and user id from saved
 * state or from the arguments and checks them. It then picks the strings and the length limit for
 * the chosen mode and fills the map that getVelocityObjectMap returns before the page is
 * generated. The page calls save through the JavaScript interface with JSON. The text is cut to
 * the limit, written into vehicleInfo and sent as a full VehicleIdentification update, and then
 * the activity finishes. onSaveInstanceState stores the same three keys that onCreate reads back.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.Ln;

public class VehicleDetailSettingsFragment extends
		AbstractVelocityWebviewFragment<VehicleDetailFragment> {

	/**
	 * -1 means "not set". onCreate accepts only 111 or 222.
	 */
	private int mode = -1;
	/**
	 * Length limit chosen by mode: 16 for a nickname, 20 for a description. It goes to the
	 * template and also cuts the text that save receives.
	 */
	private int maxInputSize;

	private VehicleInfo vehicleInfo;
	private String userId;
	@Inject
	private DelphiRequestHelper requestHelper;
	@Inject
	private Tracker tracker;
	
	/**
	 * Filled in onCreate and handed out by getVelocityObjectMap.
	 */
	private Map<String, Object> velocityObjectMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation, saved state takes precedence over the arguments. Mode, vehicleInfo and
		// userId are read back from it.
		if (savedInstanceState != null) {
			userId = savedInstanceState.getString("USER_ID");
			if (savedInstanceState
					.containsKey("VEHICLE_INFO")) {
				vehicleInfo = (VehicleInfo) savedInstanceState
						.getSerializable("VEHICLE_INFO");
			}
			if (savedInstanceState.containsKey("MODE")) {
				mode = savedInstanceState.getInt("MODE");
			}
		} else {
			Bundle arguments = getArguments();
			if (arguments != null) {
				if (arguments.containsKey("VEHICLE_INFO")) {
					vehicleInfo = (VehicleInfo) arguments
							.getSerializable("VEHICLE_INFO");
				}

				// A missing key and a stored null both end up here.
				if (vehicleInfo == null) {
					throw new IllegalArgumentException(
							"Vehicle Information missing from fragment arguments.");
				}

				if (arguments.containsKey("USER_ID")) {
					userId = arguments.getString("USER_ID");
				}

				if (TextUtils.isEmpty(userId)) {
					throw new IllegalArgumentException(
							"Vehicle Information missing from fragment arguments.");
				}

				if (arguments.containsKey("MODE")) {
					mode = arguments.getInt("MODE");
				}

				// Arguments without a MODE key leave the default -1, which is rejected.
				if (mode == -1) {
					throw new IllegalArgumentException(
							"Fragment Mode missing from fragment arguments.");
				}
			}
		}

		// This also covers recreation without VEHICLE_INFO, and a first creation with no arguments
		// at all, where nothing above was read.
		if (vehicleInfo == null) {
			throw new IllegalArgumentException(
					"vehicleInfo should not be null.");
		}

		// 111 edits the nickname, 222 edits the description
		if (mode != 111
				&& mode != 222) {
			throw new IllegalArgumentException("Invalid MODE setting.");
		}

		String title = "";
		String message = "";
		String saveStr = getString(R.string.obu__common_save);
		String value = "";

		if (mode == 222) {
			maxInputSize = 20;
			title = getString(R.string.obu__page_settings_vehicleSettings_descriptionHeading);
			message = getString(R.string.obu__page_settings_vehicleSettings_descriptionMessage);
			value = vehicleInfo.getDescription();

			setAnalyticsScreenName("Vehicle Description Screen");
		} else if (mode == 111) {
			maxInputSize = 16;
			title = getString(R.string.obu__page_settings_vehicleSettings_nicknameHeading);
			message = getString(R.string.obu__page_settings_vehicleSettings_nicknameMessage);
			value = vehicleInfo.getNickname();

			setAnalyticsScreenName("Vehicle Nickname Screen");
		}

		// Only double quotes are escaped, so a quote cannot end a quoted string in the generated
		// HTML. For example, My "Red" Car becomes My &quot;Red&quot; Car. Null and empty values
		// skip this step.
		if (!TextUtils.isEmpty(value)) {
			value = escapeQuotesForHtml(value);
		}

		((DelphiMenuActivity) getActivity())
				.setTitlesAndFontAfterToolbarRendered(title, null);

		velocityObjectMap = new HashMap<>();
		// The heading is left empty because the title goes to the toolbar above.
		velocityObjectMap.put("heading", "");
		velocityObjectMap.put("message", message);
		velocityObjectMap.put("buttonLabel", saveStr);
		velocityObjectMap.put("maxInputSize", maxInputSize);
		velocityObjectMap.put("value", value);

		// The map must be complete before this call, because the page is built from the values
		// getVelocityObjectMap returns.
		super.generateVelocityTemplate();
	}

	private void setAnalyticsScreenName(String title) {
		tracker.send(new AppView(title));
	}
	
	private String escapeQuotesForHtml(String inputStr) {
		// The quote has no special meaning in a regular expression, so replaceAll swaps every
		// occurrence literally.
		return inputStr.replaceAll("\"", "&quot;");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Together with the two keys below, this is everything onCreate needs to rebuild the
		// screen without arguments.
		outState.putInt("MODE", mode);
		outState.putSerializable("VEHICLE_INFO", vehicleInfo);
		outState.putString("USER_ID", userId);
	}
	
	@Override
	protected BaseJSInterface getJSInterface() {
		return new VehicleDetailSettingsFragmentJSInterface(this);
	}

	/**
	 * A non-static inner class, so save works directly on this fragment's mode, vehicleInfo,
	 * userId and requestHelper.
	 */
	private class VehicleDetailSettingsFragmentJSInterface extends BaseJSInterface<VehicleDetailSettingsFragment> {
		VehicleDetailSettingsFragmentJSInterface(VehicleDetailSettingsFragment fragment){
			super(fragment);
		}
		
		@JavascriptInterface
		public void save(String responseText) {
			String value = extractUserInputFromJsonResponse(responseText);
			
			if (mode == 111) {
				vehicleInfo.setNickname(value);
			} else if (mode == 222) {
				vehicleInfo.setDescription(value);
			} else {
				// Here no field is changed, but the update below is still sent with the current
				// values.
				Ln.w("nothing saved. mode incorrectly set.");
			}

			// Convert vehicle data
			VehicleIdentification vehicleIdentification = new VehicleIdentification(
					vehicleInfo.getVehicleId(), vehicleInfo.getMake(),
					vehicleInfo.getModel(), vehicleInfo.getVin(),
					vehicleInfo.getYear(), vehicleInfo.getConnectedObuId(),
					vehicleInfo.getNickname(), vehicleInfo.getDescription());
			// The returned request id is ignored, and the activity closes without waiting for a
			// result.
			requestHelper.updateVehicleIdentification(
					userId, vehicleIdentification);

			fragment.getActivity().finish();
		}
	}

	@Override
	public String getLogTag() {
		return VehicleDetailSettingsFragment.class.getSimpleName();
	}

	@Override
	protected String getTemplateFilename() {
		return "text_entry_template.vtl";
	}

	@Override
	protected String getStylesheetFilename() {
		return "settings.css";
	}

	@Override
	protected Map<String, Object> getVelocityObjectMap() {
		return velocityObjectMap;
	}

	private String extractUserInputFromJsonResponse(String json) {
		// Gson fills the text field from the "text" property. A missing property leaves it null,
		// which becomes "" below.
		VehicleDetailSettingsTextParam textParam = new Gson().fromJson(json,
				VehicleDetailSettingsTextParam.class);
		String text = textParam.text;

		if (text == null) {
			text = "";
		}

		return truncateValueIfMaxLengthExceeded(text);
	}

	private String truncateValueIfMaxLengthExceeded(String value) {
		// With maxInputSize 16, a 20-character input keeps its first 16 characters. An input of
		// exactly 16 characters is returned unchanged.
		return value.length() > maxInputSize ? value.substring(0, maxInputSize)
				: value;
	}
	
	/**
	 * Exists only as the Gson target for the page's JSON.
	 */
	private class VehicleDetailSettingsTextParam {
		String text;
	}
}
