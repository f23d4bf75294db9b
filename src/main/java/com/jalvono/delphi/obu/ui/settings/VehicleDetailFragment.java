/*
 * Shows one vehicle's details in a web view rendered from a Velocity template. onCreate reads the
 * user and vehicle ids. It starts a vehicle info refresh unless a saved request ID exists, then
 * restarts a cursor loader on the vehicle's local row. When the loader delivers, a second query
 * finds the connected unit's esn. The template object map is filled, the template is regenerated
 * and the page reloads. Request callbacks only close the progress dialog and, on failure, show an
 * error dialog. The page's JavaScript bridge opens the alert, bluetooth, nickname and description
 * screens.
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
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonVehicleDetailSettingParam;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class VehicleDetailFragment extends AbstractVelocityWebviewFragment<VehicleDetailFragment> implements
        LoaderManager.LoaderCallbacks<Cursor> {

    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;

    // Loader ID's
    private static final int LOADER_VEHICLE_INFO = 1;

    /**
     * Stands for "no request yet". When onCreate sees it, a new refresh starts.
     */
    private static final int NO_REQUEST_ID = -1;

    // Activity Arguments
    private int vehicleId;
    /**
     * Parsed from the authenticated user id; the loader selection and the refresh request both
     * need it.
     */
    private int userId;

    // Velocity
    private Map<String, Object> velocityObjectMap;

    // Fields
    private VehicleInfo vehicleInfo;
    /**
     * Filled from the OBU table for the vehicle's connected id, or set to the not-connected text.
     * If the lookup finds no row it keeps its previous value, which is null at first.
     */
    private String esn;

    /**
     * ID of the vehicle info refresh. It is saved across recreation so that a rotation does not
     * start a second refresh.
     */
    private int vehicleInfoRequestId;

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    @Override
    public String getLogTag() {
        return VehicleDetailFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get activity arguments
        Bundle bundle = this.getArguments();
        // Both ids must parse as integers, since parseInt throws NumberFormatException otherwise,
        // and a value of 0 is rejected. Without arguments both stay 0.
        if (bundle != null) {
            userId = Integer.parseInt(((VehicleDetailActivity) getActivity()).getAuthenticatedUserId());
            if (userId == 0) {
                throw new IllegalStateException("Please provide a valid userId");
            }

            vehicleId = Integer.parseInt(bundle.getString("VEHICLE_ID"));
            if (vehicleId == 0) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
        }

        // On recreation the saved request id is restored. If no request id exists, a vehicle
        // refresh starts and the dialog shows.
        vehicleInfoRequestId = savedInstanceState != null
                ? savedInstanceState.getInt("vehicleInfoRequestId", NO_REQUEST_ID) : NO_REQUEST_ID;
        if (vehicleInfoRequestId == NO_REQUEST_ID) {
            // The refresh runs in the background while the loader reads the current local row. The
            // dialog stays up until the request reports back.
            vehicleInfoRequestId = requestHelper.getVehicleInfo(vehicleId, userId);
            showProgressDialog(true);
        }

        if (getActivity() instanceof DelphiMenuActivity) {
            ((DelphiMenuActivity) getActivity()).updateActivityTitleWithSelectedVehicleId(
                    Integer.toString(vehicleId),false);
        }

        // Generate template texts for web views
        velocityObjectMap = new HashMap<String, Object>();

        // Loads the vehicle row now; new loader results re-render the page through onLoadFinished.
        getLoaderManager().restartLoader(LOADER_VEHICLE_INFO, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keeps the in-flight request ID so that the recreated fragment reattaches to it instead
        // of starting another.
        bundle.putInt("vehicleInfoRequestId", vehicleInfoRequestId);
    }

    public void onResume() {
        super.onResume();

        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Restores the dialog to match the request state, hiding it if the refresh finished while
        // the fragment was paused.
        boolean active = requestHelper.isRequestInProgress(vehicleInfoRequestId);
        showProgressDialog(active);
    }

    public void onPause() {
        super.onPause();

        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        if (requestId == vehicleInfoRequestId) {
            // Unregisters as soon as its own request ends, so no more callbacks arrive until the
            // next onResume registers again.
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
            showProgressDialog(false);
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        if (requestId == vehicleInfoRequestId) {
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
            showProgressDialog(false);

            // A result code of -2 closes the dialog without an error dialog. Any other failure
            // code shows the status message.
            if (resultCode != -2) {
                showRequestFailedStatusMsg(RequestHelperUtil.getStatusMsg(payload));
            }
        }
    }

    @Override
    public BaseJSInterface<VehicleDetailFragment> getJSInterface() {
        return new VehicleDetailJSInterface(this);
    }

    @Override
    protected String getTemplateFilename() {
        return "vehicle_setting_details_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = this.getActivity();
        if (context == null) {
            return null;
        }

        CursorLoader cursorLoader = new CursorLoader(context);

        switch (id) {
            case LOADER_VEHICLE_INFO:
                cursorLoader.setUri(DelphiObuContent.VehicleContent.CONTENT_URI);
                cursorLoader.setProjection(DelphiObuContent.VehicleContent.CONTENT_PROJECTION);
                // Both ids are bound as arguments, so only this user's row for this vehicle is
                // read.
                cursorLoader.setSelection("vehicleId = ? AND userId = ?");
                cursorLoader.setSelectionArgs(new String[] { Integer.toString(vehicleId),
                        Integer.toString(userId) });
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_VEHICLE_INFO) {
            ((DelphiMenuActivity) getActivity()).updateActivityTitleWithSelectedVehicleId(
                    Integer.toString(vehicleId), false);
            // If the cursor is empty, vehicleInfo keeps the value from an earlier load, or null.
            if ((data != null) && (data.moveToFirst())) {
                vehicleInfo = DelphiObuContent.VehicleContent.getVehicleInfo(loader.getContext(), data);
            }

            // A vehicle with a connected OBU id gets its esn from a direct content resolver query,
            // run here on the main thread. The cursor is closed in finally even if reading fails.
            if (!TextUtils.isEmpty(vehicleInfo != null ? vehicleInfo.getConnectedObuId() : null)) {
                Uri uri = DelphiObuContent.ObuContent.CONTENT_URI;
                String[] projection = DelphiObuContent.ObuContent.CONTENT_PROJECTION;
                String selection = "obuId = ?";
                String[] selArgs = new String[] { vehicleInfo.getConnectedObuId() };

                Cursor esn_cursor = this.getActivity().getContentResolver()
                        .query(uri, projection, selection, selArgs, null);

                if (esn_cursor != null) {
                    try {
                        if (esn_cursor.moveToFirst()) {
                            esn = esn_cursor.getString(esn_cursor.getColumnIndex("esn"));
                        }
                    } finally {
                        esn_cursor.close();
                    }
                }
            } else {
                esn = this.getString(R.string.obu__common_notConnected);
            }

            // The map is filled and the page re-rendered only when vehicle info exists.
            // reports_enabled is true when either third-party or user-derived reports are
            // supported.
            if ((vehicleInfo != null) && (velocityObjectMap != null)) {
                velocityObjectMap.put("vehicleId", vehicleInfo.getVehicleId());
                velocityObjectMap.put("vin", vehicleInfo.getVin());
                velocityObjectMap.put("vehicleName", vehicleInfo.getName());
                velocityObjectMap.put("make", vehicleInfo.getMake());
                velocityObjectMap.put("model", vehicleInfo.getModel());
                velocityObjectMap.put("year", vehicleInfo.getYear());
                velocityObjectMap.put("current_nickname", vehicleInfo.getNickname());
                velocityObjectMap.put("current_description", vehicleInfo.getDescription());
                velocityObjectMap.put("editable_vin", vehicleInfo.isVinEditable());
                velocityObjectMap.put("editable_mmy", vehicleInfo.isMMYEditable());
                velocityObjectMap.put("esn", esn);
                velocityObjectMap.put("bluetooth_permission", delphiConfigurationManager.isUseBluetoothSupported());
                velocityObjectMap.put("enable_nickname_description", delphiConfigurationManager.isVehicleNickameDescriptionSupported());
                velocityObjectMap.put("reports_enabled", delphiConfigurationManager.isThirdPartyReportsSupported()
                        || delphiConfigurationManager.isUserDerivedReportsSupported());

                // Regenerates the template from the updated map, then reloads the page so the new
                // values show.
                generateVelocityTemplate();
                reloadWebViewContent();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    private void showProgressDialog(boolean active) {
        showNonCancellableProgressDialog(active, R.string.obu__common_pleaseWait,
                R.string.obu__page_settings_vehicleSettings_details_vehicleRefreshInProgressMsg);
    }

    private void showRequestFailedStatusMsg(String message) {
        // Falls back to the generic unknown-error text when the payload carries no status message.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.obu__dialog_common_unknownErrorOccurred);
        }

        showDialog(AlertDialogFragment
                .builder(getActivity())
                .title(R.string.obu__page_settings_vehicleSettings_details_refreshFailedErrorTitle)
                .message(message).positive(R.string.obu__common_ok, null).cancellable(true, null).build(),
                "ERROR_DIALOG");
    }

    private class VehicleDetailJSInterface extends BaseJSInterface<VehicleDetailFragment> {

        public VehicleDetailJSInterface(VehicleDetailFragment tabsFragment) {
            super(tabsFragment);
        }

        /**
         * Opens identification editing with the numeric vehicle id converted to a string.
         */
        @JavascriptInterface
        public void editIdentification() {
            VehicleIdentificationSettingActivity.startActivity(VehicleDetailFragment.this.getActivity(),
                    String.valueOf(vehicleId));
        }

        @JavascriptInterface
        public void loadPage(String data) {
            // Parses the page's JSON into a setting name and vehicle id, matched
            // case-insensitively. Bluetooth opens only when configuration supports it, and unknown
            // names do nothing.
            JsonVehicleDetailSettingParam jp = new Gson().fromJson(data,
                    JsonVehicleDetailSettingParam.class);
            String setting = jp.getSetting();

            if (setting.equalsIgnoreCase("alertsAndNotifications")) {
                // The alerts screen takes the vehicle id sent by the page, not the vehicleId
                // field.
                AlertsSettingsActivity.startActivity(VehicleDetailFragment.this.getActivity(), jp.getVehicleId(),
                        null, null);
            } else if (setting.equalsIgnoreCase("bluetoothSettings")
                    && delphiConfigurationManager.isUseBluetoothSupported()) {

                BluetoothSettingsActivity.startActivity(VehicleDetailFragment.this.getActivity(), vehicleId);

            } else if (setting.equalsIgnoreCase("nickname")) {
                // The nickname screen and the description screen share one activity and differ
                // only by mode, 111 here and 222 below. Both get the last loaded vehicleInfo.
                VehicleDetailSettingsActivity.startActivity(VehicleDetailFragment.this.getActivity(), vehicleInfo,
                        111);
            } else if (setting.equalsIgnoreCase("description")) {
                VehicleDetailSettingsActivity.startActivity(VehicleDetailFragment.this.getActivity(), vehicleInfo,
                        222);
            }
        }
    }
}
