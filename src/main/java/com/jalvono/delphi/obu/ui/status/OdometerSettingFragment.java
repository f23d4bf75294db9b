/*
 * Odometer update screen rendered from a Velocity template in a web view. onCreate reads the
 * vehicle id and current odometer from its arguments, then fills the template map with labels in
 * the user's unit. updateOdometer shows a progress dialog, sends the update through the request
 * helper and keeps the request id. The success and failure callbacks act only on that id: success
 * finishes the activity, and failure shows an alert with the server message or a generic one. The
 * listener is removed in onPause and re-added in onResume only while the request is still in
 * progress.
 */
package com.jalvono.delphi.obu.ui.status;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

public class OdometerSettingFragment extends AbstractVelocityWebviewFragment<OdometerSettingFragment> {

	private static final String TAG = OdometerSettingFragment.class.getSimpleName();

	private static final String SIS_ODOMETER_REQUEST_ID = "odometerRequestId";
	
	@Inject private DelphiRequestHelper requestHelper;
	@Inject private UserConfigurationManager userConfigurationManager;
	
	private String userId;
	private String vehicleId;
	private int odometerMiles;
	/**
	 * Static, so the id is shared by every instance of this fragment; it is also saved in the
	 * instance state and restored from it.
	 */
	private static int saveOdometerMilesRequestId;
	
	private Map<String, Object> velocityObjectMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState!=null){
			saveOdometerMilesRequestId = savedInstanceState.getInt(SIS_ODOMETER_REQUEST_ID, 0); 
		}
		loadBundleArguments();
		initializeHtmlData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(SIS_ODOMETER_REQUEST_ID, saveOdometerMilesRequestId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Detaches request callbacks while the fragment is not in the foreground.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// If the save request ended while the fragment was paused, no listener is re-added and the
		// progress dialog is dismissed instead.
		if (requestHelper.isRequestInProgress(saveOdometerMilesRequestId)) {
			requestHelper.addOnRequestFinishedListener(getRequestManager());
		}
		else {
			showNonCancellableProgressDialog(false, 0, 0);
		}
	}

	@Override
	public String getLogTag() {
		return TAG;
	}

	protected void initializeHtmlData() {
		velocityObjectMap = new HashMap<String, Object>();
		// The "{unit}" placeholder in the heading and hint strings is replaced with the
		// capitalized unit name.
		velocityObjectMap.put("pageHeading",
				getString(R.string.obu__page_dashboard_odometer_odometerLabel)
                        .replace("{unit}", getLocalizedUnitOfMeasurement())
        );
        velocityObjectMap.put("inputFieldHint",
                getString(R.string.obu__page_dashboard_odometer_odometerHint)
                        .replace("{unit}", getLocalizedUnitOfMeasurement())
        );

        // The template gets the odometer value exactly as received, whichever unit is configured.
        velocityObjectMap.put("odometerMiles", odometerMiles);
        velocityObjectMap.put("odometerUpdateInstructions",
                (userConfigurationManager.getMeasurementSystemType() == MeasurementSystemType.METRIC
                        ? getString(R.string.obu__page_dashboard_odometer_odometerUpdateInstructionsMetric)
                        : getString(R.string.obu__page_dashboard_odometer_odometerUpdateInstructionsImperial)));
		generateVelocityTemplate();
	}

	/**
	 * Returns the capitalized version of the localized unit of measurement,
	 * depending on the user's configured measurement preference.
	 *
	 * @return	The localized unit of measurement to be used in the webview.
	 */
	private String getLocalizedUnitOfMeasurement() {

		// Defaults to the miles string and switches to kilometers only for METRIC.
		// WordUtils.capitalize upper-cases the first letter of each word.
		String unitOfMeasurementCachePreference = getString(R.string.obu__unit_miles);

		if (userConfigurationManager.getMeasurementSystemType() == MeasurementSystemType.METRIC) {
			unitOfMeasurementCachePreference = getString(R.string.obu__unit_kilometers);
		}
		return WordUtils.capitalize(unitOfMeasurementCachePreference);
	}
	
	@Override
	public BaseJSInterface<OdometerSettingFragment> getJSInterface() {
		return new OdometerSettingJSInterface(this);
	}

	@Override
	protected String getTemplateFilename() {
		return "odometer_settings_template.vtl";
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
	public void onRequestSuccessful(int id, int resultCode, Bundle bundle) {
		// Callbacks for other request ids are ignored.
		if(id==saveOdometerMilesRequestId){
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
			showNonCancellableProgressDialog(false, 0, 0);
			handleSuccessfulRequest();
		}
	}

	@Override
	public void onRequestFailed(int id, int resultCode, Bundle bundle) {
		if(id==saveOdometerMilesRequestId){
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
			showNonCancellableProgressDialog(false, 0, 0);
			handleFailedRequest(bundle);
		}
	}

	private void handleSuccessfulRequest() {
		// getActivity can be null once the fragment is detached, so finishing is skipped then.
		if(getActivity()!=null){
			getActivity().finish();
		}
	}
	
	private void handleFailedRequest(Bundle bundle) {
		String alertDialogTitle = getString(R.string.obu__dialog_dashboard_odometerSettings_invalidOdometerTitle);
		// A non-empty status message from the response is shown; otherwise the generic
		// unknown-error text is used.
		String statusMsg = RequestHelperUtil.getStatusMsg(bundle);
		if(!TextUtils.isEmpty(statusMsg)){
			showAlertDialog(alertDialogTitle, RequestHelperUtil.getStatusMsg(bundle));
		} else {
			showAlertDialog(alertDialogTitle, getString(R.string.obu__dialog_common_unknownErrorOccurred));
		}
	}
	
	private void showAlertDialog(String title, String message) {
		showDialog(AlertDialogFragment.builder(getActivity())
			.title(title)
			.message(message)
			.positive(R.string.obu__common_ok, null)
			.build(), "ALERT_DIALOG");
	}

	private void loadBundleArguments() {
		Bundle extras = getArguments();
		if (extras != null) {
			// The cast means this fragment must be hosted by OdometerSettingActivity. With null
			// arguments, userId and vehicleId stay null and the odometer stays 0.
			userId = ((OdometerSettingActivity)getActivity()).getAuthenticatedUserId();
			if (userId == null) {
				throw new IllegalStateException("Please provide a valid userId");
			}
			vehicleId = extras.getString("vehicleId");
	        if (vehicleId == null) {
	            throw new IllegalStateException("Please provide a valid vehicleId");
	        }
	        // A missing odometer extra reads as 0.
	        odometerMiles = extras.getInt("odometerMiles");
		}
	}

	public void updateOdometer(double odometerMiles) {
		// The progress dialog is shown before the request, and the returned id is stored so the
		// callbacks can match it. The listener is attached only after the request has been sent.
		showNonCancellableProgressDialog(true, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_updatingInfo);
		saveOdometerMilesRequestId = requestHelper.updateOdometer(userId, vehicleId, odometerMiles);
		requestHelper.addOnRequestFinishedListener(getRequestManager());
	}
	
}
