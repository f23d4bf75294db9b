/*
 * Edits a device's hotspot auto and forced shut-off times. A CursorLoader reads the device's
 * configuration row. From it the fragment takes the current times, the hotspot mode and the JSON
 * lists of allowed timeouts, then renders them into a Velocity-templated web view. After the
 * page's JavaScript confirms a choice, setObuHotspotConfig checks both values against the allowed
 * lists and sends a save request through DelphiRequestHelper, remembering its id. The request
 * listener is attached only between onResume and onPause. A tracked success finishes the activity
 * with RESULT_OK, and a tracked failure shows a toast.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotspotShutOffTimeSettingsFragment extends AbstractVelocityWebviewFragment<HotspotShutOffTimeSettingsFragment>
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the pending save request. It is written in onSaveInstanceState and read back in
     * onCreate, defaulting to -1, so a recreated fragment still recognises the result of a save
     * that started earlier.
     */
    private static int requestId_updateHotspotShutOffTime;

    @Inject
    private DelphiRequestHelper requestHelper;

    private String userId;
    private String selectedObuId;
    private Map<String, Object> velocityObjectMap;
    /**
     * Hotspot mode read from the row; setObuHotspotConfig sends it back unchanged along with the
     * new times.
     */
    private boolean hotspotMode;

    /**
     * Allowed values parsed from the row. A choice is accepted only if it appears in these lists,
     * so while both are still empty every save is refused.
     */
    private List<Integer> autoShutOffTimeouts = new ArrayList<>();
    private List<Integer> forceShutOffTimeouts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            requestId_updateHotspotShutOffTime = savedInstanceState.getInt("REQUEST_ID_SAVE_SHUTOFF_TIME", -1);
        }

        // The host has to be HotspotShutOffTimeSettingsActivity for this cast, and a null user id
        // stops creation with an exception.
        userId = ((HotspotShutOffTimeSettingsActivity) getActivity()).getAuthenticatedUserId();
        if (userId == null) {
            throw new IllegalStateException("Please provide a valid userId");
        }

        Bundle args = getArguments();
        if (args != null) {
            selectedObuId = getArguments().getString("obuId");
            if (selectedObuId == null) {
                throw new IllegalStateException("Please provide a valid obuId");
            }
        }

        getLoaderManager().restartLoader(1, null, this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REQUEST_ID_SAVE_SHUTOFF_TIME", requestId_updateHotspotShutOffTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here and adding it back in onResume keeps the request manager
        // listening only while the fragment is resumed.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Shows the progress dialog again if the tracked save is still running, for example after
        // a rotation during a save.
        showProgressDialog(requestHelper.isRequestInProgress(requestId_updateHotspotShutOffTime));
    }

    @Override
    public void generateVelocityTemplate() {
        super.generateVelocityTemplate();
    }

    @Override
    protected String getTemplateFilename() {
        return "hotspot_shutoff_time_template.vtl";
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
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        CursorLoader loader = null;

        if (context != null) {
            loader = new CursorLoader(context);
            if (id == 1) {
                final Uri CONTENT_URI = DelphiObuContent.HotspotConfigContent.CONTENT_URI;
                final String[] CONTENT_PROJECTION = DelphiObuContent.HotspotConfigContent.CONTENT_PROJECTION;
                final String CONTENT_SELECTION = "obuId = ?";
                final String[] CONTENT_SELECTION_ARGS = new String[]{selectedObuId};

                loader.setUri(CONTENT_URI);
                loader.setProjection(CONTENT_PROJECTION);
                loader.setSelection(CONTENT_SELECTION);
                loader.setSelectionArgs(CONTENT_SELECTION_ARGS);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 1) {
            ShutOffTimeSettingsTemplateData shutOffTimeSettingsTemplateData = extractShutOffSettingsTemplateData(cursor);
            renderVelocityTemplate(shutOffTimeSettingsTemplateData);
            reloadWebViewContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Only the first row is used. hotspotMode becomes true only for the exact, case-sensitive text
     * "ENABLED". The timeout columns hold JSON arrays, so "[0,15,30]" becomes the list [0, 15,
     * 30]. With no row, the times default to 0 and 30, the mode to false, and the two lists keep
     * whatever they held before.
     */
    private ShutOffTimeSettingsTemplateData extractShutOffSettingsTemplateData(Cursor cursor) {
        int autoShutOffTimeIdx = cursor.getColumnIndex("hotSpotAutoShutOffTime");
        int forceShutOffTimeIdx = cursor.getColumnIndex("hotSpotForceShutOffTime");
        int hotspotModeIdx = cursor.getColumnIndex("hotSpotMode");
        int autoShutOffTimeutsIndex = cursor.getColumnIndex("hotSpotAutoShutOffTimeOuts");
        int forceShutOffTimeoutsIndex = cursor.getColumnIndex("hotSpotForceShutOffTimeOuts");

        int autoShutOffTime = 0;
        int forceShutOffTime = 30;
        hotspotMode = false;

        if (cursor.moveToFirst()) {
            autoShutOffTime = cursor.getInt(autoShutOffTimeIdx);
            forceShutOffTime = cursor.getInt(forceShutOffTimeIdx);
            String tempHotspotMode = cursor.getString(hotspotModeIdx);
            if(!TextUtils.isEmpty(tempHotspotMode) && tempHotspotMode.equals("ENABLED")) {
                hotspotMode = true;
            }

            Gson gson = new Gson();
            String tempTimeoutsString = cursor.getString(autoShutOffTimeutsIndex);
            // Arrays.asList gives a fixed-size list backed by the parsed array; contains works on
            // it, but adding or removing elements does not.
            autoShutOffTimeouts = Arrays.asList(gson.fromJson(tempTimeoutsString, Integer[].class));
            tempTimeoutsString = cursor.getString(forceShutOffTimeoutsIndex);
            forceShutOffTimeouts = Arrays.asList(gson.fromJson(tempTimeoutsString, Integer[].class));
        }

        return new ShutOffTimeSettingsTemplateData(autoShutOffTime, forceShutOffTime, autoShutOffTimeouts, forceShutOffTimeouts);
    }

    @Override
    public String getLogTag() {
        return HotspotShutOffTimeSettingsFragment.class.getSimpleName();
    }


    /**
     * Replaces the template map with the four keys the template reads, then regenerates the
     * template and reloads the web view.
     */
    protected void renderVelocityTemplate(ShutOffTimeSettingsTemplateData shutOffTimeSettingsTemplateData) {
        velocityObjectMap = new HashMap<>();
        velocityObjectMap.put("autoShutOffTime", shutOffTimeSettingsTemplateData.autoShutOffTime);
        velocityObjectMap.put("forceShutOffTime", shutOffTimeSettingsTemplateData.forceShutOffTime);
        velocityObjectMap.put("autoShutOffTimeouts", shutOffTimeSettingsTemplateData.autoShutOffTimeouts);
        velocityObjectMap.put("forceShutOffTimeouts", shutOffTimeSettingsTemplateData.forceShutOffTimeouts);
        super.generateVelocityTemplate();
        super.reloadWebViewContent();
    }

    @Override
    public BaseJSInterface<HotspotShutOffTimeSettingsFragment> getJSInterface() {
        return new HotspotShutOffTimeSettingsJSInterface(this);
    }

    /**
     * Both values must be among the allowed timeouts. With lists [0, 15, 30] and [30, 60], the
     * pair (15, 60) sends a request and shows the progress dialog. Auto 20 is refused with an
     * alert, and no request is sent.
     */
    public void setObuHotspotConfig(int autoShutOffTime, int forceShutOffTime) {
        if(autoShutOffTimeouts.contains(autoShutOffTime) && forceShutOffTimeouts.contains(forceShutOffTime)) {
            // The returned id is kept so that onRequestSuccessful and onRequestFailed can pick out
            // this request's results from the others.
            requestId_updateHotspotShutOffTime = requestHelper.setObuHotspotConfig(userId, selectedObuId, hotspotMode, false, null,
                    null, null, autoShutOffTime, forceShutOffTime, 1);
            showProgressDialog(true);
        } else {
            showDialog(AlertDialogFragment
                    .builder(getActivity().getApplicationContext())
                    .message(R.string.obu__wifiStatus_failure_invalidAutoShutoffTime)
                    .negative(R.string.obu__common_ok, null)
                    .build(), "ALERT_DIALOG");
        }
    }


    private static class ShutOffTimeSettingsTemplateData {

        public int autoShutOffTime;
        public int forceShutOffTime;
        public List<Integer> forceShutOffTimeouts;
        public List<Integer> autoShutOffTimeouts;

        public ShutOffTimeSettingsTemplateData(int autoShutOffTime, int forceShutOffTime, List<Integer> autoShutOffTimeouts, List<Integer> forceShutOffTimeouts) {
            this.autoShutOffTime = autoShutOffTime;
            this.forceShutOffTime = forceShutOffTime;
            this.forceShutOffTimeouts = forceShutOffTimeouts;
            this.autoShutOffTimeouts = autoShutOffTimeouts;
        }
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // Acts only on the tracked save. The listener is removed and the dialog hidden, and the
        // activity finishes with RESULT_OK unless resultCode is -1, in which case the screen stays
        // open.
        if (requestId == requestId_updateHotspotShutOffTime) {
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
            showProgressDialog(false);
            if (resultCode != -1) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // For the tracked save, the dialog is always hidden, and the failure toast is shown for
        // every resultCode except -2.
        if (requestId == requestId_updateHotspotShutOffTime) {
            showProgressDialog(false);
            if (resultCode != -2) {
                handleFailedRequest(payload);
            }
        }
    }

    private void handleFailedRequest(Bundle payload) {
        // A status message such as "timeout" produces "Failed to send request: timeout"; an empty
        // or missing message falls back to "Failed to connect server."
        String statusMessage = RequestHelperUtil.getStatusMsg(payload);
        showToast(!TextUtils.isEmpty(statusMessage) ? String.format("Failed to send request: %s", statusMessage) : "Failed to connect server.", Toast.LENGTH_LONG);
    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while a save is running.
     */
    private void showProgressDialog(boolean isShown) {
        showNonCancellableProgressDialog(isShown, R.string.obu__common_pleaseWait,
                R.string.obu__page_settings_wifi_hotspot_save_config_pending_message);
    }

}
