/*
 * Shows the hotspot settings summary for one device by loading its hotspot configuration row
 * through a CursorLoader and rendering it into a Velocity-templated web view. onCreate starts
 * loader 1. onCreateLoader builds the query filtered by obuId. onLoadFinished turns the first row
 * into template values, regenerates the template and reloads the page. Page actions come back
 * through HotspotSettingsJSInterface, which opens the matching sub-screen for the same obuId or
 * views the injected advanced-settings resource.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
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
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsParam;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

import java.util.HashMap;
import java.util.Map;

public class HotspotSettingsActivityFragment extends AbstractVelocityWebviewFragment<HotspotSettingsActivityFragment>
        implements LoaderManager.LoaderCallbacks<Cursor> {

    @Inject
    @Named("advancedHotspotSettingsResourcePath")
    private String advancedHotspotSettingsResourcePath;

    /**
     * Read from the "obuId" argument in onCreate; it is both the query's selection argument and
     * the id handed to every sub-screen the page opens.
     */
    private String obuId;
    /**
     * Backs getVelocityObjectMap; it stays null until onLoadFinished first runs, and each finished
     * load replaces it with a new map so keys from an earlier row never linger.
     */
    private Map<String, Object> velocityObjectMap;

    @Override
    public String getLogTag() {
        return HotspotSettingsActivityFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An IllegalStateException is thrown only when an arguments bundle is present but carries
        // no obuId string.
        if(args != null) {
            obuId = getArguments().getString("obuId");
            if(obuId == null) {
                throw new IllegalStateException("Please provide a valid obuId");
            }
        }
        // Loader id 1 has to match the id checked in onCreateLoader and onLoadFinished;
        // restartLoader discards any existing loader with that id, so the row is queried again
        // each time the fragment is created.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    protected String getTemplateFilename() {
        return "hotspot_settings_template.vtl";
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
        // Returns null when the fragment has no activity; for an id other than 1 the loader comes
        // back without a URI or query.
        if (context != null) {
            loader = new CursorLoader(context);
            if (id == 1) {
                final Uri CONTENT_URI = DelphiObuContent.HotspotConfigContent.CONTENT_URI;
                final String[] CONTENT_PROJECTION = DelphiObuContent.HotspotConfigContent.CONTENT_PROJECTION;
                // Keeps only rows whose obuId column equals this fragment's device, with the value
                // bound as a selection argument rather than written into the SQL text.
                final String CONTENT_SELECTION = "obuId = ?";
                final String[] CONTENT_SELECTION_ARGS = new String[] { obuId };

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
        if(loader.getId() == 1) {
            // A fresh map is filled with the five keys the template reads, and the template is
            // regenerated before reloadWebViewContent so the page shows the new values.
            velocityObjectMap = new HashMap<>();
            HotspotSettingsTemplateData hotspotSettingsTemplateData = getHotspotTemplateData(cursor);
            velocityObjectMap.put("showWirelessAdvancedSettings", hotspotSettingsTemplateData.advancedSettingsAvailable);
            velocityObjectMap.put("ssidName", hotspotSettingsTemplateData.ssidName);
            velocityObjectMap.put("password", hotspotSettingsTemplateData.password);
            velocityObjectMap.put("autoShutOffTime", hotspotSettingsTemplateData.autoShutOffTime);
            velocityObjectMap.put("forceShutOffTime", hotspotSettingsTemplateData.forceShutOffTime);

            generateVelocityTemplate();
            reloadWebViewContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Reads only the first row, finding columns by name. With no row the defaults stay: auto
     * shut-off 0, force shut-off 30, advanced settings false, password empty. An empty or null
     * SSID becomes "Not set", so a device with no row renders "Not set", 0, 30, false and "".
     */
    private HotspotSettingsTemplateData getHotspotTemplateData(Cursor cursor) {
        int ssidNameIdx = cursor.getColumnIndex("hotSpotSSIDName");
        int autoShutOffTimeIdx = cursor.getColumnIndex("hotSpotAutoShutOffTime");
        int forceShutOffTimeIdx = cursor.getColumnIndex("hotSpotForceShutOffTime");
        int advancedSettingsAvailableIdx = cursor.getColumnIndex("advancedSettingsAvailable");
        int passwordIdx = cursor.getColumnIndex("hotspotPassword");

        String ssidName = "";
        boolean advancedSettingsAvailable = false;
        int autoShutOffTime = 0;
        int forceShutOffTime = 30;
        String password = "";

        if (cursor.moveToFirst()) {
            ssidName = cursor.getString(ssidNameIdx);
            autoShutOffTime = cursor.getInt(autoShutOffTimeIdx);
            forceShutOffTime = cursor.getInt(forceShutOffTimeIdx);
            // The column holds an integer flag: 0 gives false, and any other value, such as 1,
            // gives true.
            advancedSettingsAvailable = (cursor.getInt(advancedSettingsAvailableIdx) != 0);
            password = cursor.getString(passwordIdx);
        }

        if(TextUtils.isEmpty(ssidName)) {
            ssidName = "Not set";
        }
        if(TextUtils.isEmpty(password)) {
            password = "";
        }

       return new HotspotSettingsTemplateData(ssidName, autoShutOffTime, forceShutOffTime, advancedSettingsAvailable, password);
    }

    @Override
    public BaseJSInterface<HotspotSettingsActivityFragment> getJSInterface() {
        // Each call builds a new interface object holding obuId and the resource path as they are
        // at that moment.
        return new HotspotSettingsJSInterface(this, obuId, advancedHotspotSettingsResourcePath);
    }

    private class HotspotSettingsJSInterface extends BaseJSInterface<HotspotSettingsActivityFragment> {

        private String obuId;
        private String advancedHotspotSettingsResourcePath;

        public HotspotSettingsJSInterface(HotspotSettingsActivityFragment fragment, String obuId,
                                          String advancedHotspotSettingsResourcePath) {
            super(fragment);
            this.obuId = obuId;
            this.advancedHotspotSettingsResourcePath = advancedHotspotSettingsResourcePath;
        }

        /**
         * The JSON is parsed into JsonSettingsParam and its setting name is matched
         * case-insensitively, so "SSIDSETTINGS" and "ssidSettings" both open the SSID screen. A
         * name that matches none of the four branches does nothing. The advanced branch opens the
         * injected path with ACTION_VIEW, which leaves the choice of handler to the system.
         */
        @JavascriptInterface
        public void loadActivity(String jsonData) {
            Gson gson = new Gson();
            JsonSettingsParam data = gson.fromJson(jsonData, JsonSettingsParam.class);
            if(data.setting.equalsIgnoreCase("ssidSettings")) {
                HotspotSSIDSettingsActivity.startActivity(fragment.getActivity(), obuId);
            } else if(data.setting.equalsIgnoreCase("passwordSettings")) {
                HotspotPasswordSettingsActivity.startActivity(fragment.getActivity(), obuId);
            } else if(data.setting.equalsIgnoreCase("shutOffTimeSettings")) {
                HotspotShutOffTimeSettingsActivity.startActivity(fragment.getActivity(), obuId);
            } else if(data.setting.equalsIgnoreCase("advancedSettings")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(advancedHotspotSettingsResourcePath));
                fragment.getActivity().startActivity(intent);
            }
        }
    }


    /**
     * Holds one parsed configuration row; onLoadFinished copies its fields into the template map
     * one at a time.
     */
    @VelocityInstanceMethodAccessible
    private static class HotspotSettingsTemplateData {

        public String ssidName;
        public int autoShutOffTime;
        public int forceShutOffTime;
        public boolean advancedSettingsAvailable;
        public String password;

        public HotspotSettingsTemplateData(String ssidName, int autoShutOffTime, int forceShutOffTime,
                                           boolean advancedSettingsAvailable, String password) {
            this.ssidName = ssidName;
            this.autoShutOffTime = autoShutOffTime;
            this.forceShutOffTime = forceShutOffTime;
            this.advancedSettingsAvailable = advancedSettingsAvailable;
            this.password = password;
        }
    }

}
