/*
 * Shows keyfob command buttons, enables each one only while the commands monitor reports a
 * supported command for it, and sends a chosen command after a confirmation dialog. The command
 * goes over Bluetooth when the target device is connected, an authorization record has been loaded
 * and the configuration allows Bluetooth; otherwise it goes over TCP. Two cursor loaders supply
 * state. One watches the keyfob command table to show or hide a progress dialog. The other reads
 * the paired-device row for obuId and this phone's Bluetooth name to build the authorization
 * record. While resumed, a broadcast receiver starts or destroys that second loader as Bluetooth
 * turns on or off, and the two request ids survive recreation so callbacks for other requests are
 * ignored.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.data.bluetooth.ObuUtil;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeylessRideKeyfobCommandMonitor;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceRecord;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.Base64Util;

import roboguice.util.Ln;

/**
 * Displays available keyfob actions and allows user to start keyfob commands. Automatically enables / disables remote actions based on retrieved command info.
 */
public class KeyfobFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, KeyfobCommandsMonitor.KeyfobCommandsMonitorListener {

    /**
     * Log tag used by the request result callbacks.
     */
    private static final String TAG = KeyfobFragment.class.getSimpleName();

    /**
     * Loader ids; onCreateLoader throws for any other id, and onLoadFinished and onLoaderReset
     * dispatch on these two.
     */
    private static final int OBJECTLOADER_KEYFOBCOMMAND = 0;
    private static final int OBJECTLOADER_PAIREDDEVICE = 1;

    /**
     * Fragment tags for the confirmation and error dialogs, kept apart so one dialog is not looked
     * up as the other.
     */
    private static final String DIALOG_ID_CONFIRM_COMMAND = "DIALOG_ID_CONFIRM_COMMAND";
    private static final String DIALOG_ERROR_MESSAGE = "DIALOG_ERROR_MESSAGE";

    /**
     * Bundle keys under which onSaveInstanceState stores the two request ids and onCreate reads
     * them back.
     */
    private static final String BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID = "BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID";
    private static final String BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID = "BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID";

            /**
     * Button widgets.
     */
    private ImageButton btnUnlock;
    /**
     * Button fields are assigned in onViewCreated; updateKeyfobButtonState reads them without null
     * checks.
     */
    private ImageButton btnLock;
    private ImageButton btnPanic;
    private ImageButton btnTrunk;
    private ImageButton btnEngineStart;
    private ImageButton btnEngineStop;
    /**
     * showSetupButton null-checks this field, so it can be called before the view exists without
     * failing.
     */
    private ImageButton btnSetup;
    private ImageView logo;

    /**
     * Vehicle used for commands.
     */
    private String userId;
    /**
     * Read from the fragment arguments in onCreate; an empty obuId keeps monitoring from starting,
     * keeps the paired-device loader from being built and keeps the setup button disabled.
     */
    private String vehicleId;
    private String obuId;
    /**
     * Built in onCreate with this fragment as listener; its supported commands drive both button
     * enabling and the command sent on confirm.
     */
    private KeyfobCommandsMonitor commandsMonitor;

    /**
     * Used for sending commands.
     */
    private AuthorizationDeviceRecord authorizationDetail;
    /**
     * Sends commands over either transport and reports request state; its finished listener is
     * added in onResume and removed in onPause.
     */
    @Inject
    private DelphiRequestHelper requestHelper;
    /**
     * Clears the keyfob command table on create and after a finished command result has been
     * handled.
     */
    @Inject
    private KeyfobCommandDbWriter dbWriter;
    /**
     * Its Bluetooth flag is one of the three conditions that select the Bluetooth transport.
     */
    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;

    /**
     * Id of the last request sent per transport; each send updates only one of them, and both are
     * compared in ignoreRequest and isAnyRequestInProgress. They hold 0 on a fresh start and -1
     * when restored from a bundle that lacks the key.
     */
    private int keyfobCommandRequestId_network;
    private int keyfobCommandRequestId_bluetooth;

