/*
 * Shows the signed-in user's vehicles as a list in a Velocity-rendered web view, and refreshes the
 * user's info from the server while the list is shown. onCreate starts the user-info request once
 * and restarts a cursor loader that queries the vehicle table for this user. onLoadFinished turns
 * each row into a Vehicle, sorts the vehicles by title and wraps each in a VehicleListItem. It
 * then puts the list and its count into the shared velocityObjectMap before regenerating the
 * template and reloading the page. The progress dialog follows the user-info request through a
 * listener that is registered in onResume and removed in onPause, and taps in the page come back
 * through the JavaScript interface to open a vehicle's detail screen.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonVehicleDetailParam;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.VehicleTitleCompareUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleManagementFragment extends AbstractVelocityWebviewFragment<VehicleManagementFragment> implements LoaderManager.LoaderCallbacks<Cursor>{

	@Inject
	private DelphiRequestHelper requestHelper;

	@Inject
	private Resources resources;

	private String userId;

	/**
	 * The value -1 means no user-info request has been issued yet; any other value is the id
	 * returned by getUserInfo, which the request callbacks compare against.
	 */
	private int requestId_userInfo = -1;

	/**
	 * Model handed to the template; it is created empty in onCreate and gets "vehicleList" and
	 * "vehicleListCount" only when the loader delivers a cursor.
	 */
	private Map<String, Object> velocityObjectMap;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a VehicleManagementActivity, or this cast throws.
		userId = ((VehicleManagementActivity) getActivity()).getAuthenticatedUserId();

		if (TextUtils.isEmpty(userId)) {
			throw new IllegalStateException("Please provide a valid userId");
		}

		// Restoring the saved id after recreation keeps a second request from being sent; onResume
		// then re-syncs the dialog from isRequestInProgress.
		if (savedInstanceState != null) {
			requestId_userInfo = savedInstanceState.getInt("REQUEST_ID_USER_INFO", -1);
		}

		if (requestId_userInfo == -1) {
			requestId_userInfo = requestHelper.getUserInfo(userId);
			showProgressDialog(true);
		}

		velocityObjectMap = new HashMap<String, Object>();

		// restartLoader runs a fresh query each time the fragment is created, instead of reusing
		// an earlier cursor.
		getLoaderManager().restartLoader(LOADER_ID.LOAD_VEHICLELIST_FROM_DB, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		bundle.putInt("REQUEST_ID_USER_INFO", requestId_userInfo);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Callbacks arrive only while the fragment is resumed, so a request that finishes while
		// paused is caught by the isRequestInProgress check on the next line.
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		showProgressDialog(requestHelper.isRequestInProgress(requestId_userInfo));
	}

	@Override
	public void onPause() {
		super.onPause();

		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public String getLogTag() {
		return VehicleManagementFragment.class.getSimpleName();
	}

	@Override
	protected String getTemplateFilename() {
		return "vehicle_settings_template.vtl";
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
	public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
		if (requestId == requestId_userInfo) {
			showProgressDialog(false);
		}
	}

	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
		if (requestId == requestId_userInfo) {
			showProgressDialog(false);

			// A failure with result code -2 only hides the dialog and shows no alert.
			if (resultCode != -2) {
				String statusMsg = RequestHelperUtil.getStatusMsg(payload);
				// Falls back to the generic error text when the payload carries no status message.
				if (TextUtils.isEmpty(statusMsg)) {
					statusMsg = getString(R.string.obu__dialog_common_unknownErrorOccurred);
				}

				showDialog(AlertDialogFragment.builder(getActivity()).title(R.string.obu__common_vehicleSettings).message(statusMsg).positive(R.string.obu__common_ok, null).cancellable(true, null)
						.build(), "ALERT_DIALOG");
			}
		}
	}

	/**
	 * Loader ids for vehicle records
	 */
	private interface LOADER_ID {
		public static final int LOAD_VEHICLELIST_FROM_DB = 1;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Context activity = getContext();
		// Returns no loader when the fragment has no context.
		if (activity == null)
			return null;
		CursorLoader cursorLoader = new CursorLoader(activity);

		// Any other id gets a CursorLoader with no URI set.
		if (id == LOADER_ID.LOAD_VEHICLELIST_FROM_DB) {
			cursorLoader.setUri(DelphiObuContent.VehicleContent.CONTENT_URI);
			cursorLoader.setProjection(DelphiObuContent.VehicleContent.CONTENT_PROJECTION);
			cursorLoader.setSelection("userId = ?");
			cursorLoader.setSelectionArgs(new String[] { userId });
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
		if (objectLoader.getId() == LOADER_ID.LOAD_VEHICLELIST_FROM_DB) {
			List<VehicleListItem> formattedData = new ArrayList<VehicleManagementFragment.VehicleListItem>();
			// A null or empty cursor yields an empty list, so the template receives a count of 0.
			for (Vehicle vehicle : getSortedVehicleList(cursor)) {
				formattedData.add(new VehicleListItem(vehicle));
			}

			velocityObjectMap.put("vehicleList", formattedData);
			velocityObjectMap.put("vehicleListCount", formattedData.size());

			// re-generate the velocity template
			super.generateVelocityTemplate();

			// now reload the web view content
			super.reloadWebViewContent();
		}
	}

	/**
	 * Sorts the loaded list in place using VehicleTitleCompareUtil, passing false as the third
	 * argument.
	 */
	private List<Vehicle> getSortedVehicleList(Cursor cursor) {
		List<Vehicle> vehicle = loadVehiclesFromCursor(cursor);
		Collections.sort(vehicle, new Comparator<Vehicle>() {

			@Override
			public int compare(Vehicle lhs, Vehicle rhs) {
				return VehicleTitleCompareUtil.compare(lhs, rhs, false);
			}
		});
		return vehicle;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> objectLoader) {

	}

	private List<Vehicle> loadVehiclesFromCursor(Cursor cursor) {
		List<Vehicle> vehicleList = new ArrayList<Vehicle>();
		Vehicle vehicle;

		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				vehicle = createVehicleFromCursor(cursor);
				vehicleList.add(vehicle);
				cursor.moveToNext();
			}
		}
		return vehicleList;
	}

	private Vehicle createVehicleFromCursor(Cursor cursor) {
		String vehicleYear = cursor.getString(cursor.getColumnIndex("year"));
		String vehicleModel = cursor.getString(cursor.getColumnIndex("model"));
		String vin = cursor.getString(cursor.getColumnIndex("vin"));
		String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
		String dealerNickName = cursor.getString(cursor.getColumnIndex("description"));
		String friendlyName = cursor.getString(cursor.getColumnIndex("friendlyName"));
		String configuredObuId = cursor.getString(cursor.getColumnIndex("configuredObuId"));
		// configuredVehicle is true whenever the configuredObuId column is not null, and the
		// "description" column supplies the dealer nickname.
		boolean configuredVehicle = !cursor.isNull(cursor.getColumnIndex("configuredObuId"));
		String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));

		return new Vehicle(vehicleModel, vehicleYear, vin, nickName, dealerNickName, friendlyName, vehicleId, configuredObuId, configuredVehicle, false, false);
	}

	@Override
	public BaseJSInterface<VehicleManagementFragment> getJSInterface() {
		return new VehicleManagementJSInterface(this);
	}

	private class VehicleManagementJSInterface extends BaseJSInterface<VehicleManagementFragment> {

		public VehicleManagementJSInterface(VehicleManagementFragment requestor) {
			super(requestor);
		}

		@JavascriptInterface
		public void viewVehicleDetailSettings(String jsonString) {
			// The page passes a JSON object, and only its id is used to open the detail activity.
			String id = new Gson().fromJson(jsonString, JsonVehicleDetailParam.class).getId();
			VehicleDetailActivity.startActivity(VehicleManagementFragment.this.getActivity(), id);
		}

	}

	/**
	 * Row model read by the template through its getters; major is the headline, minor is an
	 * optional suffix in parentheses, and sub is the second line.
	 */
	@VelocityInstanceMethodAccessible
	public class VehicleListItem implements Serializable {

		private String vehicleId;
		private String major;
		private String minor;
		private String sub;

		private VehicleListItem(Vehicle vehicle) {
			String vehicleName = VehicleInfo.buildVehicleName(vehicle.model, vehicle.year, vehicle.friendlyName);
			String nickName = vehicle.nickname;
			String dealerNickName = vehicle.description;
			String vin = vehicle.vin;
			vehicleId = vehicle.vehicleId;
			// Example: with nickname "Family car" and built name V, major is "Family car" and
			// minor becomes " (V)"; with no nickname, major is V and minor stays "".
			if (TextUtils.isEmpty(nickName)) {
				major = vehicleName;
				minor = "";
			} else {
				major = nickName;
				minor = vehicleName;
			}
			sub = getDesc(dealerNickName, vin);

			// The parentheses are added only after the branch above, so an empty minor never
			// renders as "()".
			if (!TextUtils.isEmpty(minor)) {
				minor = " (" + minor + ")";
			}
		}

		private String getDesc(String dealerNickName, String vin) {
			String desc;
			if (TextUtils.isEmpty(dealerNickName)) {
				// A VIN equal to "Unknown VIN" in any case is treated the same as a missing VIN.
				if (TextUtils.isEmpty(vin) || "Unknown VIN".equalsIgnoreCase(vin)) {
					desc = getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
				} else {
					// The VIN label is wrapped in a span element, so sub holds HTML markup rather
					// than plain text.
					desc = "<span>" + getString(R.string.obu__common_vin) + "</span> " + vin;
				}
			} else {
				desc = dealerNickName;
			}
			return desc;
		}

		public String getMajor() {
			return major;
		}

		public String getMinor() {
			return minor;
		}

		public String getSub() {
			return sub;
		}

		public String getVehicleId() {
			return vehicleId;
		}
	}

	/**
	 * The user cannot dismiss this dialog; it is hidden only by the request callbacks or onResume.
	 */
	private void showProgressDialog(boolean show) {
		showNonCancellableProgressDialog(show, R.string.obu__dialog_settings_vehicleSettings_vehicleListRefreshInProgress, R.string.obu__common_pleaseWait);
	}
}
