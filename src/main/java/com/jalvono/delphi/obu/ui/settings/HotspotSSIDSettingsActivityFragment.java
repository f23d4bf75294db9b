/*
 * Shows a web-view form for the hotspot SSID name and broadcast flag, filled from the device's
 * stored hotspot configuration. onCreate starts a cursor loader on the hotspot config content for
 * the obuId argument. onLoadFinished turns the first row into template values and renders the
 * page. The page's script calls HotspotSSIDSettingsJSInterface, which checks the SSID and asks for
 * confirmation before calling setObuHotspotConfig. The request id stored there is matched in the
 * result callbacks, which close the activity on success or show a toast on failure, and the id is
 * kept across recreation in the saved-state bundle.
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
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;

import java.util.HashMap;
import java.util.Map;

public class HotspotSSIDSettingsActivityFragment extends AbstractVelocityWebviewFragment<HotspotSSIDSettingsActivityFragment> implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID_HOTSPOT_CONFIG_SSID = 1;
    private String userId;
    private Map<String, Object> velocityObjectMap;
    private String selectedObuId;

    @Inject
    private DelphiRequestHelper requestHelper;

    /**
     * Static, so all instances share one id; it becomes -1 on restore when the key was never
     * saved.
     */
    private static int reqId_updateHotspotSSID;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            reqId_updateHotspotSSID = savedInstanceState.getInt("REQ_ID_SAVE_SSID", -1);
        }

        // The hosting activity must be HotspotSSIDSettingsActivity, or this cast throws.
        this.userId = ((HotspotSSIDSettingsActivity) getActivity()).getAuthenticatedUserId();
        if (this.userId == null) {
            throw new IllegalStateException("Please provide a valid userId");
        }

        // With no arguments, selectedObuId stays null and the loader query binds null; only a
        // bundle that lacks obuId throws.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedObuId = bundle.getString("obuId");
            if (selectedObuId == null) {
                throw new IllegalStateException("Please provide a valid obuId");
            }
        }
        // restartLoader discards any earlier loader with this id, so each creation queries again
        // for the current obuId instead of reusing an old cursor.
        getLoaderManager().restartLoader(LOADER_ID_HOTSPOT_CONFIG_SSID, null, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REQ_ID_SAVE_SSID", reqId_updateHotspotSSID);
    }

    /**
     * Removing the listener means results that arrive while paused are not delivered; onResume
     * checks the stored id again.
     */
    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    /**
     * Re-registers for results and shows the progress dialog again if the tracked save is still
     * running after recreation.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        this.showProgressDialog(requestHelper.isRequestInProgress(reqId_updateHotspotSSID));
    }

    @Override
    public void generateVelocityTemplate() {
        super.generateVelocityTemplate();
    }

    @Override
    protected String getTemplateFilename() {
        return "hotspot_ssid_template.vtl";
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
    public String getLogTag() {
        return HotspotSSIDSettingsActivityFragment.class.getSimpleName();
    }

    /**
     * Returns null when the fragment has no context. For any id other than
     * LOADER_ID_HOTSPOT_CONFIG_SSID, it returns a loader with no URI set.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getContext();
        CursorLoader cursorLoader = null;
        if (context != null) {
            cursorLoader = new CursorLoader(context);
            if (id == LOADER_ID_HOTSPOT_CONFIG_SSID) {
                cursorLoader.setUri(DelphiObuContent.HotspotConfigContent.CONTENT_URI);
                cursorLoader.setProjection(DelphiObuContent.HotspotConfigContent.CONTENT_PROJECTION);
                // Matches rows whose obuId column equals selectedObuId; the id is bound as an
                // argument rather than joined into the selection string.
                cursorLoader.setSelection("obuId = ?");
                cursorLoader.setSelectionArgs(new String[]{selectedObuId});
            }
        }
        return cursorLoader;
    }

    /**
     * Runs for each cursor the loader delivers, rebuilding the template values and the page every
     * time.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_ID_HOTSPOT_CONFIG_SSID) {
            SSIDTemplateData ssidTemplateData = extractSSIDTemplateData(cursor);
            renderVelocityTemplate(ssidTemplateData);
            reloadWebViewContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * A new map is built on each load, so no value from an earlier cursor survives into the new
     * page.
     */
    private void renderVelocityTemplate(SSIDTemplateData ssidTemplateData) {
        velocityObjectMap = new HashMap<String, Object>();
        velocityObjectMap.put("ssidBroadcastEnabled", ssidTemplateData.ssidBroadcastEnabled);
        velocityObjectMap.put("ssidName", ssidTemplateData.ssidName);
        super.generateVelocityTemplate();
        super.reloadWebViewContent();
    }

    /**
     * Reads only the first row. For example, flag 1 with name "Home" gives ("checked", "Home") and
     * flag 0 gives "false". No row, or an empty name, gives the name "Not set".
     */
    private SSIDTemplateData extractSSIDTemplateData(Cursor cursor) {
        int ssidBroadcastCol = cursor.getColumnIndex("hotSpotSSIDBroadcastFlag");
        int ssidNameCol = cursor.getColumnIndex("hotSpotSSIDName");
        // The template receives "checked" or "false" as strings, not booleans, and these defaults
        // stand when the cursor is empty.
        String ssidBroadCastEnabled = "false";
        String ssidName = "";
        if (cursor.moveToFirst()) {
            boolean enabled = (cursor.getInt(ssidBroadcastCol) == 1);
            if (enabled) {
                ssidBroadCastEnabled = "checked";
            }
            ssidName = cursor.getString(ssidNameCol);
        }
        if (TextUtils.isEmpty(ssidName)) {
            ssidName = "Not set";
        }
        SSIDTemplateData ssidTemplateData = new SSIDTemplateData(ssidBroadCastEnabled, ssidName);
        return ssidTemplateData;
    }

    @Override
    public BaseJSInterface<HotspotSSIDSettingsActivityFragment> getJSInterface() {
        return new HotspotSSIDSettingsJSInterface(this);
    }

    /**
     * Sends protocol 3 with null password fields and zero values. The returned id replaces any
     * earlier one, so results for older requests are ignored.
     */
    public void setObuHotspotConfig(final boolean enabled, final Boolean alwaysOn, final String ssid) {
        final int protocol = 3;
        reqId_updateHotspotSSID = requestHelper.setObuHotspotConfig(userId, selectedObuId, enabled, alwaysOn, ssid, null, null, 0, 0, protocol);
        this.showProgressDialog(true);
    }

    /**
     * When resultCode is not -1, the activity finishes with RESULT_OK (-1), which
     * HotspotSettingsActivity relays for request code 1001.
     */
    @Override
    public void onRequestSuccessful(final int requestId, int resultCode, Bundle payload) {
        if (requestId == reqId_updateHotspotSSID) {
            this.showProgressDialog(false);
            if (resultCode != -1) {
                getActivity().setResult(-1);
                getActivity().finish();
            }
        }
    }

    /**
     * A resultCode of -2 only dismisses the dialog; other failures also show the status message or
     * the generic error.
     */
    @Override
    public void onRequestFailed(final int requestId, int resultCode, Bundle payload) {
        if (requestId == reqId_updateHotspotSSID) {
            this.showProgressDialog(false);
            if (resultCode != -2) {
                handleFailedRequest(payload);
            }
        }
    }

    private void handleFailedRequest(Bundle payload) {
        String msg = RequestHelperUtil.getStatusMsg(payload);
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.obu__dialog_common_unknownErrorOccurred);
        }
        showToast(msg, Toast.LENGTH_LONG);
    }

    private void showProgressDialog(boolean show) {
        this.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__page_settings_wifi_hotspot_retrieving_settings_progress_message);
    }

    /**
     * Holds the two template strings built by extractSSIDTemplateData, which are copied into the
     * Velocity map.
     */
    private static class SSIDTemplateData {
        public String ssidBroadcastEnabled;
        public String ssidName;

        /**
         * Full constructor
         *
         * @param ssidBroadcastEnabled "checked" if the SSID is broadcast, "false" otherwise
         * @param ssidName             the SSID name shown in the template
         */
        public SSIDTemplateData(String ssidBroadcastEnabled, String ssidName) {
            this.ssidBroadcastEnabled = ssidBroadcastEnabled;
            this.ssidName = ssidName;
        }
    }

}
