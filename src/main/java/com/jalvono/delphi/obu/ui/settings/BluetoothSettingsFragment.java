/*
 * Shows the paired Bluetooth devices for the selected vehicle in a web view built from a Velocity
 * template, and lets the page ask for the vehicle module to become discoverable. onCreate checks
 * the user and vehicle ids, then starts two cursor loaders: one reads the vehicle row to learn its
 * obuId, the other reads the user's paired devices. Each finished load rebuilds the template
 * object map and reloads the web view, and the vehicle load also sends a paired-devices request.
 * The two request ids are saved across recreation and matched against request callbacks, which are
 * received only between onResume and onPause, to hide the progress dialog or show an error alert.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;
import com.jalvono.delphi.obu.domain.model.settings.PairedDeviceFormatted;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment displays the Bluetooth info and maintain Bluetooth Discoverability.
 */
public class BluetoothSettingsFragment extends AbstractVelocityWebviewFragment<BluetoothSettingsFragment> implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Read from the "VEHICLE_ID" argument and used as the selection value for loader 2.
     */
    private int selectedVehicleId;
    public String userId;
    /**
     * Set from the vehicle row by loader 2; while it is still empty, onResume sends no
     * paired-devices request and enableObuDiscoveryMode shows a toast instead.
     */
    private String obuId;
    /**
     * Static, so the value is shared by every instance of this fragment; compared with callback
     * request ids to decide when to hide the progress dialog.
     */
    public static int pairedDevicesRequestId;
    public static int discoverRequestId;
    @Inject
    private DelphiRequestHelper requestHelper;
    /**
     * Created empty in onCreate so the clear() calls in onLoadFinished always have a list;
     * replaced by the formatted list when loader 1 returns rows.
     */
    private List<PairedDeviceFormatted> pairedDeviceFormatted;
    /**
     * Null until the first load finishes; handed to the template through getVelocityObjectMap.
     */
    private Map<String, Object> velocityObjectMap;

    @Override
    public String getLogTag() {
        return BluetoothSettingsFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setHasOptionsMenu(true);
        // The hosting activity must be a BluetoothSettingsActivity, otherwise this cast throws.
        userId = ((BluetoothSettingsActivity) getActivity()).getAuthenticatedUserId();
        if (userId == null) {
            throw new IllegalStateException("Please provide a valid userId");
        }
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent, so a missing id fails the check below; with
            // no arguments bundle at all the id stays 0 and no check runs.
            selectedVehicleId = arguments.getInt("VEHICLE_ID");
            if (selectedVehicleId == 0) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            if (getActivity() instanceof DelphiMenuActivity) {
                ((DelphiMenuActivity) getActivity()).updateActivityTitleWithSelectedVehicleId(selectedVehicleId, false);
            }
        }
        if (savedInstanceState != null) {
            // -1 is the fallback when the key was not saved.
            pairedDevicesRequestId = savedInstanceState.getInt("REQUEST_ID_PAIRED_DEVICES", -1);
            discoverRequestId = savedInstanceState.getInt("REQUEST_ID_DISCOVER", -1);
        }
        pairedDeviceFormatted = new ArrayList<PairedDeviceFormatted>();
        // Loader 2: OBU vehicle, loader 1: paired Bluetooth devices
        getLoaderManager().restartLoader(2, null, this);
        // restartLoader discards any earlier loader with the same id, so both queries run again
        // with the current userId and vehicle id.
        getLoaderManager().restartLoader(1, null, this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REQUEST_ID_PAIRED_DEVICES", pairedDevicesRequestId);
        outState.putInt("REQUEST_ID_DISCOVER", discoverRequestId);
    }

    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle resultData) {
        // Both matching ids lead to the same action: hide the progress dialog.
        if (requestId == pairedDevicesRequestId) {
            // Dismiss the DialogFragment
            showProgressDialog(false);
        } else if (requestId == discoverRequestId) {
            // Dismiss the DialogFragment
            showProgressDialog(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        
        //Get the latest paired device information
        if (!TextUtils.isEmpty(obuId)) {
            final PairedDevices pairedDevices = new PairedDevices(userId, obuId, new ArrayList<>());
            pairedDevicesRequestId = requestHelper.getPairedDevices(pairedDevices);
        }
        //Do we have any requests going?  Stop the "please wait" if not.
        if (!requestHelper.isRequestInProgress(pairedDevicesRequestId) && !requestHelper.isRequestInProgress(discoverRequestId)) {
            showProgressDialog(false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Context context = getContext();
        CursorLoader cursorLoader = null;
        // No loader is created while the fragment has no context.
        if (context == null) {
            return cursorLoader;
        }
        cursorLoader = new CursorLoader(context);
        switch (id) {
            case 1:
                cursorLoader.setUri(DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_URI);
                cursorLoader.setProjection(DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_PROJECTION);
                // The bound argument keeps the query to the current user's devices.
                cursorLoader.setSelection("userId = ?");
                cursorLoader.setSelectionArgs(new String[]{userId});
                break;
            case 2:
                cursorLoader.setUri(DelphiObuContent.ObuVehicleContent.CONTENT_URI);
                cursorLoader.setProjection(DelphiObuContent.ObuVehicleContent.CONTENT_PROJECTION);
                cursorLoader.setSelection("vehicleId = ?");
                cursorLoader.setSelectionArgs(new String[]{Integer.toString(selectedVehicleId)});
                break;
            default:
                // Unknown loader ids get no loader.
                cursorLoader = null;
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final int id = loader.getId();
        switch (id) {
            case 1: {
                // moveToFirst is false for an empty cursor, so an empty result clears the list
                // rather than formatting it.
                if (data != null && data.moveToFirst()) {
                    pairedDeviceFormatted = DelphiObuContent.BluetoothPairedDeviceContent.getPairedDevicesFormatted(getActivity().getApplicationContext(), data);
                } else {
                    pairedDeviceFormatted.clear();
                }
                break;
            }
            case 2: {
                if (data != null && data.moveToFirst()) {
                    final int obuColumn = data.getColumnIndex("obuId");
                    // The request below is sent only when this column holds a non-empty value.
                    obuId = data.getString(obuColumn);
                    //Get the latest paired device information
                    if (!TextUtils.isEmpty(obuId)) {
                        final PairedDevices pairedDevices = new PairedDevices(userId, obuId, new ArrayList<>());
                        pairedDevicesRequestId = requestHelper.getPairedDevices(pairedDevices);
                    }
                } else {
                    // A vehicle with no row also leaves the device list empty.
                    pairedDeviceFormatted.clear();
                }
                break;
            }
            default:
                // Unknown loaders return before the map is rebuilt and the page reloaded.
                return;
        }
        // A fresh map on every load; if the vehicle load finishes first, the page renders whatever
        // list is held at that moment and is redrawn when loader 1 delivers.
        velocityObjectMap = new HashMap<String, Object>();
        velocityObjectMap.put("userId", userId);
        velocityObjectMap.put("bluetoothDevices", pairedDeviceFormatted);
        // Example: 2 formatted devices give the paired-phones header; 0 give the no-devices text.
        velocityObjectMap.put("bluetoothDevicesHeaderText", pairedDeviceFormatted.size() > 0 ? getString(R.string.obu__page_settings_vehicleSettings_bluetoothSettings_pairedPhones) : getString(R.string.obu__error_bluetooth_nodevices));
        // The document must be generated before the reload below, or the web view would show the
        // previous content.
        super.generateVelocityTemplate();
        // Trigger the webview to (re)load the newly generated document.
        super.reloadWebViewContent();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected String getTemplateFilename() {
        return "bluetooth_connectivity_template.vtl";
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
    public BaseJSInterface<BluetoothSettingsFragment> getJSInterface() {
        return new BluetoothSettingsJSInterface(this);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        // Hides the dialog only when the finished request is one of the two tracked ones and
        // neither is still running; a finished discover request while the paired-devices request
        // is running keeps the dialog up.
        if ((requestId == discoverRequestId || requestId == pairedDevicesRequestId) && !requestHelper.isRequestInProgress(discoverRequestId) && !requestHelper.isRequestInProgress(pairedDevicesRequestId)) {
            // Dismiss the DialogFragment
            showProgressDialog(false);
        }
    }

    @Override
    public void onRequestFailed(final int requestId, final int resultCode, final Bundle resultData) {
        // The dialog follows the same both-idle rule, but the alert is shown for every failed
        // tracked request that carries a non-empty status message.
        if (requestId == discoverRequestId || requestId == pairedDevicesRequestId) {
            if (!requestHelper.isRequestInProgress(discoverRequestId) && !requestHelper.isRequestInProgress(pairedDevicesRequestId)) {
                // Dismiss the DialogFragment
                showProgressDialog(false);
            }
            final String statusMsg = RequestHelperUtil.getStatusMsg(resultData);
            if (!TextUtils.isEmpty(statusMsg)) {
                super.showDialog(AlertDialogFragment.builder(this.getContext())
                                .message(statusMsg)
                                .title(R.string.obu__common_error)
                                .positive(R.string.obu__common_ok, null)
                                .cancellable(true, null)
                                .build(),
                        "ALERT_DIALOG"
                );
            }
        }
    }

    public void enableObuDiscoveryMode() {
        // Both ids are needed to build the status object; without them no request is sent.
        if (TextUtils.isEmpty(obuId) || TextUtils.isEmpty(userId)) {
            showToast(R.string.obu__error_noModuleConnected, Toast.LENGTH_SHORT);
            return;
        }
        final BluetoothDeviceStatus bluetoothDeviceStatus = new BluetoothDeviceStatus();
        bluetoothDeviceStatus.setBluetoothStatus(true);
        bluetoothDeviceStatus.setDiscoverable(true);
        bluetoothDeviceStatus.setObuId(obuId);
        bluetoothDeviceStatus.setUserId(userId);
        // The stored id lets the success and failure callbacks recognise this request.
        discoverRequestId = requestHelper.setBluetoothStatus(bluetoothDeviceStatus);
        // Show the "please wait" dialog.
        showProgressDialog(true);
    }

    private void showProgressDialog(boolean show) {
        // Shows or hides the same non-cancellable dialog, with the tenant token in the message
        // text replaced before display.
        super.showNonCancellableProgressDialog(
                show,
                getString(R.string.obu__common_pleaseWait),
                AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__dialog_settings_vehicleSettings_bluetoothSettings_makingVehicleModuleDiscoverable));
    }

    /**
     * Read by the JavaScript interface when opening the authorization screen.
     */
    public int getSelectedVehicleId() {
        return selectedVehicleId;
    }
}
