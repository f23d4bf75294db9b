/*
 * Shows one paired Bluetooth device of a vehicle in a Velocity-rendered WebView and sends
 * authorize, unauthorize or unpair requests for it. onCreate checks the arguments and starts
 * loader 1, which queries the paired-device table by device id. onLoadFinished keeps the
 * ExtendedPairedDevice, fills the template map and re-renders the page. Page buttons go through
 * the JS interface, which sets bluetoothDeviceId and bluetoothSelectedAction and then calls
 * changeBTDeviceAuthorizationStatus or unpairDevice. Those methods record a request id and show a
 * progress dialog; the request callbacks react only to the recorded ids, and their listener is
 * added in onResume and removed in onPause.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDeviceFormatted;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.Ln;

public class BluetoothAuthorizationActionFragment
        extends AbstractVelocityWebviewFragment<BluetoothAuthorizationActionFragment>
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = BluetoothAuthorizationActionFragment.class.getSimpleName();
    @Inject
    private DelphiRequestHelper requestHelper;

    private static final String KEY_REQUEST_ID_AUTHORIZATION = "REQUEST_ID_AUTHORIZATION";
    private static final String KEY_REQUEST_ID_UNPAIRING = "REQUEST_ID_UNPAIRING";
    /**
     * Values for dialogStatus, which only selects the progress dialog's message.
     */
    private static final int BT_AUTH = 0;
    private static final int BT_UNAUTH = 1;
    private static final int BT_UNPAIR = 2;

    /**
     * Static, so every instance of this class shares the ids; they are also written to and read
     * back from the saved instance state.
     */
    public static int requestId_Authorization;
    public static int requestId_Unpairing;

    private Map<String, Object> velocityObjectMap;
    public String bluetoothDeviceId;
    public String bluetoothSelectedAction;
    private int selectedVehicleId;

    /**
     * -1 means no action was started yet, so showProgressDialog keeps its default authorization
     * message.
     */
    private int dialogStatus = -1;
    private ExtendedPairedDevice extendedPairedDevice;

    @Override
    public String getLogTag() {
        return BluetoothAuthorizationActionFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the checks are skipped; a vehicle id of 0 or an empty device id throws
        // instead of showing an empty page.
        Bundle args = getArguments();
        if (args != null) {
            selectedVehicleId = args.getInt("vehicleId");
            if (selectedVehicleId == 0) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            bluetoothDeviceId = args.getString("bluetoothDeviceId");
            if (TextUtils.isEmpty(bluetoothDeviceId)) {
                throw new IllegalStateException("Please provide a valid bluetoothDeviceId");
            }
        }

        if (savedInstanceState != null) {
            // Ids missing from the saved state come back as -1.
            requestId_Authorization = savedInstanceState.getInt(KEY_REQUEST_ID_AUTHORIZATION, -1);
            requestId_Unpairing = savedInstanceState.getInt(KEY_REQUEST_ID_UNPAIRING, -1);
        }
        if (getActivity() instanceof DelphiMenuActivity) {
            ((DelphiMenuActivity) getActivity()).updateActivityTitleWithSelectedVehicleId(selectedVehicleId, false);
        }
        // Loader id 1 is the id onCreateLoader and onLoadFinished test for.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(this.getRequestManager());
        // The dialog is hidden on resume only when neither recorded request is still running, so
        // it stays up across a recreation while a request is in flight.
        if (!requestHelper.isRequestInProgress(requestId_Authorization) &&
                !requestHelper.isRequestInProgress(requestId_Unpairing)) {
            showProgressDialog(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_REQUEST_ID_AUTHORIZATION, requestId_Authorization);
        outState.putInt(KEY_REQUEST_ID_UNPAIRING, requestId_Unpairing);
    }

    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(this.getRequestManager());
    }

    @Override
    protected String getTemplateFilename() {
        return "bluetooth_settings_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    /**
     * Check to see if OBU paired device is same as the devices friendly name
     *
     * @return true if the phone's friendly name matches the one stored by the OBU
     */
    private boolean isCurrentDeviceAuthorizedDevice() {
        boolean deviceNamesMatch = false;
        //Get Bluetooth adapter
        BluetoothAdapter btMgr = BluetoothAdapter.getDefaultAdapter();

        // Without a Bluetooth adapter the method returns false, which hides the action button
        // unless the unauthorize case applies.
        if (btMgr == null) {
            Ln.d("Bluetooth is not supported on this device.");
        } else {
            String friendlyNameFromPhone;
            // The phone name is cut to 15 characters before comparing it to the OBU's name
            if (btMgr.getName().length() > 15) {
                //get bluetooth friendly name
                friendlyNameFromPhone = btMgr.getName().substring(0, 15);
            } else {
                //get bluetooth friendly name
                friendlyNameFromPhone = btMgr.getName();
            }

            String friendlyNameFromOBU = extendedPairedDevice.getFriendlyName();
            Log.d(TAG, String.format("isCurrentDeviceAuthorizedDevice: friendlyNameFromPhone %s, friendlyNameFromOBU %s ", friendlyNameFromPhone, friendlyNameFromOBU));
            // Exact, case-sensitive match after the cut, e.g. a 17-character phone name
            // "ABCDEFGHIJKLMNOPQ" is compared as "ABCDEFGHIJKLMNO".
            deviceNamesMatch = friendlyNameFromOBU.equals(friendlyNameFromPhone);
        }

        return deviceNamesMatch;
    }

    @Override
    public BaseJSInterface<BluetoothAuthorizationActionFragment> getJSInterface() {
        return new BluetoothAuthorizationActionJSInterface(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = this.getContext();
        // A detached fragment has no context, so no loader is created.
        if (context == null) {
            return null;
        }
        CursorLoader loader = new CursorLoader(context);
        if (id == 1) {
            loader.setProjection(DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_PROJECTION);
            loader.setUri(DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_URI);
            loader.setSelection("deviceID = ? ");
            loader.setSelectionArgs(new String[]{bluetoothDeviceId});
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 1) {
            // Only the first matching row is used; an empty or null cursor leaves the previous
            // page and map as they were.
            if (cursor != null && cursor.moveToFirst()) {
                extendedPairedDevice = DelphiObuContent.BluetoothPairedDeviceContent.getExtendedPairedDevice(cursor);
                Log.d(TAG, String.format("onLoadFinished: extendedPairedDevice: %s", extendedPairedDevice.toString()));
                PairedDeviceFormatted pairedDeviceFormatted = DelphiObuContent.BluetoothPairedDeviceContent.getPairedDeviceDetailsFormatted(getActivity().getApplicationContext(), cursor);
                Log.d(TAG, String.format("onLoadFinished: pairedDeviceFormatted: %s", pairedDeviceFormatted.toString()));
                // A fresh map is built on each load, so values from an earlier load never linger.
                velocityObjectMap = new HashMap<String, Object>();
                // Stored as the int 1 or 0 for the template to test.
                velocityObjectMap.put("showActionButton", shouldShowActionButton(pairedDeviceFormatted));
                // The same stylesheet named by getStylesheetFilename is handed to the template as
                // csspath.
                velocityObjectMap.put("csspath", getStylesheetResourcePath("settings.css"));
                velocityObjectMap.put("deviceName", pairedDeviceFormatted.getName());
                velocityObjectMap.put("authStatus", pairedDeviceFormatted.getAuthValue());
                velocityObjectMap.put("authActionText", pairedDeviceFormatted.getAvailableAction());
                velocityObjectMap.put("deviceId", pairedDeviceFormatted.getId());

                Log.d(TAG, String.format("onLoadFinished: velocityObjectMap: %s", velocityObjectMap.toString()));
                // The template must be regenerated from the new map before the WebView reloads, or
                // the page would show the old content.
                super.generateVelocityTemplate();
                super.reloadWebViewContent();
            }
        }

    }

    /**
     * Decide whether the action button should be shown for the device
     *
     * @param device the formatted paired device
     * @return 1 to show the button, 0 to hide it
     */
    private int shouldShowActionButton(PairedDeviceFormatted device) {

        // Compares the displayed available action against the localized "unauthorize" text, so
        // both strings come from the same resources.
        String unAuthorizedText = getContext().getString(R.string.obu__page_settings_vehicleSettings_bluetoothSettings_bluetoothConnectivity_unauthorize);
        Log.d(TAG, String.format("shouldShowActionButton: PariedDeviceFormatted %s", device.toString()));
        // show if the available action is "unauthorize", or if this phone is the authorized device
        return (device.getAvailableAction().equals(unAuthorizedText) ||
                isCurrentDeviceAuthorizedDevice())
                ? 1
                : 0;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Only an action that matches the localized "authorize" text, ignoring case, authorizes; null
     * or any other text unauthorizes.
     */
    public void changeBTDeviceAuthorizationStatus() {
        if (bluetoothSelectedAction != null &&
                bluetoothSelectedAction.equalsIgnoreCase((getContext().getString(R.string.obu__page_settings_vehicleSettings_bluetoothSettings_bluetoothConnectivity_authorize)))) {
            extendedPairedDevice.setAuthorized(true);
            dialogStatus = BT_AUTH;
        } else {
            extendedPairedDevice.setAuthorized(false);
            dialogStatus = BT_UNAUTH;
        }

        // The returned id is kept so the request callbacks can tell this request's result apart
        // from others.
        requestId_Authorization = requestHelper.authorizeDevice(extendedPairedDevice);
        showProgressDialog(true);
    }

    public void unpairDevice() {
        dialogStatus = BT_UNPAIR;
        requestId_Unpairing = requestHelper.unpairDevice(extendedPairedDevice);
        showProgressDialog(true);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        // Results for other request ids are ignored. A successful unpair finishes the hosting
        // activity, while a successful authorization change only hides the dialog.
        if ((requestId == requestId_Authorization) || (requestId == requestId_Unpairing)) {
            showProgressDialog(false);
            if (requestId == requestId_Unpairing) {
                getActivity().finish();
            }
        }

    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        if ((requestId == requestId_Authorization) || (requestId == requestId_Unpairing)) {
            // An error dialog appears only when the result carries a non-empty status message, but
            // the progress dialog is hidden in either case.
            String statusMessage = RequestHelperUtil.getStatusMsg(resultData);
            if (!TextUtils.isEmpty(statusMessage)) {
                super.showDialog(AlertDialogFragment.builder(getContext())
                        .message(statusMessage)
                        .title(R.string.obu__common_error)
                        .positive(R.string.obu__common_ok, null)
                        .cancellable(true, null)
                        .build(), "ALERT_DIALOG");
            }
            showProgressDialog(false);
        }
    }

    private void showProgressDialog(boolean show) {
        int msgId = R.string.obu__page_settings_vehicleSettings_bluetoothSettings_authorizationProgressMsg;
        // Both BT_AUTH and the initial -1 keep the default authorization message; the unauthorize
        // and unpair states each swap in their own text.
        if (dialogStatus == BT_UNAUTH) {
            msgId = R.string.obu__dialog_common_bluetoothUnauthorizeAction;
        }
        if (dialogStatus == BT_UNPAIR) {
            msgId = R.string.obu__page_settings_vehicleSettings_bluetoothSettings_unpairingProgressMsg;
        }

        super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, msgId);
    }

}
