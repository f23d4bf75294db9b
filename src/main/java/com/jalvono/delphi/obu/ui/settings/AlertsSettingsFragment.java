/*
 * Shows a vehicle's alert and report settings in a Velocity-rendered web view and sends alert
 * on/off changes to the server. onCreate starts server fetches for the vehicle's alert
 * configurations and, on the top-level page, its report configurations. When the alert fetch ends,
 * successfully or not, its callback restarts the alert loader so the list is rebuilt from the
 * local content provider. Two cursor loaders, one for alert types and one for report
 * configurations, each add their keys to the shared velocityObjectMap and then re-render the
 * template. Toggling an alert rebuilds that alert's full configuration from local rows, sends it,
 * and keeps the request id so its result can re-enable the matching switch in the web view.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.AlertCategoryFormatted;
import com.jalvono.delphi.obu.domain.model.settings.AlertConfigurationFormatted;
import com.jalvono.delphi.obu.domain.model.settings.UpdateAlertEnabledRequest;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

/**
 * Acts as its own loader callback. The web view reads the template model from getVelocityObjectMap
 * and calls back into the fragment through AlertsSettingsJSInterface.
 */
public class AlertsSettingsFragment extends AbstractVelocityWebviewFragment<AlertsSettingsFragment> 
	implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader ids that onLoadFinished switches on to decide which template keys to refresh. The
	 * alert loader is restarted on every resume and after the alert fetch ends; the report loader
	 * is restarted only in onCreate.
	 */
	private static final int ALERT_TYPE_LOADER = 1;
	private static final int REPORT_TYPE_LOADER = 2;	
	/**
	 * Bundle keys under which onSaveInstanceState stores the pending request ids and onCreate
	 * reads them back; an int key missing from the bundle reads back as -1.
	 */
	private static final String UPDATE_ALERT_ENABLED_STATE_REQUEST_ID_LIST = "UPDATE_ALERT_ENABLED_STATE_REQUEST_ID_LIST";
	private static final String REQUEST_ID_ALERT_SETTINGS = "REQUEST_ID_ALERT_SETTINGS";
	private static final String REQUEST_ID_RECURRING_REPORT_CONFIG = "REQUEST_ID_RECURRING_REPORT_CONFIG";
	private static final String KEY_REQUEST_ID_THIRD_PARTY_REPORT_OPT_IN = "KEY_REQUEST_ID_THIRD_PARTY_REPORT_OPT_IN";

	@Inject
	private AppConfigurationManager appConfigurationManager;
	
	@Inject
	private DelphiConfigurationManager delphiConfigurationManager;

	@Inject
	private DelphiRequestHelper requestHelper;

	private String userId;
	/**
	 * Selected category. Null or empty means the top-level page, which lists categories and shows
	 * the report section.
	 */
	private String category;
	private String vehicleId;
	private String displayName;
	/**
	 * Template model shared by both loaders. It is created by whichever loader finishes first, and
	 * keys written by one loader stay in place when the other re-renders.
	 */
	private Map<String, Object> velocityObjectMap;
	/**
	 * Alert toggle requests still awaiting a result, each pairing a request id with its alert
	 * type. It is saved as a parcelable list so a result arriving after recreation can still
	 * re-enable the right switch. Entries are removed when their result arrives or when
	 * isAnyRequestInProgress finds them finished.
	 */
	private ArrayList<UpdateAlertEnabledRequest> requestIds_updateAlertRequests = new ArrayList<UpdateAlertEnabledRequest>();
	private List<AlertConfigurationFormatted> alertList;
	private List<AlertCategoryFormatted> categoryList;
	/**
	 * Ids of the three fetches that drive the non-cancellable dialog. A fetch that onCreate does
	 * not start leaves its field at the int default of 0.
	 */
	private int requestId_getAlertsSettings;
	private int requestId_getRecurringReportConfig;
	private int requestId_getThirdPartygReportOptIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Precondition: the host is an AlertsSettingsActivity with an authenticated user.
		// Otherwise the cast fails or the check below throws.
		userId = ((AlertsSettingsActivity) getActivity()).getAuthenticatedUserId();
		
		if (userId == null) {
			throw new IllegalStateException("Please provide a valid userId");
		}
		
		// The arguments carry vehicleId, which is required whenever arguments are present, plus an
		// optional category and displayName.
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			vehicleId = bundle.getString("vehicleId");
			
			if (vehicleId == null) {
				throw new IllegalStateException("Please provide a valid vehicleId");
			}
			
			// If a category id is provided, only show alerts for that category on this fragment
			if(bundle.containsKey("category")) {
				category = bundle.getString("category");
			}
			
			// If a displayName is provided, show the displayName as this fragments title
			if(bundle.containsKey("displayName")) {
				displayName = bundle.getString("displayName");
			}
		}

		// Update activity title with the selected vehicle
        if ((getActivity() instanceof DelphiMenuActivity)
            && !TextUtils.isEmpty(vehicleId)) {
            ((DelphiMenuActivity) getActivity()).updateActivityTitleWithSelectedVehicleId(vehicleId, false);
        }

		// On recreation, reuse the ids of requests already in flight instead of sending them
		// again, because responses are matched by these ids.
		if (savedInstanceState != null) {
			requestId_getAlertsSettings = savedInstanceState.getInt(REQUEST_ID_ALERT_SETTINGS, -1);
			requestId_getRecurringReportConfig = savedInstanceState.getInt(REQUEST_ID_RECURRING_REPORT_CONFIG, -1);
			requestId_getThirdPartygReportOptIn = savedInstanceState.getInt(KEY_REQUEST_ID_THIRD_PARTY_REPORT_OPT_IN, -1);
			requestIds_updateAlertRequests = savedInstanceState.getParcelableArrayList(UPDATE_ALERT_ENABLED_STATE_REQUEST_ID_LIST);			
		} else {
			// request the alert configurations of the vehicle
			requestId_getAlertsSettings = requestHelper.getVehicleAlertConfigurations(userId, vehicleId);
			
			// only send API call for recurring report configs if this is a top level request for the alert screen
			if (category == null && delphiConfigurationManager.isUserDerivedReportsSupported()) {
				// Report fetches run only on the top-level page (no category), and only when the
				// configuration manager reports that kind of report as supported.
				requestId_getRecurringReportConfig = requestHelper.getRecurringConfiguration(vehicleId);
			}
			
			// only send API call for third party report enabled state if this is a top level request for the alert screen
			if (category == null && delphiConfigurationManager.isThirdPartyReportsSupported()) {
				requestId_getThirdPartygReportOptIn = requestHelper.getThirdPartyReportOptIn(vehicleId);
			}
		}

		// Query the report configurations of the vehicle
		getLoaderManager().restartLoader(REPORT_TYPE_LOADER, null, this);		
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume adds the listener back, so registration stays balanced across the time the
		// fragment is visible.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onResume() {
		super.onResume();
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		// Show the blocking dialog while a fetch or toggle is still running, then reload alert
		// types so the list reflects rows written while paused. The in-progress check also prunes
		// toggle entries that have finished.
		showProgressDialog(isAnyRequestInProgress());
		getLoaderManager().restartLoader(ALERT_TYPE_LOADER, null, this);		
	}
 
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(REQUEST_ID_ALERT_SETTINGS, requestId_getAlertsSettings);
		outState.putInt(REQUEST_ID_RECURRING_REPORT_CONFIG, requestId_getRecurringReportConfig);
		outState.putInt(KEY_REQUEST_ID_THIRD_PARTY_REPORT_OPT_IN, requestId_getThirdPartygReportOptIn);
		outState.putParcelableArrayList(UPDATE_ALERT_ENABLED_STATE_REQUEST_ID_LIST, requestIds_updateAlertRequests);
	}

	@Override
	public String getLogTag() {
		return AlertsSettingsFragment.class.getSimpleName();
	}

	@Override
	protected String getTemplateFilename() {
		return "settings_alerts_list.vtl";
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
	public BaseJSInterface<AlertsSettingsFragment> getJSInterface() {
		return new AlertsSettingsJSInterface(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

		final Context context = getActivity();

		// Without an attached activity no loader is created, and the null goes straight back to
		// the LoaderManager.
		if (context == null) {
			return null;
		}

		// get all data from content provider
		switch (loaderId) {
		case ALERT_TYPE_LOADER:
			CursorLoader alertCursorloader = new CursorLoader(context);
			// Reads every alert type sorted by display name, with no vehicle filter.
			// onLoadFinished joins in the vehicle's own enabled and in-progress state afterwards.
			alertCursorloader.setUri(DelphiObuContent.AlertTypeContent.CONTENT_URI);
			alertCursorloader.setProjection(DelphiObuContent.AlertTypeContent.CONTENT_PROJECTION);
			alertCursorloader.setSortOrder("displayName ASC");
			return alertCursorloader;
		case REPORT_TYPE_LOADER:
			CursorLoader reportCursorloader = new CursorLoader(context);
			reportCursorloader.setUri(DelphiObuContent.ReportConfigurationContent.CONTENT_URI);
			reportCursorloader.setProjection(DelphiObuContent.ReportConfigurationContent.CONTENT_PROJECTION);
			// Only report configuration rows of this fragment's vehicle are loaded.
			reportCursorloader.setSelection("vehicleId = ?");
			reportCursorloader.setSelectionArgs(new String[] { vehicleId });
			return reportCursorloader;
		default:
			break;
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// Each branch adds its keys to the shared velocityObjectMap, so a render carries the
		// keys built by both loaders.
		switch (loader.getId()) {
		case ALERT_TYPE_LOADER:
			// With no cursor or no activity, return before rendering, which leaves the previous
			// page in place.
			if (data != null) {

				final Context context = getActivity();				
				
				if(context != null) {
					
					List<AlertCatalog.AlertType> alertTypes = DelphiObuContent.AlertTypeContent.getAlertTypes(data);
					
					// Both state maps come from synchronous queries on the vehicle's alert
					// configuration rows. Either one is null when the vehicle has no such rows.
					Map<String, Boolean> vehicleAlertConfigurationEnabledStateMap = getVehicleAlertConfigurationEnabledStateMap(context);
					
					Map<String, Boolean> vehicleAlertConfigurationInProgressStateMap = getAlertConfigurationInProgressStates(context);
					
					categoryList = new ArrayList<AlertCategoryFormatted>();
					
					alertList = new ArrayList<AlertConfigurationFormatted>();
					
					boolean showReports = false;

					// A null enabled-state map means the vehicle has no configuration rows, so
					// both lists stay empty and the page shows no alerts.
					if(alertTypes != null && vehicleAlertConfigurationEnabledStateMap != null) {
						// With a category, the page lists only that category's alerts and hides
						// reports. Without one it is the top-level page: single-type categories
						// are listed as alerts directly, and geofence categories with several
						// types are listed as category entries.
						if(!TextUtils.isEmpty(category)) {
							createAlertListForSelectedCategory(alertTypes, vehicleAlertConfigurationEnabledStateMap, vehicleAlertConfigurationInProgressStateMap);							
						} else {
							showReports = true;
							Map<String, Integer> categoryCountMap = createCategoryList(alertTypes);
							createAlertList(alertTypes, vehicleAlertConfigurationEnabledStateMap, categoryCountMap, vehicleAlertConfigurationInProgressStateMap);							
						}
					}
					
					if (velocityObjectMap == null) {
						velocityObjectMap = new HashMap<String, Object>();
					}
					// Title rendered by the template; it is an empty string when no displayName
					// argument was given.
					velocityObjectMap.put("displayName", displayName == null ? "" : displayName);				
					velocityObjectMap.put("categoryCount", categoryList.size());
					velocityObjectMap.put("categories", categoryList);
					velocityObjectMap.put("alerts", alertList);
					velocityObjectMap.put("alertCount", alertList.size());
					velocityObjectMap.put("showReports", showReports);
					
					velocityObjectMap.put("userDerivedReportsSupported", delphiConfigurationManager.isUserDerivedReportsSupported());
					velocityObjectMap.put("thirdPartyReportsSupported", delphiConfigurationManager.isThirdPartyReportsSupported());	
				} else {
					return;
				}
			} else {
				return;
			}
			break;
		case REPORT_TYPE_LOADER:
			// Both report switches start as off, and stay off when the cursor is empty or has no
			// row of that type.
			String recurringReportEnabledDisplay = getString(R.string.obu__common_switch_off);
			String thirdPartyReportEnabledDisplay = getString(R.string.obu__common_switch_off);		

			if(data != null && data.moveToFirst()) {

				while(!data.isAfterLast()) {

					String dbReportType = data.getString(data.getColumnIndex("reportType"));
					boolean dbEnabled = data.getInt(data.getColumnIndex("enabled")) != 0;

					// valueOf throws IllegalArgumentException for a report type string that is not
					// a ReportTypeKey constant. When several rows share a type, the last row read
					// sets the label.
					ReportTypeKey reportType = ReportTypeKey.valueOf(dbReportType);
					switch(reportType) {
					case Recurring:
						if(dbEnabled) {
							recurringReportEnabledDisplay = getString(R.string.obu__common_switch_on);
						} else {
							recurringReportEnabledDisplay = getString(R.string.obu__common_switch_off);
						}
						break;
					case ThirdParty:
						if(dbEnabled) {
							thirdPartyReportEnabledDisplay = getString(R.string.obu__common_switch_on);
						} else {
							thirdPartyReportEnabledDisplay = getString(R.string.obu__common_switch_off);
						}
						break;
					default:
						break;
					}

					data.moveToNext();
				}
			}

			if (velocityObjectMap == null) {
				velocityObjectMap = new HashMap<String, Object>();
			}
			velocityObjectMap.put("recurringReportEnabled", recurringReportEnabledDisplay);			
			velocityObjectMap.put("thirdPartyReportEnabled", thirdPartyReportEnabledDisplay);
			break;
		default:
			break;
		}

		// Reached after either loader finishes, so every finish re-renders the whole template from
		// the current map.
		super.generateVelocityTemplate();
		super.reloadWebViewContent();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// do nothing
	}

	@Override
	public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
		
		// Whether the alert fetch succeeded or failed, restart the alert loader so the list is
		// rebuilt from the provider, and refresh the dialog for any blocking fetch still running.
		if (requestId == requestId_getAlertsSettings) {
			showProgressDialog(isAnyBlockingRequstInProgress());
			getLoaderManager().restartLoader(ALERT_TYPE_LOADER, null, this);
		} else if (requestId == requestId_getRecurringReportConfig 
					|| requestId == requestId_getThirdPartygReportOptIn) {
			showProgressDialog(isAnyBlockingRequstInProgress());
		} else {
			// Any other id is treated as an alert toggle: its switch is re-enabled with the
			// outcome, and the spinner is hidden once no request remains. An id that is not in the
			// toggle list changes no switch.
			updateAlertUpdateRequestWithStatus(requestId, "succeed");
			if (!isAnyRequestInProgress()) {
				showProgressBar(false);
			}
		}

	}

	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle resultData) { 

		if (requestId == requestId_getAlertsSettings) {
			showProgressDialog(isAnyBlockingRequstInProgress());
			getLoaderManager().restartLoader(ALERT_TYPE_LOADER, null, this);
		} else if (requestId == requestId_getRecurringReportConfig 
				|| requestId == requestId_getThirdPartygReportOptIn) {
			showProgressDialog(isAnyBlockingRequstInProgress());
		} else {
			updateAlertUpdateRequestWithStatus(requestId, "failed");
			if (!isAnyRequestInProgress()) {
				showProgressBar(false);
			}
		}

		// Every failure ends with a dialog, showing the server's status message when the result
		// carries one and a generic error otherwise.
		String statusMsg = RequestHelperUtil.getStatusMsg(resultData);

		if (!TextUtils.isEmpty(statusMsg)) {
			showOkMessageDialog(statusMsg);
		} else {
			showOkMessageDialog(R.string.obu__dialog_common_unknownErrorOccurred);
		}

	}

	/**
	 * Keeps alert types whose category equals the selected one exactly. Geofence alerts take their
	 * name from the GEOFENCE setting of the vehicle's configuration rather than from the catalog.
	 * An alert whose name is null or empty is left out, so a geofence alert without that setting
	 * is not shown. A missing map entry renders as off and not in progress.
	 */
	private void createAlertListForSelectedCategory(List<AlertCatalog.AlertType> alertTypes, Map<String, Boolean> vehicleAlertConfigurationStateMap, Map<String, Boolean> vehicleAlertConfigurationInProgressStateMap) {
		for(AlertCatalog.AlertType alertType : alertTypes) {
			if(category.equals(alertType.category)) {
				
				int vehicleAlertConfigurationId = queryVehicleAlertConfigurationIdForAlertType(alertType.id);
				
				String name;
				
				// for geofence category we need to look up the list of geofences in the vehicle alert configuration settings table 
				// to filter based on current geofences on the vehicle.
				if(category.equalsIgnoreCase("Geofence") || category.equalsIgnoreCase("Geo-fence")) {
					name = getVehicleAlertName(vehicleAlertConfigurationId, alertType.id, "GEOFENCE");
				} else {
					name = alertType.displayName;
				}
				
				if(!TextUtils.isEmpty(name)) {
					alertList.add(new AlertConfigurationFormatted(
									alertType.id, 
									name, 
									Boolean.TRUE.equals(vehicleAlertConfigurationStateMap.get(alertType.id)) ? "on" : "off",
									(Boolean.TRUE.equals(vehicleAlertConfigurationInProgressStateMap.get(alertType.id)) ? "1" : "0")
									));
				}

			}
		}
	}
	
	/**
	 * Returns the local _id of this vehicle's configuration row for the alert type. It returns 0
	 * when there is no row, no cursor or no activity, and that 0 is then used as the id in the
	 * settings and notification queries.
	 */
	private int queryVehicleAlertConfigurationIdForAlertType(String alertTypeId) {
		
		int vehicleAlertConfigurationId = 0;
		
		if(getActivity() != null) {
			Cursor cursor = getActivity().getContentResolver().query(
					DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI, 
					DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_PROJECTION, 
					"alertTypeId = ? AND vehicleId = ?",
					new String[] {alertTypeId, vehicleId},
					null);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						vehicleAlertConfigurationId = cursor.getInt(cursor.getColumnIndex("_id"));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		
		return vehicleAlertConfigurationId;
	}

	/**
	 * Lists directly only those alert types whose category holds exactly one type. Example: types
	 * in categories X, Geofence and Geofence give counts X=1 and Geofence=2, so only the X alert
	 * is listed here, and the Geofence types are reached through their category entry.
	 */
	private void createAlertList(List<AlertCatalog.AlertType> alertTypes, Map<String, Boolean> vehicleAlertConfigurationStateMap, Map<String, Integer> categoryCountMap, Map<String, Boolean> vehicleAlertConfigurationInProgressStateMap) {
		for(AlertCatalog.AlertType alertType : alertTypes) {
			if(categoryCountMap.get(alertType.category) == 1) {
				alertList.add(new AlertConfigurationFormatted(
								alertType.id, 
								alertType.displayName, 
								Boolean.TRUE.equals(vehicleAlertConfigurationStateMap.get(alertType.id)) ? "on" : "off",
								(Boolean.TRUE.equals(vehicleAlertConfigurationInProgressStateMap.get(alertType.id)) ? "1" : "0")
								));
			}
		}
	}

	/**
	 * Counts alert types per category. As a side effect, it fills categoryList through
	 * addAlertCategory each time a category gets another type.
	 */
	private Map<String, Integer> createCategoryList(List<AlertCatalog.AlertType> alertTypes) {
		Map<String, Integer> categoryCountMap = new HashMap<String, Integer>();
		for(AlertCatalog.AlertType alertType : alertTypes) {
			if(!categoryCountMap.containsKey(alertType.category)) {
				categoryCountMap.put(alertType.category, 1);
			} else {
				categoryCountMap.put(alertType.category, categoryCountMap.get(alertType.category) + 1);
				addAlertCategory(categoryCountMap, alertType.category);
			}
		}
		return categoryCountMap;
	}	
	
	/**
	 * Adds an entry only when the count is exactly 2, so a category is added at most once however
	 * many types follow. It adds only geofence categories, and only if the vehicle has at least
	 * one geofence. Other multi-type categories get no entry and, since createAlertList skips them
	 * too, do not appear on the top-level page.
	 */
	private void addAlertCategory(Map<String, Integer> categoryCountMap, String categoryId) {
		if(categoryCountMap.get(categoryId) == 2 && isGeofenceCategory(categoryId)) {
			String displayName = getString(R.string.obu__common_geofence);

			if(getGeofenceCount() > 0) {
				categoryList.add(new AlertCategoryFormatted(displayName, categoryId));
			}
		}
	}	

	/**
	 * Counts this vehicle's geofence rows; requires an attached activity.
	 */
	private int getGeofenceCount() {
		Cursor cursor = getActivity().getContentResolver().query(
				DelphiObuContent.GeofenceContent.CONTENT_URI, 
				DelphiObuContent.GeofenceContent.CONTENT_PROJECTION, 
				"vehicleID = ?", 
				new String[]{ vehicleId }, 
				null );
		int geofenceCount = cursor.getCount();
		cursor.close();
		return geofenceCount;
	}	

	private boolean isGeofenceCategory(String categoryId) {
		// Matches "Geofence" exactly or "Geo-fence" in any case.
		// createAlertListForSelectedCategory, by contrast, accepts both spellings in any case.
		return ("Geofence".equals(categoryId) || "Geo-fence".equalsIgnoreCase(categoryId));
	}
    
	public void showProgressBar(final boolean show) {
		// Posted to the UI thread so the action bar spinner can be toggled from any thread.
		// getActivity() is read at the moment the runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(show);
			}
		});
	}

	/**
	 * Sends the whole configuration for one alert, rebuilt from local rows with only the enabled
	 * flag taken from the caller. Any state other than "on" means disabled.
	 */
	public void updateAlertEnabledState(String alertType, String alertEnabledState) {
		int vehicleAlertConfigurationId = queryVehicleAlertConfigurationIdForAlertType(alertType);
		boolean alertEnabled = alertEnabledState.equals("on");
		Ln.d("update AlertEnabledState %s is: %s", alertType, alertEnabledState);

		VehicleAlertConfiguration vehicleAlertConfiguration = new VehicleAlertConfiguration(alertType,
				alertEnabled, 
				getVehicleAlertConfigurationTableId(alertType), 
				getVehicleAlertConfigurationSettingList(vehicleAlertConfigurationId, alertType), 
				getVehicleAlertNotificationList(vehicleAlertConfigurationId, alertType)
				);
		
		int requestId = requestHelper.setVehicleAlertConfiguration(userId, vehicleId, vehicleAlertConfiguration, true);

		// Recorded so the request's result can later be matched back to this alert type and its
		// switch.
		addUpdateAlertRequestId(requestId, alertType);

		requestHelper.addOnRequestFinishedListener(getRequestManager());

		showProgressBar(true);

		// The switch stays disabled in the web view until updateAlertUpdateRequestWithStatus
		// pushes enableSwitchCtrl for this request id. The alert type is sent as a quoted
		// JavaScript string.
		pushDataToWebView("disableSwitchCtrl", "\"" + alertType + "\"");
	}

	public String getVehicleId() {
		return vehicleId;
	}

	/**
	 * Returns the setting stored under the upper-cased category name. It returns null when that
	 * setting, the settings table or the activity is missing, and the caller then drops the alert.
	 */
	private String getVehicleAlertName(int vehicleAlertConfigurationId, String alertTypeId, String category) {
		String s = null;

		Context context = getActivity();

		if (context != null) {

			Map<String, String> vehicleAlertConfigurationSettingsTable = getVehicleAlertConfigurationSettingsTable(vehicleAlertConfigurationId, alertTypeId, context);

			if (vehicleAlertConfigurationSettingsTable != null && vehicleAlertConfigurationSettingsTable.containsKey(category.toUpperCase())) {
				s = vehicleAlertConfigurationSettingsTable.get(category.toUpperCase());
			}
		}

		return s;
	}

	/**
	 * Turns the settings map into request objects, passing each entry's key first and its value
	 * second. It returns null rather than an empty list when there are no settings.
	 */
	private List<VehicleAlertConfigurationSetting> getVehicleAlertConfigurationSettingList(int vehicleAlertConfigurationId, String alertTypeId) {
		List<VehicleAlertConfigurationSetting> settingsList = null;

		Context context = getActivity();

		if (context != null) {

			Map<String, String> settingsTable = getVehicleAlertConfigurationSettingsTable(vehicleAlertConfigurationId, alertTypeId, context);

			if (settingsTable != null) {

				if (settingsTable.size() > 0) {
					settingsList = new ArrayList<VehicleAlertConfigurationSetting>();
	
					for (Map.Entry<String, String> item : settingsTable.entrySet()) {
						settingsList.add(new VehicleAlertConfigurationSetting(item.getKey(), item.getValue()));
					}
				}
			}
		}

		return settingsList;
	}

	/**
	 * Reads all settings rows for one configuration into a map, or returns null when there are
	 * none. The finally block closes the cursor even if reading throws.
	 */
	private Map<String, String> getVehicleAlertConfigurationSettingsTable(int vehicleAlertConfigurationId, String alertTypeId, Context context) {
		Map<String, String> vehicleAlertConfigurationSettingsTable = null;
		Cursor vehicleAlertConfigurationSettingscursor = null;

		try {

			vehicleAlertConfigurationSettingscursor = context.getContentResolver().query(
					DelphiObuContent.VehicleAlertConfigurationSettingContent.CONTENT_URI,
					DelphiObuContent.VehicleAlertConfigurationSettingContent.CONTENT_PROJECTION,
					"alertTypeId = ? AND vehicleAlertConfigurationId = ?",
					new String[] {alertTypeId, Integer.toString(vehicleAlertConfigurationId)}, 
					null);

			if (vehicleAlertConfigurationSettingscursor != null && vehicleAlertConfigurationSettingscursor.moveToFirst()) {
				vehicleAlertConfigurationSettingsTable = DelphiObuContent.VehicleAlertConfigurationSettingContent.getVehicleAlertConfigurationSettings(vehicleAlertConfigurationSettingscursor);
			}

		} finally {

			if (vehicleAlertConfigurationSettingscursor != null) {
				vehicleAlertConfigurationSettingscursor.close();
			}
		}

		return vehicleAlertConfigurationSettingsTable;
	}

	/**
	 * Works like the settings list, except each notification is built with the map value first and
	 * the key second. It returns null when there are no notifications.
	 */
	private List<VehicleAlertConfigurationNotification> getVehicleAlertNotificationList(int vehicleAlertConfigurationId, String alertTypeId) {
		List<VehicleAlertConfigurationNotification> notificationList = null;

		Context context = getActivity();

		if (context != null) {

			Map<String, String> notificationTable = getVehicleAlertConfigurationNotificationsTable(vehicleAlertConfigurationId, alertTypeId, context);

			if (notificationTable != null && notificationTable.size() > 0) {
				notificationList = new ArrayList<VehicleAlertConfigurationNotification>();

				for (Map.Entry<String, String> item : notificationTable.entrySet()) {
					notificationList.add(new VehicleAlertConfigurationNotification(item.getValue(), item.getKey()));
				}
			}
		}

		return notificationList;
	}

	/**
	 * Returns null when the configuration has no notification rows.
	 */
	private Map<String, String> getVehicleAlertConfigurationNotificationsTable(int vehicleAlertConfigurationId, String alertTypeId, Context context) {
		Map<String, String> vehicleAlertConfigurationNotificationsTable = null;
		Cursor vehicleAlertConfigurationNotificationsCursor = context.getContentResolver().query(
				DelphiObuContent.VehicleAlertConfigurationNotificationContent.CONTENT_URI,
				DelphiObuContent.VehicleAlertConfigurationNotificationContent.CONTENT_PROJECTION,
				"alertTypeId = ? AND vehicleAlertConfigurationId = ?", 
				new String[] {alertTypeId, Integer.toString(vehicleAlertConfigurationId)},
				null);
		if (vehicleAlertConfigurationNotificationsCursor != null && vehicleAlertConfigurationNotificationsCursor.moveToFirst()) {
			vehicleAlertConfigurationNotificationsTable = DelphiObuContent.VehicleAlertConfigurationNotificationContent.getVehicleAlertNotifications(vehicleAlertConfigurationNotificationsCursor);
		}
		if (vehicleAlertConfigurationNotificationsCursor != null) {
			vehicleAlertConfigurationNotificationsCursor.close();
		}
		return vehicleAlertConfigurationNotificationsTable;
	}

	/**
	 * Callers read this map by alert type id to get the enabled flag. It is null when the vehicle
	 * has no configuration rows, and the loader then shows no alerts.
	 */
	private Map<String, Boolean> getVehicleAlertConfigurationEnabledStateMap(Context context) {
		Map<String, Boolean> vehicleAlertConfigurationTable = null;
		Cursor vehicleAlertConfigurationCursor = context.getContentResolver().query(
				DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI,
				DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_PROJECTION,
				"vehicleId = ?", 
				new String[] {vehicleId},
				null);
		if (vehicleAlertConfigurationCursor != null && vehicleAlertConfigurationCursor.moveToFirst()) {
			vehicleAlertConfigurationTable = DelphiObuContent.VehicleAlertConfigurationContent.getVehicleAlertConfigurationEnabledStateMap(vehicleAlertConfigurationCursor);
		}
		if (vehicleAlertConfigurationCursor != null) {
			vehicleAlertConfigurationCursor.close();
		}
		return vehicleAlertConfigurationTable;
	}

	/**
	 * Runs the same query as the enabled-state map but parses the rows into in-progress flags
	 * instead. It is null when there are no rows.
	 */
	private Map<String, Boolean> getAlertConfigurationInProgressStates(Context context) {
		Map<String, Boolean> vehicleAlertConfigurationInProgressTable = null;
		Cursor vehicleAlertConfigurationcursor = context.getContentResolver().query(
				DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI, 
				DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_PROJECTION,
				"vehicleId = ?", 
				new String[] {vehicleId},
				null);
		if (vehicleAlertConfigurationcursor != null && vehicleAlertConfigurationcursor.moveToFirst()) {
			vehicleAlertConfigurationInProgressTable = DelphiObuContent.VehicleAlertConfigurationContent.getVehicleAlertConfigurationInProgressList(vehicleAlertConfigurationcursor);
		}
		if (vehicleAlertConfigurationcursor != null) {
			vehicleAlertConfigurationcursor.close();
		}
		return vehicleAlertConfigurationInProgressTable;
	}

	/**
	 * Returns the tableId column of the vehicle's configuration row for the alert type, or 0 when
	 * there is none. The finally block also closes the cursor on the early return.
	 */
	private int getVehicleAlertConfigurationTableId(String alertTypeId) {
		
		Cursor vehicleAlertConfigCursor = getActivity().getContentResolver().query(
				DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI, 
				DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_PROJECTION, 
				"alertTypeId = ? AND vehicleId = ?",
				new String[] {alertTypeId, vehicleId},
				null);

		if (vehicleAlertConfigCursor != null) {
			try {
				if (vehicleAlertConfigCursor.moveToFirst()) {
					return vehicleAlertConfigCursor.getInt(vehicleAlertConfigCursor.getColumnIndex("tableId"));
				}
			} finally {
				if (vehicleAlertConfigCursor != null) {
					vehicleAlertConfigCursor.close();
				}
			}
		}
		return 0;
	}

	private void addUpdateAlertRequestId(int requestId, String alertType) {
		requestIds_updateAlertRequests.add(new UpdateAlertEnabledRequest(requestId, alertType));
	}

	/**
	 * Re-enables the switch of every recorded request with this id by sending "alertType,status",
	 * then drops those entries. Because of the removal, a late duplicate result for the same id
	 * finds nothing.
	 */
	private void updateAlertUpdateRequestWithStatus(int requestId, String resultStatus) {
		// Find request from collection to update the UI with the alert type and result status
		Iterator<UpdateAlertEnabledRequest> i = requestIds_updateAlertRequests.iterator();

		while (i.hasNext()) {
			UpdateAlertEnabledRequest request = i.next();
			if (request.updateAlertEnabledStateRequestId == requestId) {
				pushDataToWebView("enableSwitchCtrl", "\"" + request.alertType + "," + resultStatus + "\"");
				// remove request from list
				i.remove();
			}
		}		
	}    

	/**
	 * Returns true when a blocking fetch or any recorded toggle is still running. It also removes
	 * toggle entries that are no longer running, so after each call the list holds only live
	 * requests.
	 */
	private boolean isAnyRequestInProgress() {
		boolean isAnyRequestInProgress = isAnyBlockingRequstInProgress();

		// loop through all update alert config requests and remove all old requests for easier processing of incoming responses.
		Iterator<UpdateAlertEnabledRequest> i = requestIds_updateAlertRequests.iterator();
		while (i.hasNext()) {
			UpdateAlertEnabledRequest updateAlertEnabledRequest = i.next();

			if (requestHelper.isRequestInProgress(updateAlertEnabledRequest.updateAlertEnabledStateRequestId)) {
				isAnyRequestInProgress = true;
			} else {
				// remove request from list since it is no longer in progress
				i.remove();
			}
		}

		return isAnyRequestInProgress;
	}

	/**
	 * Only these fetches drive the non-cancellable dialog; toggles use the action bar spinner
	 * instead.
	 */
	private boolean isAnyBlockingRequstInProgress() {
		return requestHelper.isRequestInProgress(requestId_getAlertsSettings)
				|| requestHelper.isRequestInProgress(requestId_getRecurringReportConfig)
				|| requestHelper.isRequestInProgress(requestId_getThirdPartygReportOptIn);
	}

	/**
	 * Shows or hides the same please-wait dialog. Callers pass in the result of the in-progress
	 * checks.
	 */
	private void showProgressDialog(final boolean show) {
		showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, 
				R.string.obu__dialog_settings_vehicleSettings_alertsAndNotifications_retrieveVehicleAlerts);
	}

	/**
	 * Both overloads use the tag "alertDialog" and differ only in whether the message is a string
	 * resource or literal text.
	 */
	private void showOkMessageDialog(int messageResId) {
		super.showDialog(AlertDialogFragment.builder(getActivity())
				.title(R.string.obu__page_settings_vehicleSettings_alertsAndReportsButton)
				.message(messageResId)
				.positive(R.string.obu__common_ok, null)
				.cancellable(true, null)
				.build(),
				"alertDialog");
	}

	private void showOkMessageDialog(String message) {
		super.showDialog(AlertDialogFragment.builder(getActivity())
				.title(R.string.obu__page_settings_vehicleSettings_alertsAndReportsButton)
				.message(message)
				.positive(R.string.obu__common_ok, null)
				.cancellable(true, null)
				.build(),
				"alertDialog");
	}
}
