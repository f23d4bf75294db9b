/*
 * Runs the keyfob screen for one vehicle. When addFragment gets a vehicle bundle, the activity
 * swaps in a KeyfobFragment and looks up the OBU's device type in the content provider. When that
 * query finishes, it starts the pairing monitor and a paired-devices request. The monitor's
 * callbacks ask the user to confirm, then open KeyfobConfigActivity with a configuration or
 * pairing URL under request code 1; when that activity returns, monitoring restarts in onResume.
 * Ids of three background requests are kept across recreation so the progress dialog and failure
 * dialogs can be matched to them. Bluetooth service status changes open or close the injected OBU
 * profile.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.bluetooth.BluetoothObuProfile;
import com.jalvono.delphi.obu.data.db.AsyncQuery;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriter;
import com.jalvono.delphi.obu.data.preference.configuration.KeylessRideConfigurationMangerImpl;
import com.jalvono.delphi.obu.data.rest.ErrorCode;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeylessRidePairingMonitor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.PairingMonitor;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideConfiguration;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePairing;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.BluetoothServiceManager;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class KeyfobActivity extends DelphiMenuLoaderActivity implements AsyncQuery.AsyncQueryListener, BluetoothServiceManager.OnBluetoothServiceChangedListener {
    /**
     * Static, so every instance of this activity shares the value; it is also written to and
     * restored from the instance state bundle. Request results are matched against it.
     */
    public static int keylessRidePairsRequestId;
    public static int keyfobSupportedCommandsRequestId;
    /**
     * Id of the paired-devices request sent by startMonitoring; it is zero until one is sent or
     * restored.
     */
    private int getPairedDevicesRequestId;
    /**
     * Copied from the bundle passed to addFragment. deviceType is not in that bundle:
     * onQueryComplete fills it from the content provider.
     */
    private String userId, vehicleId, vehicleVin, deviceType;
    private String obuId;
    /**
     * Set by onActivityResult and consumed in onResume, so monitoring restarts only after the
     * request and Bluetooth listeners are registered again.
     */
    private boolean restartMonitoringOnResume;

    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private KeylessRideConfigurationMangerImpl keylessRideConfigurationMangerImpl;

    @Inject
    private KeyfobSupportedCommandsDbWriter keyfobSupportedCommandsDbWriter;

    @Inject
    private BluetoothServiceManager bluetoothServiceManager;

    private PairingMonitor pairingMonitor;
    /**
     * Callbacks from the pairing monitor. All of them except configurationPairingProcessDone and
     * showProgressDialog re-enable the fragment's setup button before showing a dialog.
     */
    private PairingMonitor.OnPairingChangedListener keylessRidePairingMonitorListener = new PairingMonitor.OnPairingChangedListener() {
        // Asks the user to confirm configuration of the given slot. On yes, builds the
        // configuration URL from the base URL, ids, tenant and slot, and opens it in
        // KeyfobConfigActivity.
        @Override
        public void startConfigurationProcess(final int slot) {
            setSetupButtonStatus(true);
            showDialog(buildAlertDialog(getString(R.string.obu__dialog_keyfob_registrationTitle), AppNameUtil.replaceTenantServiceTitleToken(getBaseContext(), R.string.obu__dialog_keyfob_configurationPrompt),
                    R.string.obu__common_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), KeyfobConfigActivity.class);
                            try {
                                // With no OBU id, nothing is launched and no message is shown.
                                if (!TextUtils.isEmpty(obuId)) {
                                    intent.putExtra("url",
                                            new KeylessRideConfiguration(keylessRideConfigurationMangerImpl.getKeylessRideBaseUrl(), obuId, userId, vehicleId, userConfigurationManager.getTenant(), String.valueOf(slot))
                                                    .setDeviceType(deviceType).setVin(vehicleVin).getUrl());
                                    // Request code 1 is the value onActivityResult checks to
                                    // schedule the monitoring restart.
                                    startActivityForResult(intent, 1);
                                }
                            } catch (KeylessRideConfiguration.UrlUnavailableException e) {
                                Ln.d(e);
                                showToast(R.string.obu__dialog_common_errorOccurred, Toast.LENGTH_SHORT);
                            }
                        }
                    }, R.string.obu__common_cancel, null), "AlertDialog");
        }

        // Asks the user to confirm pairing with the monitor's token and opens the pairing URL on
        // yes. The shorter buildAlertDialog overload adds a Cancel button with no listener.
        @Override
        public void startPairingProcess(final String token) {
            setSetupButtonStatus(true);
            showDialog(buildAlertDialog(getString(R.string.obu__dialog_keyfob_pairingTitle), AppNameUtil.replaceTenantServiceTitleToken(getBaseContext(), R.string.obu__dialog_keyfob_pairingPrompt), R.string.obu__common_yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), KeyfobConfigActivity.class);
                            try {
                                intent.putExtra("url",
                                        new KeylessRidePairing(keylessRideConfigurationMangerImpl.getKeylessRideBaseUrl(), token).getUrl());
                                startActivityForResult(intent, 1);
                            } catch (KeylessRideConfiguration.UrlUnavailableException e) {
                                Ln.d(e);
                                showToast(R.string.obu__dialog_common_errorOccurred, Toast.LENGTH_SHORT);
                            }
                        }
                    }), "AlertDialog");
        }

        // Shown when every OBU slot is taken. This overload also adds a Cancel button beside OK,
        // and both buttons only close the dialog.
        @Override
        public void noObuSlotsAvailableForConfigurationPairingProcess() {
            setSetupButtonStatus(true);
            showDialog(buildAlertDialog(R.string.obu__common_maxVehiclesConfigured, R.string.obu__dialog_keyfob_maxVehiclesConfigured, R.string.obu__common_ok, null),
                    "AlertDialog");
        }

        // After configuration or pairing finishes, fetches the commands this vehicle's OBU
        // supports.
        @Override
        public void configurationPairingProcessDone() {
            downloadKeyfobCommands();
        }

        // Delegates to the activity's synchronized method, which shows or hides the shared
        // non-cancellable progress dialog.
        @Override
        public synchronized void showProgressDialog(boolean show) {
            showTheProgressDialog(show);
        }
    };

    @Inject
    private BluetoothObuProfile obu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is put on the launching intent before super.onCreate runs, so it is already
        // there while the base class is being created.
        getIntent().putExtra("useNavigationDrawer", true);
        super.onCreate(savedInstanceState);
        Ln.d("onCreate");
        // After recreation, restores the request ids and vehicle context; the two static ids are
        // overwritten with the saved values.
        if (savedInstanceState != null) {
            keylessRidePairsRequestId = savedInstanceState.getInt("KEY_KEYLESS_RIDE_PAIRS_REQUEST_ID");
            keyfobSupportedCommandsRequestId = savedInstanceState.getInt("KEY_KEYFOB_SUPPORTED_COMMAND_REQUEST_ID");
            getPairedDevicesRequestId = savedInstanceState.getInt("KEY_GET_PAIRED_DEVICES_REQUEST_ID");

            this.obuId = savedInstanceState.getString("obuId");
            this.userId = savedInstanceState.getString("userId");
            this.vehicleId = savedInstanceState.getString("vehicleId");
            this.vehicleVin = savedInstanceState.getString("vehicleVin");
            this.deviceType = savedInstanceState.getString("device_type");
        }

        setNavigationList(true);
        // A new monitor is created for each activity instance, tied to this activity's loader
        // manager and to a Handler on the thread that runs onCreate.
        pairingMonitor = new KeylessRidePairingMonitor(this, getSupportLoaderManager(), keylessRidePairingMonitorListener, new Handler());
    }

    /**
     * Stops the old monitor's loaders first, so switching vehicles does not keep watching the
     * previous one. Then it puts a new KeyfobFragment in place with the same bundle and copies the
     * vehicle fields. A null bundle keeps the previous fields. Monitoring restarts only once the
     * device-type query completes.
     */
    @Override
    public void addFragment(Bundle bundle) {
        stopMonitoring();
        // commitAllowingStateLoss lets the replace go ahead even after instance state was saved;
        // the transaction may be lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), KeyfobFragment.class.getName(), bundle)).commitAllowingStateLoss();
        if (bundle != null) {
            userId = bundle.getString("userId");
            vehicleId = bundle.getString("vehicleId");
            obuId = bundle.getString("obuId");
            vehicleVin = bundle.getString("vehicleVin");
        }
        // Runs asynchronously; the flow continues in onQueryComplete.
        queryDeviceType(obuId);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Keyfob Screen";
    }

    @Override
    protected void onResume() {
        super.onResume();
        bluetoothServiceManager.addListener(this);
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Works out the dialog state again from the three request ids, so a request still running
        // after recreation keeps the dialog up, and a finished one clears it.
        showTheProgressDialog(requestHelper.isRequestInProgress(keyfobSupportedCommandsRequestId) || requestHelper.isRequestInProgress(keylessRidePairsRequestId)
                || requestHelper.isRequestInProgress(getPairedDevicesRequestId));

        // The flag is cleared before startMonitoring, so the restart happens once per returning
        // result.
        if (restartMonitoringOnResume) {
            restartMonitoringOnResume = false;
            startMonitoring();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
        bluetoothServiceManager.removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close() is a no-op unless the profile is bound.
        obu.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the configuration launch and the pairing launch use code 1. The result code is not
        // checked, so a cancelled page also triggers the restart.
        if (requestCode == 1) {
            restartMonitoringOnResume = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The static ids are saved like instance fields so onCreate can put them back.
        bundle.putInt("KEY_KEYLESS_RIDE_PAIRS_REQUEST_ID", KeyfobActivity.keylessRidePairsRequestId);
        bundle.putInt("KEY_KEYFOB_SUPPORTED_COMMAND_REQUEST_ID", KeyfobActivity.keyfobSupportedCommandsRequestId);
        bundle.putInt("KEY_GET_PAIRED_DEVICES_REQUEST_ID", getPairedDevicesRequestId);
        bundle.putString("userId", userId);
        bundle.putString("vehicleId",vehicleId);
        bundle.putString("obuId", obuId);
        bundle.putString("vehicleVin", vehicleVin);
        bundle.putString("device_type", deviceType);
    }

    /**
     * Requests user info. When that request succeeds, onRequestSuccessful passes it to
     * processKeylessRidePairings. The listener is registered again here, after sending, as well as
     * in onResume.
     */
    public void downloadKeylessRidePairs() {
        keylessRidePairsRequestId = requestHelper.getUserInfo(userId);
        requestHelper.addOnRequestFinishedListener(this.getRequestManager());
    }

    /**
     * Called when the monitor reports configuration or pairing done. Failures reach
     * onRequestFailed under this id.
     */
    public void downloadKeyfobCommands() {
        keyfobSupportedCommandsRequestId = requestHelper.getKeyfobSupportedCommands(userId, String.valueOf(vehicleId), obuId);
        requestHelper.addOnRequestFinishedListener(this.getRequestManager());
    }

    /**
     * Returns the first device the OBU profile reports as connected, or null if the profile is
     * missing, the list is null or the list is empty.
     */
    public BluetoothDevice getTargetDevice() {
        if (obu != null) {
            List<BluetoothDevice> connectedDevices = obu.getConnectedDevices();
            if (connectedDevices != null && connectedDevices.size() > 0) {
                return connectedDevices.get(0);
            }
        }
        return null;
    }

    public boolean isTargetDeviceConnected() {
        // Queries the profile twice through getTargetDevice. The result is true only when a device
        // exists, the profile service is connected and that device's state is STATE_CONNECTED.
        return getTargetDevice() != null && obu != null && obu.isServiceConnected() && obu.getConnectionState(getTargetDevice()) == BluetoothProfile.STATE_CONNECTED;
    }

    private void stopMonitoring() {
        pairingMonitor.destroyCursorLoaders();
    }

    /**
     * With no OBU id, this only shows a warning dialog. Otherwise it shows the progress dialog,
     * clears stale cached commands if online, starts the monitor and requests paired devices.
     * onRequestSuccessful or onRequestFailed later takes the progress dialog down.
     */
    public void startMonitoring() {
        if (obuId == null) {
            showOkMessageDialog(R.string.obu__common_warning, AppNameUtil.replaceTenantServiceTitleToken(KeyfobActivity.this, R.string.obu__dialog_keyfob_noObuConnectedMsg));
        } else {
            showTheProgressDialog(true);

            // Cached commands are cleared only while online, so an offline session keeps the ones
            // it has.
            if (isOnline()){
                deleteStaleKeyfobSupportedCommands();
            }

            pairingMonitor.startMonitoring(userId, vehicleId, obuId);

            // Sends an empty device list for this user and OBU; the returned id replaces any
            // earlier one.
            getPairedDevicesRequestId = requestHelper.getPairedDevices(new PairedDevices(userId, obuId, new ArrayList<>()));
        }
    }

    private void showOkMessageDialog(int titleStringId, String message) {
        super.showDialog(AlertDialogFragment.builder(getApplicationContext()).title(titleStringId).message(message).positive(R.string.obu__common_ok, null).build(),
                "AlertDialog");
    }

    /**
     * Adds the shared Cancel button with no listener to the resource-id form.
     */
    private AlertDialogFragment buildAlertDialog(int titleResId, int messageResId, int okBtnTxtResId, DialogInterface.OnClickListener okClickListener) {
        return buildAlertDialog(titleResId, messageResId, okBtnTxtResId, okClickListener, R.string.obu__common_cancel, null);
    }

    /**
     * Same default Cancel button, for titles and messages that are already text.
     */
    private AlertDialogFragment buildAlertDialog(String title, String message, int okBtnTxtResId, DialogInterface.OnClickListener okClickListener) {
        return buildAlertDialog(title, message, okBtnTxtResId, okClickListener, R.string.obu__common_cancel, null);
    }

    /**
     * Resolves the title and message resources to text before building.
     */
    private AlertDialogFragment buildAlertDialog(int titleResId, int messageResId, int okBtnTxtResId, DialogInterface.OnClickListener okClickListener, int cancelBtnTextResId,
            DialogInterface.OnClickListener cancelClickListener) {
        return buildAlertDialog(getString(titleResId), getString(messageResId), okBtnTxtResId, okClickListener, cancelBtnTextResId, cancelClickListener);
    }

    /**
     * The two String parameters are already resolved title and message text. A button is added
     * only when its text id is greater than 0, so passing 0 leaves it out. A positive button also
     * makes the dialog cancellable.
     */
    private AlertDialogFragment buildAlertDialog(String titleResId, String messageResId, int okBtnTxtResId, DialogInterface.OnClickListener okClickListener, int cancelBtnTextResId,
            DialogInterface.OnClickListener cancelClickListener) {

        AlertDialogFragment.Builder builder = AlertDialogFragment.builder(getApplicationContext()).title(titleResId).message(messageResId);

        if (okBtnTxtResId > 0) {
            builder.positive(okBtnTxtResId, okClickListener).cancellable(true, null);
        }

        if (cancelBtnTextResId > 0) {
            builder.negative(cancelBtnTextResId, cancelClickListener);
        }

        return builder.build();
    }

    public synchronized void showTheProgressDialog(boolean show) {
        // The user cannot dismiss it; it stays until code calls this method with false.
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_keyfob_retrievingAction);
    }

    public void setSetupButtonStatus(boolean enabled) {
        // Does nothing when no fragment is in the content container yet.
        KeyfobFragment fragment = (KeyfobFragment) getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
        if (fragment != null) {
            fragment.showSetupButton(enabled);
        }
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // Hides the dialog only once none of the three tracked requests is still in progress.
        showTheProgressDialog(requestHelper.isRequestInProgress(keyfobSupportedCommandsRequestId) || requestHelper.isRequestInProgress(keylessRidePairsRequestId)
                || requestHelper.isRequestInProgress(getPairedDevicesRequestId));

        // Only the user-info request leads to further work: the monitor re-reads the pairings it
        // returned.
        if (requestId == keylessRidePairsRequestId) {
            pairingMonitor.processKeylessRidePairings();
        }

    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // Failures of requests this screen did not send are ignored.
        if (requestId == keyfobSupportedCommandsRequestId || requestId == keylessRidePairsRequestId || requestId == getPairedDevicesRequestId) {
            showTheProgressDialog(false);

            final int errorCode = payload.getInt("com.jalvono.android.extras.code");

            ServerError serverError = RequestHelperUtil.getServerError(payload);
            // a 500 response carrying E_00004 is not shown to the user
            if (errorCode == 500 && serverError != null && serverError.getErrorCodes().contains(ErrorCode.E_00004)) {
                // Ends silently; the progress dialog has already been hidden above.
                return;
            }

            String message = RequestHelperUtil.getStatusMsg(payload);
            // Falls back to a generic sync error when the payload has no status message.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.obu__dialog_keyfob_syncError);
            }
            showOkMessageDialog(R.string.obu__common_warning, message);
        }
    }

    @Override
    public void onBluetoothServiceChanged(BluetoothServiceManager.BluetoothServiceStatus status) {
        // Any status other than RUNNING counts as stopped and closes the profile.
        boolean isRunning = (status == BluetoothServiceManager.BluetoothServiceStatus.RUNNING);
        connectBluetoothObuProfile(isRunning);
    }

    private void connectBluetoothObuProfile(boolean connected) {
        // The else-if test is always true when reached, so the two branches cover every case.
        if (connected) {
            obu.initialize();
        } else if (!connected) {
            obu.close();
        }
    }

    /**
     * Runs asynchronously with token 0 and no cookie; the result arrives in onQueryComplete on
     * this activity.
     */
    private void queryDeviceType(String obuId) {
        final AsyncQuery queryHandler = new AsyncQuery(getContentResolver());
        queryHandler.setListener(this);

        Uri mUri = DelphiObuContent.ObuContent.CONTENT_URI;
        String[] PROJECTION = new String[] { "deviceType" };
        String selection = "obuId = ?";
        String[] selectionArgs = new String[] { obuId };

        queryHandler.startQuery(0, null, mUri, PROJECTION, selection, selectionArgs, null);
    }

    /**
     * Reads deviceType from the first row. It returns null when the cursor is null or empty and
     * closes any non-null cursor, even if reading throws.
     */
    private String getDeviceType(Cursor cursor) {
        String deviceType = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
                }
            } finally {
                cursor.close();
            }
        }
        return deviceType;
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Monitoring starts even when no row matched and deviceType is null.
        this.deviceType = getDeviceType(cursor);
        startMonitoring();
    }

    /**
     * Runs a synchronous query on the calling thread for the pair row of this user, vehicle and
     * OBU. It deletes the OBU's cached supported commands when there is no row or the first row's
     * configurationStatus is not CONFIGURED. For example, a row with a null status causes a
     * delete, and a row holding "CONFIGURED" keeps the commands.
     */
    private void deleteStaleKeyfobSupportedCommands() {
        final Uri URI = DelphiObuContent.KeylessRidePairContent.CONTENT_URI;
        final String[] PROJECTION = DelphiObuContent.KeylessRidePairContent.CONTENT_PROJECTION;
        final String selection = "userId=? AND vehicleId=? AND obuId=?";
        final String[] selectionArgs = { this.userId, this.vehicleId, this.obuId };

        final Cursor cursor = this.getContentResolver().query(URI, PROJECTION, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                boolean isKeyfobCommandsStale = false;

                if (cursor.moveToFirst()) {
                    final String configStatus = cursor.getString(cursor.getColumnIndex("configurationStatus"));

                    if (!KeylessRidePair.KeylessConfigurationStatus.CONFIGURED.name().equals(configStatus)) {
                        isKeyfobCommandsStale = true;
                    }
                }

                // A false moveToFirst means the cursor has no rows, which also counts as stale.
                if (!cursor.moveToFirst() || isKeyfobCommandsStale) {
                    this.keyfobSupportedCommandsDbWriter.deleteAll(this.obuId);
                }
            } finally {
                cursor.close();
            }
        }
    }
}