    /**
     * Listens for bluetooth state changes.
     */
    private BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Only adapter state broadcasts matter, because the filter registered in onResume
            // contains just this action.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields -1, which takes the else branch below and destroys the
                // loader.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                // Only the fully-on state starts the loader; transitional states such as turning
                // on or turning off also destroy it, and onLoaderReset then clears the
                // authorization record.
                if (state == BluetoothAdapter.STATE_ON) {
                    // KeyfobFragment.this is needed because plain this here is the receiver;
                    // initLoader reuses an existing loader with this id instead of creating a
                    // second one.
                    getLoaderManager().initLoader(OBJECTLOADER_PAIREDDEVICE, null, KeyfobFragment.this);
                } else {
                    getLoaderManager().destroyLoader(OBJECTLOADER_PAIREDDEVICE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores request ids so results of commands sent before recreation are still recognised
        // rather than ignored.
        if (savedInstanceState != null) {
            keyfobCommandRequestId_network = savedInstanceState.getInt(BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID, -1);
            keyfobCommandRequestId_bluetooth = savedInstanceState.getInt(BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID, -1);
        }

        Bundle bundle = getArguments();

        if (bundle != null) {
            userId = bundle.getString("userId");
            vehicleId = bundle.getString("vehicleId");
            obuId = bundle.getString("obuId");
        }

        /**
         * Reset keyfob command DB.
         */
        dbWriter.clear();

        // initialize command monitor to get latest list of supported commands
        commandsMonitor = new KeylessRideKeyfobCommandMonitor(getActivity().getApplicationContext(), getLoaderManager(), this);

        // Monitoring starts only when an OBU id was passed in the arguments.
        if (!TextUtils.isEmpty(obuId) && commandsMonitor != null) {
            commandsMonitor.startMonitoring(userId, vehicleId, obuId);
        }

        // load current command information from the DB
        getLoaderManager().initLoader(OBJECTLOADER_KEYFOBCOMMAND, null, KeyfobFragment.this);

        // When Bluetooth is off here, the paired-device loader is started later by the receiver
        // once a STATE_ON broadcast arrives while resumed.
        if (ObuUtil.isBluetoothEnabled()) {
            /**
             * Gets DB information for the current paired device.
             */
            getLoaderManager().initLoader(OBJECTLOADER_PAIREDDEVICE, null, this);
        }
    }

    /**
     * Enables setup only when asked and an OBU id is known; for example show = true with an empty
     * obuId leaves the button disabled.
     */
    public void showSetupButton(boolean show) {
        if (null != btnSetup) {
            btnSetup.setEnabled(show && !TextUtils.isEmpty(obuId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.keyfob_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnUnlock = (ImageButton) view.findViewById(R.id.obu__keyfob_unlock);
        btnLock = (ImageButton) view.findViewById(R.id.obu__keyfob_lock);
        btnPanic = (ImageButton) view.findViewById(R.id.obu__keyfob_panic);
        btnTrunk = (ImageButton) view.findViewById(R.id.obu__keyfob_trunk);
        btnEngineStart = (ImageButton) view.findViewById(R.id.obu__keyfob_start_engine);
        btnEngineStop = (ImageButton) view.findViewById(R.id.obu__keyfob_stop_engine);
        btnSetup = (ImageButton) view.findViewById(R.id.obu__keyfob_setup);
        logo = (ImageView) view.findViewById(R.id.keyfob_logo);

        // All seven buttons share onClick, which dispatches by id for setup and by tag for the
        // command buttons.
        btnPanic.setOnClickListener(this);
        btnTrunk.setOnClickListener(this);
        btnEngineStart.setOnClickListener(this);
        btnEngineStop.setOnClickListener(this);
        btnLock.setOnClickListener(this);
        btnUnlock.setOnClickListener(this);
        btnSetup.setOnClickListener(this);

        // Each tag pairs a dialog title with a generalized command; onClick reads it back, and
        // setup gets no tag because it is handled by id.
        btnUnlock.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandUnlock, KeylessRideCommand.KeylessRideGeneralizedCommand.UNLOCK));
        btnLock.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandLock, KeylessRideCommand.KeylessRideGeneralizedCommand.LOCK));
        btnPanic.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandPanic, KeylessRideCommand.KeylessRideGeneralizedCommand.PANIC));
        btnTrunk.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandTrunk, KeylessRideCommand.KeylessRideGeneralizedCommand.TRUNK));
        btnEngineStart.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandStartEngine, KeylessRideCommand.KeylessRideGeneralizedCommand.REM_START));
        btnEngineStop.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandStopEngine, KeylessRideCommand.KeylessRideGeneralizedCommand.REM_START_STOP));

        // Sets the initial enabled state from whatever commands the monitor holds when the view is
        // created.
        updateKeyfobButtonState();
    }

    @Override public void onClick(View v) {
        // Setup asks the hosting activity, cast to KeyfobActivity, to start monitoring; the cast
        // throws in any other host activity.
        if (v.getId() == R.id.obu__keyfob_setup) {
            ((KeyfobActivity) getActivity()).startMonitoring();
        } else {
            // Button tags set in onViewCreated carry the command; a view without a tag does
            // nothing.
            final KeyfobButtonConfiguration config = (KeyfobButtonConfiguration) v.getTag();

            if (null != config) {

                // find our actual command to send
                final KeylessRideCommand command = commandsMonitor.getSupportedCommand(config.command);

                // display confirmation dialog to proceed
                showDialog(
                        AlertDialogFragment.builder(getActivity())
                                .title(config.titleResId)
                                .message(R.string.obu__dialog_keyfob_actionConfirm)
                                .negative(android.R.string.cancel, null)
                                .positive(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int btnId) {
                                        // Registers the request manager right before sending so
                                        // the finished callback for this request reaches the
                                        // fragment.
                                        requestHelper.addOnRequestFinishedListener(getRequestManager());
                                        // TCP is chosen if any condition fails: no connected
                                        // target device, no authorization record, or Bluetooth
                                        // disabled by configuration. For example, a connected and
                                        // authorized device still goes over TCP when configuration
                                        // disallows Bluetooth.
                                        if (!isTargetDeviceConnected() || (null == authorizationDetail) || !delphiConfigurationManager.isUseBluetoothSupported()) {
                                            keyfobCommandRequestId_network = requestHelper.sendKeyfobCommandOverTcp(userId, vehicleId, obuId, command);
                                        } else {
                                            keyfobCommandRequestId_bluetooth = requestHelper.sendKeyfobCommandOverBluetooth(userId, vehicleId, obuId, command, authorizationDetail);

                                        }
                                    }
                                })
                                .build()
                        , DIALOG_ID_CONFIRM_COMMAND);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so result callbacks are only delivered while
        // resumed.
        requestHelper.addOnRequestFinishedListener(getRequestManager());

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The receiver exists only between onResume and onPause, so Bluetooth changes while paused
        // are not seen by this fragment.
        getActivity().registerReceiver(bluetoothBroadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(bluetoothBroadcastReceiver);
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can match results arriving after recreation.
        outState.putInt(BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID, keyfobCommandRequestId_network);
        outState.putInt(BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID, keyfobCommandRequestId_bluetooth);
    }

    private boolean isTargetDeviceConnected() {
        final FragmentActivity activity = getActivity();

        // Returns false with no attached activity, which makes the send path choose TCP.
        return (null != activity) && ((KeyfobActivity) activity).isTargetDeviceConnected();
    }

    /**
     * Builds the loader for the given id; the paired-device case returns null when obuId or this
     * phone's Bluetooth name is empty.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        /**
         * Creates and returns new Loader.
         */
        CursorLoader loader = null;
        Context context = getActivity().getApplicationContext();

        if (null != context) {
            switch (id) {
                case OBJECTLOADER_KEYFOBCOMMAND:
                    loader = new CursorLoader(context);
                    loader.setUri(DelphiObuContent.KeyfobCommandContent.CONTENT_URI);
                    loader.setProjection(DelphiObuContent.KeyfobCommandContent.CONTENT_PROJECTION);
                    break;
                case OBJECTLOADER_PAIREDDEVICE:
                    if (!TextUtils.isEmpty(obuId)) {
                        final String deviceName = ObuUtil.getDeviceBluetoothName();

                        if (!TextUtils.isEmpty(deviceName)) {
                            final Uri uri = DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_URI;
                            final String[] projection = DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_PROJECTION;
                            // Placeholders are bound from selectionArgs, so obuId and the device
                            // name are passed as values rather than joined into the SQL text.
                            final String selection = "obuID = ? AND friendlyName = ?";
                            final String[] selectionArgs = { obuId, deviceName };
                            loader = new CursorLoader(context);
                            loader.setUri(uri);
                            loader.setProjection(projection);
                            loader.setSelection(selection);
                            loader.setSelectionArgs(selectionArgs);
                        }
                    }
                    break;
                default:
                    // Any id other than the two constants is rejected.
                    throw new IllegalStateException("Unsupported cursor loader id " + id);
            }
        }


        return loader;
    }

    @Override public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        /**
         * Populates UI with Loader data.
         */
        final int loaderId = objectLoader.getId();

        switch (loaderId) {
            case OBJECTLOADER_KEYFOBCOMMAND:
                // Only the first row of the command table is examined.
                if ((null != cursor) && cursor.moveToFirst()) {

                    DelphiObuContent.KeyfobCommandContent.createKeylessRideCommand(cursor);
                    // Both 0 means no command pending; non-zero status means a result is awaited
                    // and progress is shown; status 0 with non-zero resultCode, e.g. status 0 and
                    // resultCode 5, hides progress and clears the table.
                    final int status = cursor.getInt(cursor.getColumnIndex("_status"));
                    final int resultCode = cursor.getInt(cursor.getColumnIndex("_resultCode"));
                    if ((resultCode == 0) && (status == 0)) {
                        // nothing to do
                    } else if (status != 0) {
                        // waiting for a command result
                        showProgressDialog(true);
                    } else {
                        // result to notify to user
                        showProgressDialog(false);
                        dbWriter.clear();
                    }
                }


                break;
            case OBJECTLOADER_PAIREDDEVICE:
                // Reset first so that every failed check below leaves no record, which sends later
                // commands over TCP.
                authorizationDetail = null;

                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        Ln.d("handleLoaderBluetoothPairedDeviceCursorUpdate(): device not paired with any obu devices");
                    } else {
                        final int isAuthorizedIdx = cursor.getColumnIndex("authorized");
                        final int deviceStartingCountIdx = cursor.getColumnIndex("startingCount");
                        final int deviceCipherIdx = cursor.getColumnIndex("cipher");
                        final int deviceBtAddressIdx = cursor.getColumnIndex("bluetoothDeviceAddressBase64");
                        final int obuIdIdx = cursor.getColumnIndex("obuID");
                        // Any null column means no authorization record is built.
                        if (cursor.isNull(isAuthorizedIdx)
                                || cursor.isNull(deviceStartingCountIdx)
                                || cursor.isNull(deviceCipherIdx)
                                || cursor.isNull(deviceBtAddressIdx)
                                || cursor.isNull(obuIdIdx)) {
                            Ln.d("handleLoaderBluetoothPairedDeviceCursorUpdate: device is not authorized");
                        } else {
                            // Only a stored value of exactly 1 counts as authorized.
                            final boolean authorized = cursor.getInt(isAuthorizedIdx) == 1;

                            if (!authorized) {
                                Ln.d("mobile device not authorized");
                            } else {
                                // This local shadows the field; the row was already selected by
                                // the field's value.
                                final String obuId = cursor.getString(obuIdIdx);
                                // The cipher is stored Base64-encoded and is decoded to bytes
                                // before wrapping.
                                final Cipher deviceCipher = new Cipher(Base64Util.decode(cursor.getString(deviceCipherIdx)));
                                final Count deviceStartingCount = new Count(cursor.getInt(deviceStartingCountIdx));
                                final String deviceBtAddressBase64 = cursor.getString(deviceBtAddressIdx);

                                authorizationDetail = new AuthorizationDeviceRecord(deviceCipher, deviceStartingCount, obuId, deviceBtAddressBase64);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Clears the record when the paired-device loader is destroyed, e.g. after Bluetooth turns
     * off, so stale authorization is not used for a Bluetooth send.
     */
    @Override public void onLoaderReset(Loader<Cursor> objectLoader) {
        final int loaderId = objectLoader.getId();

        switch (loaderId) {
            case OBJECTLOADER_PAIREDDEVICE:
                authorizationDetail = null;
                break;
        }
    }

    /**
     * Enables the buttons whose commands are supported by the command monitor.
     */
    private void updateKeyfobButtonState() {
        // Each button is enabled exactly when the monitor returns a supported command for its
        // generalized command.
        btnPanic.setEnabled(isCommandAvailable(KeylessRideCommand.KeylessRideGeneralizedCommand.PANIC));
        btnEngineStart.setEnabled(isCommandAvailable(KeylessRideCommand.KeylessRideGeneralizedCommand.REM_START));
        btnEngineStop.setEnabled(isCommandAvailable(KeylessRideCommand.KeylessRideGeneralizedCommand.REM_START_STOP));
        btnTrunk.setEnabled(isCommandAvailable(KeylessRideCommand.KeylessRideGeneralizedCommand.TRUNK));
        btnUnlock.setEnabled(isCommandAvailable(KeylessRideCommand.KeylessRideGeneralizedCommand.UNLOCK));
        btnLock.setEnabled(isCommandAvailable(KeylessRideCommand.KeylessRideGeneralizedCommand.LOCK));
    }

    /**
     * False when the monitor is absent or has no supported command for cmd.
     */
    private boolean isCommandAvailable(KeylessRideCommand.KeylessRideGeneralizedCommand cmd) {
        return (commandsMonitor != null) && (commandsMonitor.getSupportedCommand(cmd) != null);
    }

    /**
     * Listener for command update notification from the command monitor.
     */
    @Override
    public void onCommandsUpdated() {
        // update command availability in fragment
        updateKeyfobButtonState();
    }

    /**
     * Shows a toast for this fragment's own requests, then keeps progress visible only if a
     * request on either transport is still running.
     */
    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        final String methodName = "onRequestSuccessful";
        Log.d(TAG, String.format("%s: requestId %d, resultCode %d", methodName, requestId, resultCode));

        if (ignoreRequest(requestId)) {
            return;
        }

        // Network text is the default; it is replaced only when the id matches the Bluetooth
        // request id.
        int messageResId = R.string.obu__dialog_keyfob_commandSentNetwork;

        if (requestId == keyfobCommandRequestId_bluetooth) {
            messageResId = R.string.obu__dialog_keyfob_commandSentBluetooth;
            Log.d(TAG, "Command sent over bluetooth, going to show a toast");
        }

        Toast.makeText(getActivity().getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Toast displayed");

        showProgressDialog(isAnyRequestInProgress());
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // Results for requests this fragment did not send are dropped.
        if (ignoreRequest(requestId)) {
            return;
        }

        // A status message from the payload is preferred; when it is empty, -3 maps to the timeout
        // text, -1 to the sending-failed text, and any other code falls through to the generic
        // fallback below.
        String statusMessage = RequestHelperUtil.getStatusMsg(payload);

        if (TextUtils.isEmpty(statusMessage)) {
            if (resultCode == -3) {
                statusMessage = getString(R.string.obu__dialog_keyfob_commandTimeout);
            }

            if (resultCode == -1) {
                statusMessage = getString(R.string.obu__dialog_keyfob_failedSendingCommand);
            }
        }

        // Guarantees a non-empty message; e.g. resultCode -2 with no payload message shows the
        // sending-failed text.
        if (TextUtils.isEmpty(statusMessage)) {
            statusMessage = getString(R.string.obu__dialog_keyfob_failedSendingCommand);
        }

        showAlertDialog(null, statusMessage);

        showProgressDialog(isAnyRequestInProgress());
    }

    /**
     * True only when requestId matches neither saved transport id.
     */
    private boolean ignoreRequest(int requestId) {
        return (requestId != keyfobCommandRequestId_network) &&
                (requestId != keyfobCommandRequestId_bluetooth);
    }

    /**
     * ORs both transports so one finished request does not hide progress for the other.
     */
    private boolean isAnyRequestInProgress() {
        boolean inProgress = false;

        inProgress |= requestHelper.isRequestInProgress(keyfobCommandRequestId_network);
        inProgress |= requestHelper.isRequestInProgress(keyfobCommandRequestId_bluetooth);

        return inProgress;
    }

    /**
     * Non-cancellable, so the user cannot dismiss it while a command is pending.
     */
    private void showProgressDialog(boolean visible) {
        super.showNonCancellableProgressDialog(visible, R.string.obu__common_pleaseWait, R.string.obu__dialog_keyfob_sendingCommandProgressMsg);
    }

    /**
     * Shows a message with a single OK button under the error tag, separate from the confirmation
     * dialog tag.
     */
    private void showAlertDialog(String title, String msg) {
        AlertDialogFragment.Builder DialogFragmentBuilder = AlertDialogFragment.builder(getActivity())
                .title(title)
                .message(msg)
                .neutral(android.R.string.ok, null);

        super.showDialog(DialogFragmentBuilder.build(), DIALOG_ERROR_MESSAGE);
    }

    /**
     * Button configuration model.
     */
    private class KeyfobButtonConfiguration {
        /**
         * Dialog title resource and the generalized command looked up in the monitor when the
         * button is pressed.
         */
        int titleResId;
        KeylessRideCommand.KeylessRideGeneralizedCommand command;

        private KeyfobButtonConfiguration(int titleResId, KeylessRideCommand.KeylessRideGeneralizedCommand command) {
            this.titleResId = titleResId;
            this.command = command;
        }
    }
}
