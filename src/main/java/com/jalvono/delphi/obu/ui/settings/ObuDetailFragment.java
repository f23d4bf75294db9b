/*
 * Shows the details of one module in a web view and, for premium modules, keeps its Wi-Fi hotspot
 * configuration in step with the server. Two cursor loaders feed the Velocity map: loader 1 reads
 * the module's vehicle row, then regenerates and reloads the page; loader 2 reads the hotspot row,
 * sets the pending-changes message and restarts loader 1. Hotspot fetches go through the request
 * helper, and while the server reports INPROGRESS a Handler re-polls after
 * GET_HOTSPOT_CONFIG_RETRY_DELAY, but only while the fragment is visible. The page reaches the
 * fragment through the inner ObuDetailJSInterface, which confirms deletion or opens the hotspot
 * screens.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsParam;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;

import java.util.HashMap;
import java.util.Map;

public class ObuDetailFragment extends AbstractVelocityWebviewFragment<ObuDetailFragment> implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These are static fields, so every instance of this fragment reads and writes the same ids.
     * They are also written to and restored from the saved-state bundle.
     */
    private static int requestId_deleteVdd;
    private static int requestId_getHotspotConfig;
    /**
     * Delay in milliseconds for Handler.postDelayed: 10000 ms is 10 seconds between hotspot polls.
     */
    private static int GET_HOTSPOT_CONFIG_RETRY_DELAY = 10000;

    @Inject
    private UserConfigurationManager userConfigurationManager;
    @Inject
    private DelphiRequestHelper requestHelper;

    private String userId;
    private String obuId;
    private boolean obuIsPremium;
    /**
     * Set only when the retry runnable fires, so a TIMEOUT answer to the first fetch from onCreate
     * or onResume shows no toast; only a TIMEOUT that follows a poll does.
     */
    private boolean pollingStarted;
    /**
     * True while the last hotspot response reported INPROGRESS. It drives re-polling and the
     * pending message on the page.
     */
    private boolean changesPending;
    /**
     * True between onResume and onPause; the success callback schedules the next poll only when it
     * is set.
     */
    private boolean activityVisible;
    /**
     * Built on the thread that creates the fragment, so the poll runnable runs on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private Map<String, Object> velocityObjectMap;
    /**
     * Set by ObuDetailActivity.onActivityResult, which runs before onResume; onResume acts on it
     * and onPause clears it, so one flag causes one reload.
     */
    private boolean shouldReloadObuConfig;
    /**
     * Issues a single fetch; the next one is scheduled only by onRequestSuccessful while changes
     * are still pending.
     */
    private final Runnable getHotspotConfigRunnable = new Runnable() {

        @Override
        public void run() {
            requestId_getHotspotConfig = requestHelper.getObuHotspotConfig(userId, obuId);
            pollingStarted = true;
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored so that callbacks for requests started before recreation still match.
            requestId_deleteVdd = savedInstanceState.getInt("REQUEST_ID_DELETE_VDD", -1);
            requestId_getHotspotConfig = savedInstanceState.getInt("REQUEST_ID_GET_HOTSPOT_CONFIG", -1);
        }
        // The cast requires the host to be an ObuDetailActivity.
        userId = ((ObuDetailActivity)getActivity()).getAuthenticatedUserId();
        if (userId == null) {
            throw new IllegalStateException("Please provide a valid userId");
        }
        Bundle bundle = this.getArguments();
        // Without arguments, obuId stays null and obuIsPremium stays false, so no hotspot fetch is
        // started.
        if (bundle != null) {
            obuId = bundle.getString("obuId");
            if (obuId == null) {
                throw new IllegalStateException("Please provide a valid obuId");
            }
            obuIsPremium = bundle.getBoolean("obuIsPremium");
        }
        // For a premium module, the hotspot fetch and the hotspot loader start together, with a
        // progress dialog that is hidden when the fetch succeeds or fails.
        if (obuIsPremium) {
            String message = AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__dialog_settings_accountSettings_vehicleDiagnosticManagement_vddRefreshInProgressTitle);
            showProgressDialog(true, message);
            requestId_getHotspotConfig = requestHelper.getObuHotspotConfig(userId, obuId);
            getLoaderManager().restartLoader(2, null, this);
        }
        // The map must exist before any loader finishes, because onLoadFinished writes into it.
        velocityObjectMap = new HashMap<String, Object>();
        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REQUEST_ID_DELETE_VDD", requestId_deleteVdd);
        outState.putInt("REQUEST_ID_GET_HOTSPOT_CONFIG", requestId_getHotspotConfig);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
        // Drops any scheduled poll so none fires while paused; onResume schedules it again if
        // changes are still pending.
        handler.removeCallbacks(getHotspotConfigRunnable);
        activityVisible = false;
        shouldReloadObuConfig = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // A requested reload takes priority: it refetches at once and reruns loader 2. Otherwise
        // pending changes resume polling after the retry delay.
        if (shouldReloadObuConfig) {
            showProgressDialog(true, 0);
            requestId_getHotspotConfig = requestHelper.getObuHotspotConfig(userId, obuId);
            getLoaderManager().restartLoader(2, null, this);
        } else if (changesPending) {
            handler.postDelayed(getHotspotConfigRunnable, GET_HOTSPOT_CONFIG_RETRY_DELAY);
        }
        // Attached after the fetch is issued, but before a response can be delivered to this
        // fragment.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        activityVisible = true;
    }

    /**
     * Returns the tag used for logging purposes.
     *
     * @return the tag used for logging purposes
     */
    @Override
    public String getLogTag() {
        return ObuDetailFragment.class.getSimpleName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTemplateFilename() {
        return "vdd_settings_details_template.vtl";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    /**
     * Every subclass must return its associated javascript interface.
     */
    @Override
    public BaseJSInterface<ObuDetailFragment> getJSInterface() {
        return new ObuDetailJSInterface(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when the fragment has no context; any id other than 1 or 2 yields a loader
        // with no URI set.
        CursorLoader loader = null;

        final Context context = getContext();
        if (context != null) {
            loader = new CursorLoader(context);
            // Loader 1 selects the vehicle row by obuId, while loader 2 selects the hotspot row by
            // both userId and obuId.
            if (id == 1) {
                loader.setUri(DelphiObuContent.ObuVehicleContent.CONTENT_URI);
                loader.setProjection(DelphiObuContent.ObuVehicleContent.CONTENT_PROJECTION);
                loader.setSelection("obu.obuId = ? ");
                loader.setSelectionArgs(new String[] {obuId});
            }
            else if (id == 2) {
                loader.setUri(DelphiObuContent.HotspotConfigContent.CONTENT_URI);
                loader.setProjection(DelphiObuContent.HotspotConfigContent.CONTENT_PROJECTION);
                loader.setSelection("userId = ? AND obuId = ? ");
                loader.setSelectionArgs(new String[] {userId, obuId});
            }
        }

        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 1) {
            String esnNumber = "";
            String vehicleName = "";
            String registrationKey = "";
            String wifiHotspotMode = "";
            String wifiHotspotStatusDisplay = "";
            if (data != null) {
                // Only the first row is read; an empty or null cursor leaves every field empty.
                if (data.moveToFirst()) {
                    final ObuVehicleInfo obuVehicleInfo = DelphiObuContent.ObuVehicleContent.getObuVehicleInfo(data);

                    esnNumber = obuVehicleInfo.getEsn();
                    registrationKey = obuVehicleInfo.getRegKey();
                    // Hotspot fields are filled only for premium modules and stay empty strings
                    // otherwise.
                    if (obuVehicleInfo.isPremiumVdd()) {
                        wifiHotspotMode = obuVehicleInfo.getHotspotMode();
                        wifiHotspotStatusDisplay = getHotspotStatusDisplay(obuVehicleInfo);
                    }
                    // A non-empty nickname takes the place of the vehicle name.
                    final String ovrNickname = obuVehicleInfo.getNickname();
                    if (!TextUtils.isEmpty(ovrNickname)) {
                        vehicleName = ovrNickname;
                    } else {
                        vehicleName = obuVehicleInfo.getVehicleName();
                    }
                }
            }

            // Nulls become empty strings so the template always gets text, and an empty vehicle
            // name is shown as the not-connected message.
            if (esnNumber == null) {
                esnNumber = "";
            }
            if (TextUtils.isEmpty(vehicleName)) {
                vehicleName = getString(R.string.obu__error_deviceNotConnectedVehicle);
            }
            if (registrationKey == null) {
                registrationKey = "";
            }

            // The title joins the identifier and the ESN; for example, identifier X and ESN 123
            // give "X: 123".
            final String obuIdentifier = userConfigurationManager.getObuIdentifier();
            ((DelphiMenuActivity) getActivity()).setTitlesAndFontAfterToolbarRendered(obuIdentifier + ": " + esnNumber, null);

            velocityObjectMap.put("esnNumber", esnNumber);
            velocityObjectMap.put("registrationKey", registrationKey);
            velocityObjectMap.put("vehicleName", vehicleName);
            velocityObjectMap.put("wifiHotspotMode", wifiHotspotMode);
            velocityObjectMap.put("wifiHotspotStatusDisplay", wifiHotspotStatusDisplay);
            // Passed as the text "true" or "false" rather than as a boolean.
            velocityObjectMap.put("showWifiHotSpotSettings", String.valueOf(obuIsPremium));
            velocityObjectMap.put("commonEsn", obuIdentifier);
            // Regenerating and then reloading the web view puts the new values on screen.
            super.generateVelocityTemplate();
            super.reloadWebViewContent();
        }
        else if (loader.getId() == 2) {
            // Sets the pending message from changesPending, then restarts loader 1 so that the
            // page is regenerated with it.
            String saveConfigInProgressMsg = "";
            if (changesPending) {
                saveConfigInProgressMsg = getString(R.string.obu__page_settings_wifi_hotspot_save_config_pending_message);
            }
            velocityObjectMap.put("saveConfigInProgressMsg", saveConfigInProgressMsg);
            velocityObjectMap.put("showWifiHotSpotSettings", String.valueOf(obuIsPremium));
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public void onRequestSuccessful(int requestId, int taskId, Bundle bundle) {
        if (requestId == requestId_getHotspotConfig) {
            showProgressDialog(false, 0);
            // The flag is reset first and set again only for INPROGRESS, so any other status,
            // including a missing one, stops polling. equalsIgnoreCase on the literal tolerates a
            // null status.
            String pendingChangesStatus = bundle.getString("PENDING_CHANGES_STATUS");
            changesPending = false;
            // Example: a poll returns TIMEOUT with pollingStarted true, so a long toast is shown
            // and pollingStarted is reset until the next poll fires.
            if ("TIMEOUT".equalsIgnoreCase(pendingChangesStatus) && pollingStarted) {
                pollingStarted = false;
                String message = AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__error_timeOutVehicleDiagnostics);
                showToast(message, Toast.LENGTH_LONG);
            } else if ("INPROGRESS".equalsIgnoreCase(pendingChangesStatus)) {
                changesPending = true;
            }
            // If the fragment is not visible, no poll is scheduled here; onResume schedules one
            // instead, because changesPending stays true.
            if (changesPending && activityVisible) {
                handler.postDelayed(getHotspotConfigRunnable, GET_HOTSPOT_CONFIG_RETRY_DELAY);
            }
        }
        else if (requestId == requestId_deleteVdd) {
            showProgressDialog(false, 0);
            // The activity is finished only while the fragment is attached.
            if (this.getActivity() != null) {
                this.getActivity().finish();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestFailed(int requestId, int taskId, Bundle bundle) {
        if (requestId == requestId_getHotspotConfig) {
            showProgressDialog(false, 0);
        }
        else if (requestId == requestId_deleteVdd) {
            showProgressDialog(false, 0);
        }

        // This runs for every failed request that reaches this listener, not only the two tracked
        // ids. Any task id other than -2 shows the server's status message, or the cannot-connect
        // text when that message is empty.
        if (taskId != -2) {
            String message = RequestHelperUtil.getStatusMsg(bundle);
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.obu__dialog_common_cannotConnectServer);
            }
            showToast(message, Toast.LENGTH_LONG);
        }
    }

    private String getHotspotStatusDisplay(ObuVehicleInfo obuVehicleInfo) {
        return getResources().getString(isHotspotModeEnabled(obuVehicleInfo) ? R.string.obu__page_settings_wifi_hotspot_status_on : R.string.obu__page_settings_wifi_hotspot_status_off);
    }

    private boolean isHotspotModeEnabled(ObuVehicleInfo obuVehicleInfo) {
        // Case-insensitive match on "ENABLED"; any other mode, including null, is shown as off.
        return "ENABLED".equalsIgnoreCase(obuVehicleInfo.getHotspotMode());
    }

    /**
     * JavaScript interface.
     */
    public class ObuDetailJSInterface extends BaseJSInterface<ObuDetailFragment> {

        /**
         * Constructor.
         *
         * @param fragment the fragment that utilizes this javascript interface for webview communication.
         */
        public ObuDetailJSInterface(ObuDetailFragment fragment) {
            // Holds the outer fragment through the base class; its methods also use the outer
            // instance's state directly.
            super(fragment);
        }

        /**
         * Called from the web view to confirm and delete the module.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void deleteVdd() {
            // Asks for confirmation first: OK runs deleteModule, while Cancel or cancelling the
            // dialog leaves the module in place.
            showDialog(
                    AlertDialogFragment.builder(getActivity())
                            .title(R.string.obu__page_settings_accountSettings_vehicleDiagnosticManagement_deleteModuleButton)
                            .message(AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__dialog_settings_accountSettings_vehicleDiagnosticManagement_removeVDD))
                            .positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteModule();
                                }
                            })
                            .negative(R.string.obu__common_cancel, null)
                            .cancellable(true, null)
                            .build(), "DIALOG");
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void viewSettings(String jsonData) {
            Gson gson = new Gson();
            JsonSettingsParam setting = gson.fromJson(jsonData, JsonSettingsParam.class);

            // The setting name is compared case-insensitively: WifiHotspotSettings opens the
            // hotspot settings screen for a result, connectedDevices opens the device list, and
            // any other value does nothing.
            if (setting.setting.equalsIgnoreCase("WifiHotspotSettings")) {
                HotspotSettingsActivity.startActivityForResult(getActivity(), obuId);
            } else if (setting.setting.equalsIgnoreCase("connectedDevices")) {
                HotspotConnectedDevicesActivity.startActivity(getActivity(), obuId);
            }

        }
    }

    public void deleteModule() {
        // The id is stored before the dialog is shown, so the success callback can match it and
        // finish the activity.
        requestId_deleteVdd = requestHelper.deleteVdd(userId, obuId);
        showProgressDialog(true, R.string.obu__dialog_settings_accountSettings_vehicleDiagnosticManagement_deletingModule);
    }

    /**
     * Two overloads: this one takes a message resource id, and the other takes message text
     * already built with the tenant title.
     */
    private void showProgressDialog(boolean show, int messageResId) {
        super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, messageResId);
    }

    private void showProgressDialog(boolean show, String message) {
        super.showNonCancellableProgressDialog(show, getString(R.string.obu__common_pleaseWait), message);
    }

    /**
     * Called by ObuDetailActivity after the hotspot settings screen returns RESULT_OK.
     */
    public void setShouldReloadObuConfig(boolean shouldReloadObuConfig) {
        this.shouldReloadObuConfig = shouldReloadObuConfig;
    }

    @Override
    protected void webViewOnPageFinished() {
        super.webViewOnPageFinished();
        // Runs after the base class finishes its own page-load handling, so the fix is pushed to a
        // fully loaded page.
        if (isICSWebView()) {
            // Apply the render fix for ICS devices
            pushDataToWebView("applyICSRenderFix", "");
        }
    }

    private boolean isICSWebView() {
        // True only for API levels 14 and 15, ICE_CREAM_SANDWICH through ICE_CREAM_SANDWICH_MR1
        // inclusive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

}
