/*
 * Shows and edits the settings and notifications of one alert type for one vehicle in a web view,
 * whose page is rendered from a Velocity template. onCreate takes the user id from the hosting
 * activity and the vehicle and alert type ids from the arguments, and onResume restarts loader 1
 * on the alert configuration types. When that load finishes, the vehicle's alert configuration row
 * is read first, because its id filters the later settings and notification queries; HTML snippets
 * are then built per setting and the page is reloaded. Once the page has loaded, the existing
 * notifications are pushed into it as JSON. Saving reaches updateAlertSetting, which validates SMS
 * numbers and starts a request, and the request callbacks either finish the activity or show an
 * error.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.settings.AlertConfigTypeFormatted;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.map.geofence.CreateEditGeofenceActivity;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.AndroidVelocityEngine;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the fragment class for editing alert settings.
 */
public class EditAlertSettingFragment extends AbstractVelocityWebviewFragment<EditAlertSettingFragment> implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Authenticated user id from the hosting activity; it is sent with the update request and the
	 * geofence arguments.
	 */
	public String userId;

	private String selectedVehicleId;

	private String selectedAlertTypeId;

	private String selectedAlertName;

	/**
	 * The _id of the matched vehicle alert configuration row, which filters the settings and
	 * notification queries; it stays 0 if no row has matched yet.
	 */
	private int vehicleAlertConfigurationId;

	/**
	 * The enabled state is read from the database and passed unchanged into the update request.
	 */
	private boolean vehicleAlertConfigurationEnabled;
	
	private int vehicleAlertConfigurationTableId;

	/**
	 * Static so it outlives this instance; it is also saved in instance state, so that callbacks
	 * and the progress dialog still match the running request after recreation.
	 */
	public static int editAlertSettingRequestId;

	@Inject
	private DelphiConfigurationManager delphiConfigurationManager;

	@Inject
	private UserConfigurationManager userConfigurationManager;

	@Inject
	private DelphiRequestHelper requestHelper;

	/**
	 * Built anew by initializeHtmlData on each load and null until the first load finishes.
	 */
	private Map<String, Object> velocityObjectMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the pending request id, or 0 if none was saved.
			editAlertSettingRequestId = savedInstanceState.getInt("ALERT_SETTING_REQUEST_ID", 0);
		}

		// The cast requires the host to be an EditAlertSettingActivity; a null user id is rejected
		// at once.
		userId = ((EditAlertSettingActivity) getActivity()).getAuthenticatedUserId();
		if (userId == null) {
			throw new IllegalStateException("Please provide a valid userId");
		}

		// Without arguments the ids stay null and no exception is thrown; with arguments,
		// vehicleId and alertTypeId are required while alertName may be null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			selectedVehicleId = bundle.getString("vehicleId");
			if (selectedVehicleId == null) {
				throw new IllegalStateException("Please provide a valid vehicleId");
			}

			selectedAlertTypeId = bundle.getString("alertTypeId");
			if (selectedAlertTypeId == null) {
				throw new IllegalStateException("Please provide a valid alertTypeId");
			}

			selectedAlertName = bundle.getString("alertName");
		}

		if(getActivity() instanceof DelphiMenuActivity) {
			((DelphiMenuActivity) getActivity()).updateActivityTitleWithSelectedVehicleId(selectedVehicleId, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// get the web view fragment layout
		View fragmentLayout = inflater.inflate(R.layout.settings_edit_alert_setting, container, false);

		// remove the place-holder
		View placeHolder = fragmentLayout.findViewById(R.id.webview_place_holder);
		// The cast requires the placeholder's parent to be a RelativeLayout; reusing its params
		// gives the web view the same position rules.
		RelativeLayout.LayoutParams placeholderLayout = (RelativeLayout.LayoutParams) placeHolder.getLayoutParams();
		// place the webview at the same place as the place-holder
		view.setLayoutParams(placeholderLayout);
		// The index is kept so the web view takes the placeholder's child position, keeping the
		// same drawing order among siblings.
		int i = ((ViewGroup) fragmentLayout).indexOfChild(placeHolder);
		((ViewGroup) fragmentLayout).removeView(placeHolder);

		// now add the webview
		((ViewGroup) fragmentLayout).addView(view, i);

		// These native buttons only post events into the page, which holds the form state.
		Button addNotificationBtn = (Button) fragmentLayout.findViewById(R.id.obu__alert_config_add_notification_button);
		addNotificationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNotification();
				
			}
		});

		Button saveBtn = (Button) fragmentLayout.findViewById(R.id.obu__alert_config_save_button);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
		
		return fragmentLayout;
	}

	private void addNotification() {
		pushDataToWebView("addNotificationClicked", "");
	}
	
	private void saveChanges() {
		pushDataToWebView("saveButtonClicked", "");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onResume can show the progress dialog again if the request is still running
		// after recreation.
		outState.putInt("ALERT_SETTING_REQUEST_ID", editAlertSettingRequestId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Listener is unregistered while paused, so request callbacks are not delivered here until
		// onResume registers it again.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		// Shows or hides the dialog according to whether the saved request is still in progress.
		showProgressDialog(requestHelper.isRequestInProgress(editAlertSettingRequestId));
		// restartLoader instead of initLoader rebuilds the page from fresh database data on every
		// resume.
		getLoaderManager().restartLoader(1, null, this);
	}
	
	@Override
	public String getLogTag() {
		return EditAlertSettingFragment.class.getSimpleName();
	}

	/**
	 * Initialize data structure (a simple map) for use with the velocity
	 * template
	 */
	protected void initializeHtmlData(List<String> configurations) {

		velocityObjectMap = new HashMap<String, Object>();
		velocityObjectMap.put("displayName", selectedAlertName);
		// The count is 0 when there are no configuration types or no saved settings, because the
		// list is then null.
		velocityObjectMap.put("configurationSettingCount", (configurations != null ? configurations.size() : 0));
		velocityObjectMap.put("configurations", configurations);
		velocityObjectMap.put("isAddSMSPermitted", delphiConfigurationManager.isAddSMSNotificationSupported());
		velocityObjectMap.put("smsNumberFormattingHint", userConfigurationManager.getSMSNumberFormattingHint());
		velocityObjectMap.put("isExpressConsentSupported", delphiConfigurationManager.isExpressConsentSupported());
		generateVelocityTemplate();
	}

	@Override
	protected String getTemplateFilename() {
		return "settings_alerts_details.vtl";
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
	public BaseJSInterface<EditAlertSettingFragment> getJSInterface() {
		return new EditAlertSettingJSInterface(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Context context = getActivity();
		if (context == null) {
			return null;
		}

		CursorLoader loader = new CursorLoader(context);
		switch (id) {
			case 1:
				loader.setUri(DelphiObuContent.AlertConfigTypeContent.CONTENT_URI);
				loader.setProjection(DelphiObuContent.AlertConfigTypeContent.CONTENT_PROJECTION);
				loader.setSelection("alertTypeId = ?");
				loader.setSelectionArgs(new String[] { selectedAlertTypeId });
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
		if(objectLoader.getId() == 1) {
			// alert config
			retrieveVehicleAlertCurrentState();
			initializeHtmlData(prepareDataForHtmlPage(cursor));
			reloadWebViewContent();	
		}	
	}

	@Override
	public void onLoaderReset(Loader<Cursor> objectLoader) {	
		// no-op
	}

	@Override
	protected void webViewOnPageFinished() {
		super.webViewOnPageFinished();
		// Notifications are pushed only after the page has loaded, so that the page can receive
		// the addNotification events.
		pushNotificationDataToWebView(getActivity());
	}
	
	private void pushNotificationDataToWebView(Context context) {
		Map<String, String> notifications = getAlertNotificationsTable(context);
		if (notifications != null && notifications.size() > 0) {
			Gson gson = new Gson();
			// Each key is a notification value and each map value is its type, so an entry
			// ("5551234567", "SMS") becomes {"type":"sms","value":"5551234567"}; LinkedHashMap
			// keeps type before value in the JSON.
			for (Map.Entry<String, String> entry : notifications.entrySet()) {
				String notificationValue = entry.getKey();
				String type = (entry.getValue()).toLowerCase();
				Map<String, String> notificationData = new LinkedHashMap<String, String>();
				notificationData.put("type", type);
				notificationData.put("value", notificationValue);
				pushDataToWebView("addNotification", gson.toJson(notificationData));
			}
		}
	}

	/**
	 * Returns null if the cursor is null or empty; the cursor is closed in both cases.
	 */
	private Map<String, String> getAlertNotificationsTable(Context context) {
		Map<String, String> notifications = null;
		// load existing alert configuration notifications
		Cursor cursor = context.getContentResolver().query(DelphiObuContent.VehicleAlertConfigurationNotificationContent.CONTENT_URI,
				DelphiObuContent.VehicleAlertConfigurationNotificationContent.CONTENT_PROJECTION,
				"alertTypeId = ? AND vehicleAlertConfigurationId = ?",
				new String[] { selectedAlertTypeId, Integer.toString(vehicleAlertConfigurationId) }, null);
		if (cursor != null && cursor.moveToFirst()) {
			notifications = DelphiObuContent.VehicleAlertConfigurationNotificationContent.getVehicleAlertNotifications(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return notifications;
	}

	/**
	 * Returns null unless the cursor, context, type list and settings table are all present and
	 * non-empty. A snippet is produced only for a type whose key is in the settings table and
	 * whose input type is Checkbox or Textbox (any case), so other types are skipped. Snippets
	 * keep the order of the type list.
	 */
	private List<String> prepareDataForHtmlPage(Cursor cursor) {
		List<String> configurations = null;

		if (cursor != null) {
			Context context = getContext();
			if (context != null) {
				List<AlertConfigTypeFormatted> alertConfigTypes = DelphiObuContent.AlertConfigTypeContent.getAlertConfigTypes(cursor);
				if ( alertConfigTypes != null && alertConfigTypes.size() != 0) {
					Map<String, String> alertSettingTable = getVehicleAlertConfigurationSettingsTable(context); 
					if ( alertSettingTable != null && alertSettingTable.size() != 0) {
						String html_page;
						configurations = new ArrayList<String>();
						for (AlertConfigTypeFormatted alertConfigType : alertConfigTypes) {
							if (alertConfigType != null && alertConfigType.getKey() != null 
									&& !TextUtils.isEmpty(alertConfigType.getKey()) 
									&& alertSettingTable.containsKey(alertConfigType.getKey() )
									&& alertConfigType.getInputType() != null) {
								if (alertConfigType.getInputType().equalsIgnoreCase("Checkbox")) {
									html_page = "settings_alerts_details_checkbox_configuration.vtl";
									configurations.add(generateHtmlString(alertSettingTable, html_page, 
											alertConfigType, true));
								} else if (alertConfigType.getInputType().equalsIgnoreCase("Textbox")) {
									html_page = "settings_alerts_details_textbox_configuration.vtl";
									configurations.add(generateHtmlString(alertSettingTable, html_page, 
											alertConfigType, false));
								}
							}
						}
					}
				}
			}
		}
		return configurations;
	}

	private String generateHtmlString( Map<String, String> alertSettingTable,
			String html_page, AlertConfigTypeFormatted alertConfigType, boolean isForCheckBox) {
		// Each snippet gets its own engine, template file and context, so values from one setting
		// never reach another.
		AndroidVelocityEngine tmpVelocity = new AndroidVelocityEngine(html_page, getActivity());

		if (isForCheckBox) {
			String checked = "";
			// A stored "true" in any case, such as "TRUE", renders as checked; any other value
			// leaves the box unchecked.
			if (alertSettingTable.get(alertConfigType.getKey()).equalsIgnoreCase("true")) {
				checked = "checked";
			}
			tmpVelocity.addToContext("checked", checked);
		} else {
			tmpVelocity.addToContext("value", alertSettingTable.get(alertConfigType.getKey()));
			String inputType = "text";
			// Integer and Decimal data types get a number input, and every other data type gets
			// text.
			if (alertConfigType.getDataType().equalsIgnoreCase("Integer") ||
					(alertConfigType.getDataType().equalsIgnoreCase("Decimal"))) {
				inputType = "number";
			}
			tmpVelocity.addToContext("input_type", inputType);
		}

		tmpVelocity.addToContext("id", alertConfigType.getKey());
		// Changes the display name on the type object itself, so a name N becomes "N (<speed
		// unit>)".
		if (alertConfigType.getKey().equals("SPEED_THRESHOLD")) {
			alertConfigType.setDisplayName(alertConfigType.getDisplayName() + " (" + getSpeedUnits() + ")");
		}
		tmpVelocity.addToContext("name", alertConfigType.getDisplayName());
		return tmpVelocity.generate();
	}

	private String getSpeedUnits() {
		// Returns an empty string when the measurement system is neither imperial nor metric,
		// which would leave the suffix as " ()".
		String units = "";
		if (userConfigurationManager.getMeasurementSystemType() == MeasurementSystemType.IMPERIAL) {
			units = getString(R.string.obu__unit_milesPerHour);
		} else if (userConfigurationManager.getMeasurementSystemType() == MeasurementSystemType.METRIC) {
			units = getString(R.string.obu__unit_kph);
		}

		return units;
	}

	/**
	 * Uses the same filter as the notifications query, so it depends on
	 * vehicleAlertConfigurationId having been set first.
	 */
	private Map<String, String> getVehicleAlertConfigurationSettingsTable(Context context) {
		Map<String, String> setting = null;
		// load existing alert configuration setting
		Cursor cursor = context.getContentResolver().query(DelphiObuContent.VehicleAlertConfigurationSettingContent.CONTENT_URI,
				DelphiObuContent.VehicleAlertConfigurationSettingContent.CONTENT_PROJECTION,
				"alertTypeId = ? AND vehicleAlertConfigurationId = ?",
				new String[] { selectedAlertTypeId, Integer.toString(vehicleAlertConfigurationId) }, null);
		if (cursor != null && cursor.moveToFirst()) {
			setting = DelphiObuContent.VehicleAlertConfigurationSettingContent.getVehicleAlertConfigurationSettings(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return setting;
	}

	/**
	 * Retrieve the current state of the selected vehicle alert
	 */
	private void retrieveVehicleAlertCurrentState() {

		Context context = getContext();
		if (context != null) {
			Uri contentUri = DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI;
			String[] projection = DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_PROJECTION;
			String selection = "alertTypeId = ? AND vehicleId = ?";
			String[] whereArgs = { selectedAlertTypeId, selectedVehicleId };

			Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, whereArgs, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						vehicleAlertConfigurationId = cursor
								.getInt(cursor.getColumnIndex("_id"));
						vehicleAlertConfigurationEnabled = DelphiObuContent.VehicleAlertConfigurationContent
								.getVehicleAlertEnabledState(cursor);
						vehicleAlertConfigurationTableId = DelphiObuContent.VehicleAlertConfigurationContent.getVehicleAlertTableId(cursor);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	//////////////////////////////////////////
	// Request Callbacks
	//////////////////////////////////////////

	@Override
	public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
		// Callbacks for other request ids are ignored.
		if (requestId == editAlertSettingRequestId) {
			showProgressDialog(false);
			
			// close the activity once the update request is completed successfully
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
		if (requestId == editAlertSettingRequestId) {
			showProgressDialog(false);

			String title = getString(R.string.obu__page_settings_vehicleSettings_alertsAndReportsButton);
			// The status message from the response payload is preferred, and the generic error
			// text is used only when it is empty.
			String message = RequestHelperUtil.getStatusMsg(payload);
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.obu__dialog_settings_vehicleSettings_alertsAndNotifications_errorRetrievingAlertConfiguration);
			}
			showOkMessageDialog(title, message);
		}
	}

	//////////////////////////////////////////
	// Dialogs
	//////////////////////////////////////////

	private void showProgressDialog(boolean show) {
		// Non-cancellable, so the user cannot leave the page while the update is running.
		super.showNonCancellableProgressDialog(
				show,
				R.string.obu__common_pleaseWait,
				R.string.obu__dialog_settings_vehicleSettings_alertsAndNotifications_updateVehicleAlerts);
	}

	private void showOkMessageDialog(final String title, final String message) {
		AlertDialogFragment alertDialog = AlertDialogFragment.builder(getActivity()).title(title).message(message)
				.positive(R.string.obu__common_ok, null).cancellable(true, null).build();
		super.showDialog(alertDialog, "ALERT_DIALOG");
	}

	/**
	 * Validate all the sms numbers are valid. Provide error message to the user.
	 * 
	 * @param notifications list of notifications to validate
	 * @return returns true if the numbers are valid otherwise false
	 */
	public boolean validateSmsNumbers(List<VehicleAlertConfigurationNotification> notifications) {
		// Only notifications whose type is "sms" in any case are checked. Spaces are removed
		// first, and the remaining length must be 10 to 20 inclusive, so "555 123 456" gives 9
		// characters and fails. Each kind of error is shown at most once, and both dialogs can
		// appear.
		boolean isValid = true;

		String error1 = null;
		String error2 = null;
		
		for (VehicleAlertConfigurationNotification notification: notifications) {
			
			if (notification.type.toLowerCase().compareTo("sms") == 0) {
				String notificationValue = notification.value.replace(" ", "");
				if (notificationValue.length() < 10) {
					error1 = getString(R.string.obu__dialog_settings_vehicleSettings_alertsAndNotifications_smsNumberLength);
					isValid = false;
				} else if (notificationValue.length() > 20) {
					error2 = getString(R.string.obu__dialog_settings_vehicleSettings_alertsAndNotifications_notificationMaxLengthError);
					isValid = false;
				}
			}
		}
		
		if (error1 != null) {
			showOkMessageDialog(getString(R.string.obu__common_error), error1);
		}
		if (error2 != null) {
			showOkMessageDialog(getString(R.string.obu__common_error), error2);
		}

		return isValid;
	}
	
	/**
	 * Update the alert configuration for the selected vehicle with the
	 * specified settings and notifications.
	 * 
	 * @param alertConfigList
	 *            List of alert configuration settings
	 * @param notificationList
	 *            List of notifications for configuring
	 */
	public void updateAlertSetting(List<VehicleAlertConfigurationSetting> alertConfigList,
			List<VehicleAlertConfigurationNotification> notificationList) 
	{
		// Notifications with a null or empty value are dropped before validation and before the
		// request is built.
		List<VehicleAlertConfigurationNotification> scrubbedNotificationList = new ArrayList<VehicleAlertConfigurationNotification>();
		// Filter out any empty notifications
		for (int i=0; i < notificationList.size(); i++) {
			VehicleAlertConfigurationNotification notification = notificationList.get(i);
			if ( !TextUtils.isEmpty(notification.value) ){
				scrubbedNotificationList.add(notification);
			}
		}
		// Construct the alert configuration
		VehicleAlertConfiguration vehicleAlertConfiguration = new VehicleAlertConfiguration(
				selectedAlertTypeId, vehicleAlertConfigurationEnabled, vehicleAlertConfigurationTableId,
				alertConfigList, scrubbedNotificationList);

		// The request starts only if every SMS number is valid. The listener is added here as
		// well, because the fragment is already resumed when the user saves.
		if (validateSmsNumbers(scrubbedNotificationList)) {
			// Start the alert configuration update request
			editAlertSettingRequestId = requestHelper.setVehicleAlertConfiguration(userId, selectedVehicleId,
					vehicleAlertConfiguration, false);
			requestHelper.addOnRequestFinishedListener(getRequestManager());
			showProgressDialog(true);
		}
	}

	/**
	 * Edit the specified geofence.
	 * 
	 * @param geofenceName
	 *            The name of the geofence to edit
	 */
	public void editGeofence(final String geofenceName) {
		// Looks up the geofence by name for the selected vehicle and opens the geofence editor
		// with its fields as extras.
		Geofence geofence = loadSelectedGeofence(geofenceName);
		Bundle args = prepareGeofenceBundleArguments(geofence);
		CreateEditGeofenceActivity.startActivity(getActivity(), args);
	}

	private Bundle prepareGeofenceBundleArguments(Geofence geofence) {
		Bundle args = new Bundle();
		args.putString("extra_vehicle_id", selectedVehicleId);
		args.putString("extra_user_id", userId);
		args.putInt("extra_geofence_id", geofence.geofenceId);
		args.putString("extra_geofence_name", geofence.name);
		args.putBoolean("extra_geofence_enabled", geofence.enabled);
		args.putInt("extra_geofence_radius", geofence.radiusMeters);
		args.putParcelable("extra_geofence_location", geofence.outline);
		return args;
	}

	private Geofence loadSelectedGeofence(final String geofenceName) {
		Geofence geofence = null;
		
		Uri uri = DelphiObuContent.GeofenceContent.CONTENT_URI;
		String[] projection = DelphiObuContent.GeofenceContent.CONTENT_PROJECTION;
		String selection = "name = ? AND vehicleID = ?";
		String[] whereArgs = { geofenceName, selectedVehicleId };
		
		// The first matching row is read.
		Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, whereArgs, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				geofence = DelphiObuContent.GeofenceContent.getGeofence(cursor);
			} finally {
				cursor.close();
			}
		}
		
		return geofence;
	}
}
