/*
 * Shows a vehicle's status dashboard as a Velocity-templated web page and feeds it data from the
 * local content provider. onCreate reads the user, vehicle and OBU ids from the arguments.
 * onViewCreated builds the template and loads the page. When the page finishes loading, up to ten
 * cursor loaders are restarted, and onLoadFinished turns each cursor into JSON passed to a named
 * JavaScript function. Ids of the snapshot, DTC-catalog and user-alert requests are kept in
 * fields, saved across recreation and matched when a request finishes. A JavaScript interface lets
 * the page open other screens and report map image dimensions, which are shared with the static
 * map updater.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.RecentTripMapper;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.LocaleHelper;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatusFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocationFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleStaticMap;
import com.jalvono.delphi.obu.domain.model.status.WifiStatusFormatted;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertFormatted;
import com.jalvono.delphi.obu.ui.ecodrive.EcoDriveActivity;
import com.jalvono.delphi.obu.ui.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapDimensions;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapUpdater;
import com.jalvono.delphi.obu.ui.settings.SettingsActivity;
import com.jalvono.delphi.obu.ui.settings.pincode.PincodeManager;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.LocaleUtil;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;
import com.jalvono.delphi.obu.util.ThemeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class BaseCarStatusFragment extends AbstractVelocityWebviewFragment<BaseCarStatusFragment> implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Read from the fragment arguments in onCreate; vehicleId filters nearly every loader query
     * and is also passed to the map and address updaters.
     */
    private String userId;
    private String vehicleId;
    /**
     * May be null or empty, in which case the OBU vehicle loader (id 7) is never started.
     */
    private String obuId;
    @Inject
    private ConnectivityStatus connectivityStatus;
    /**
     * Ids returned by serviceHelper for the three tracked requests; requestFinished compares
     * incoming ids against them to pick a branch.
     */
    private int userAlertRequestId;
    private int snapshotRequestId;
    private int dtcCatalogRequestId;
    @Inject
    private SessionManager sessionManager;
    @Inject
    private PincodeManager pincodeManager;
    /**
     * Rebuilt by initializeHtmlData and returned by getVelocityObjectMap, so it must be filled
     * before the template is generated.
     */
    private Map<String, Object> velocityObjectMap;
    @Inject
    private ExternalConfigurationManager externalConfigurationManager;
    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;
    @Inject
    private UserConfigurationManager userConfigurationManager;
    @Inject
    private AppConfigurationManager appConfigurationManager;
    @Inject
    private LocaleHelper localeHelper;
    @Inject
    private StaticMapUpdater staticMapUpdater;
    @Inject
    private AddressUpdater addressUpdater;
    /**
     * Read once in onCreate and passed to the location, alert, trip and DTC formatters.
     */
    private String timeFormat;
    /**
     * Kept from onCreateOptionsMenu so setSnapshotInProgress can find the snapshot item; it is
     * null until the menu has been created, and calls before then do nothing.
     */
    private Menu actionBarMenu;

    @Inject
    SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;

    /**
     * Set from the latest vehicle status load (loader 1); until that load arrives it stays false,
     * so odometer editing is allowed.
     */
    private boolean isOdometerReadOnly = false;

    @Override
    public String getLogTag() {
        return BaseCarStatusFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setHasOptionsMenu(true);

        // get field values
        Bundle bundle = getArguments();
        // With no arguments bundle, all three ids stay null and no exception is thrown; with a
        // bundle, userId and vehicleId are required, but obuId is not.
        if (bundle != null) {
            userId = bundle.getString("userId");
            if (userId == null) {
                throw new IllegalStateException("Please provide a valid userId");
            }
            vehicleId = bundle.getString("vehicleId");
            if (vehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            obuId = bundle.getString("obuId");
        }

        // Retrieve any active user alerts on start.
        if (savedInstanceState == null) {
            startGetUserAlertsRequest();
        }

        // Set the Vehicle Id for any map/location updates.
        staticMapUpdater.setVehicleId(vehicleId);
        addressUpdater.setVehicleId(vehicleId);

        // On recreation no new user-alert request is started, and the saved user-alert id is
        // restored. The snapshot and DTC ids default to -1 when the key is
        // absent.
        if (savedInstanceState != null) {
            userAlertRequestId = savedInstanceState.getInt("user_alert_request_id");
            snapshotRequestId = savedInstanceState.getInt("start_snapshot_request_id", -1);
            dtcCatalogRequestId = savedInstanceState.getInt("download_dtc_catalog_request_id", -1);
        }

        // Loaded only at creation, so a time format change takes effect when the fragment is next
        // created.
        timeFormat = userConfigurationManager.getTimeFormat();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The template data map must exist before the content is reloaded, because the reload
        // renders the template from it.
        initializeHtmlData();
        reloadWebViewContent();
    }

    /**
     * True only for a non-empty provider equal to "Google", ignoring case: "google" matches, while
     * null or "" gives false.
     */
    private boolean usingGoogleMapsProvider() {
        return !TextUtils.isEmpty(userConfigurationManager.getMapProvider())
                && userConfigurationManager.getMapProvider().equalsIgnoreCase("Google");
    }


    // ////////////////////////////////////////////////////////////////////////
    // Velocity related functions

    private void initializeHtmlData() {
        // Puts the language and country of the app locale into the map before generating the
        // template; a locale of fr_CA, for example, yields "fr" and "CA".
        setWebViewTransparentBackground(false);
        velocityObjectMap = new HashMap<String, Object>();
        velocityObjectMap.put("languageCode", LocaleUtil.getLocale(appConfigurationManager.retrieveAppLocale()).getLanguage());
        velocityObjectMap.put("countryCode", LocaleUtil.getLocale(appConfigurationManager.retrieveAppLocale()).getCountry());
        generateVelocityTemplate();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared inside showPasscodeLockAlert, so the lockout dialog appears once per
        // forced logout rather than on every resume.
        if (pincodeManager.pincodeLockForcedLogout()) {
            this.showPasscodeLockAlert();
        }

        // Registered here and removed in onPause, so request-finished callbacks reach this
        // fragment only between resume and pause.
        serviceHelper.addOnRequestFinishedListener(getRequestManager());

        // When none of the three tracked requests is running, the progress dialog helper is called
        // with false, as requestFinished does when a request ends.
        if (!(serviceHelper.isRequestInProgress(snapshotRequestId) || serviceHelper.isRequestInProgress(dtcCatalogRequestId))
                && !serviceHelper.isRequestInProgress(userAlertRequestId)) {
            showNonCancellableProgressDialog(false, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        serviceHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        actionBarMenu = menu;
        inflater.inflate(R.menu.basecarstatus_fragment, menu);
        // Only the first menu item (index 0) is tinted with the theme's accent colour.
        ThemeUtil.tintMenuIconByColor(getActivity(), menu.getItem(0), ThemeUtil.getColorByAttr(getActivity(), R.attr.colorAccent));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.obu__basecar_menuitem_take_snapshot:
                // All loaders are re-queried, then the snapshot request is started; its new id
                // replaces snapshotRequestId for matching in requestFinished.
                restartLoaders();
                startSnapshotRequest();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("start_snapshot_request_id", snapshotRequestId);
        outState.putInt("download_dtc_catalog_request_id", dtcCatalogRequestId);
        outState.putInt("user_alert_request_id", userAlertRequestId);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        // Success and failure share one handler; only the user-alert branch checks resultCode.
        requestFinished(requestId, resultCode, resultData);
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        requestFinished(requestId, resultCode, resultData);
    }

    private void requestFinished(int requestId, int resultCode, Bundle resultData) {
        // Branches are tried in this order, so if two stored ids were equal the DTC-catalog branch
        // would win. That branch shows a message dialog whenever its request ends, and uses a
        // generic failure text when the result bundle carries no status message.
        if (requestId == dtcCatalogRequestId) {
            showDownloadDtcCatalogProgressDialog(false);
            String msg = RequestHelperUtil.getStatusMsg(resultData);
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.obu__dialog_dashboard_health_failedToDownloadDTCCatalog);
            }
            showDialog(createMessageDialog(getString(R.string.obu__common_error), msg), "ERROR_DIALOG");

        } else if (requestId == snapshotRequestId) {
            // Clears the spinner on the snapshot menu item; the snapshot status message itself
            // comes from loader 6.
            setSnapshotInProgress(false);
        }  else if (requestId == userAlertRequestId) {
            showGetUserAlertsProgressDialog(false);
            // Only a non-200 result shows an error, using the status message taken from the result
            // bundle.
            if (resultCode != 200) {
                String msg = RequestHelperUtil.getStatusMsg(resultData);
                showDialog(createMessageDialog(getString(R.string.obu__common_error), msg), "ERROR_DIALOG");
            }
        }
    }

    @Override
    public void webViewOnPageFinished() {
        super.webViewOnPageFinished();
        // Loaders start only after the page has loaded, so the data they push reaches a page whose
        // JavaScript functions already exist.
        restartLoaders();
    }

    public void startSnapshotRequest() {
        // When offline, a toast is shown and snapshotRequestId keeps its previous value.
        if (connectivityStatus.isOnline()) {
            // Start Snapshot Request
            this.snapshotRequestId = this.serviceHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
        } else {
            showNoConnectivityToast();
        }
    }

    public void startGetUserAlertsRequest() {
        if (this.connectivityStatus.isOnline()) {
            // Start User Alerts Request
            userAlertRequestId = serviceHelper.getUserAlerts(sessionManager.getSessionUserId());
        } else {
            showNoConnectivityToast();
        }
    }

    /**
     * restartLoader drops any existing loader with the same id and builds a new one through
     * onCreateLoader, whose switch cases use these same integer ids.
     */
    private void restartLoaders() {

        // get obu vehicle info
        if (!TextUtils.isEmpty(obuId)) {
            // Loader 7 queries by obuId, so it is skipped when obuId is null or empty.
            getLoaderManager().restartLoader(7, null, this);
        }
        // get current vehicle location data
        getLoaderManager().restartLoader(2, null, this);
        // get current vehicle static map
        getLoaderManager().restartLoader(8, null, this);
        // get current vehicle address
        getLoaderManager().restartLoader(9, null, this);
        // get current vehicle status data
        getLoaderManager().restartLoader(1, null, this);
        // get recent user alerts (top 5)
        getLoaderManager().restartLoader(3, null, this);
        // get recent user trips (top 3)
        getLoaderManager().restartLoader(4, null, this);
        // get recent stored vehicle dtc (top 3)
        getLoaderManager().restartLoader(5, null, this);
        // get last requested snapshot status information
        getLoaderManager().restartLoader(6, null, this);
        // get the latest eco-drive info
        getLoaderManager().restartLoader(10, null, this);

    }

    /**
     * Shows a progress layout in place of the snapshot menu item while a snapshot runs; passing
     * false sets the action view to null, which restores the normal item.
     */
    public void setSnapshotInProgress(boolean inProgress) {
        if (actionBarMenu != null) {
            MenuItem snapshotActionmenuItem = actionBarMenu.findItem(R.id.obu__basecar_menuitem_take_snapshot);
            if (snapshotActionmenuItem != null) {
                if (inProgress) {
                    MenuItemCompat.setActionView(snapshotActionmenuItem, R.layout.action_bar_progress);
                } else {
                    MenuItemCompat.setActionView(snapshotActionmenuItem, null);
                }
            }
        }
    }

    private void showDownloadDtcCatalogProgressDialog(boolean show) {
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait,
                R.string.obu__dialog_dashboard_health_catalogRefresh);
    }

    private void showGetUserAlertsProgressDialog(boolean show) {
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait,
                R.string.obu__dialog_userMessages_getUserMessages);
    }

    @Override
    protected String getTemplateFilename() {
        return "status_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "dashboard_android.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    @Override
    public BaseJSInterface<BaseCarStatusFragment> getJSInterface() {
        // Each call creates a new interface object bound to this fragment.
        return new BaseCarStatusJSInterface(this);
    }

    /**
     * As an inner class it reads and writes the enclosing fragment's fields directly, such as
     * isOdometerReadOnly and staticMapUpdater.
     */
    public class BaseCarStatusJSInterface extends BaseJSInterface<BaseCarStatusFragment> {

        public BaseCarStatusJSInterface(BaseCarStatusFragment fragment) {
            super(fragment);
        }

        @JavascriptInterface
        // vehicle alerts link
        public void alerts() {
            startActivity(new Intent(getActivity(), VehicleAlertActivity.class));
        }

        @JavascriptInterface
        // location link (map)
        public void location() {
            startActivity(new Intent(getActivity(), LocationActivity.class));
        }

        @JavascriptInterface
        // recent trips link
        public void recentTrips() {
            startActivity(new Intent(getActivity(), RecentTripActivity.class));
        }

        @JavascriptInterface
        public void health() {
            startActivity(new Intent(getActivity(), VehicleHealthActivity.class));
        }

        @JavascriptInterface
        public void launchEcoDrive() {
            startActivity(new Intent(getActivity(), EcoDriveActivity.class));
        }

        @JavascriptInterface
        public void setOdometerValue(String odometer) {

            // The odometer screen opens only when the last status load reported the odometer as
            // writable.
            if (!isOdometerReadOnly) {
                OdometerSettingActivity.startActivity(getActivity(), getVehicleId(), extractOdometerMilesFromJson(odometer));
            }
        }

        /**
         * Expects JSON such as {"odometerMiles": 12345}, which gives 12345; malformed JSON or a
         * missing key is logged and gives 0.
         */
        private int extractOdometerMilesFromJson(String odometerMiles) {
            int odometerInMiles = 0;

            try {
                odometerInMiles = new JSONObject(odometerMiles).getInt("odometerMiles");
            } catch (JSONException e) {
                Ln.e("failed to extract value from json");
                Ln.d(e);
            }

            return odometerInMiles;
        }

        @JavascriptInterface
        public void setMapImageDimensions(String json) {
            // The page's JSON is parsed into width and height, which go to the updater now and are
            // also persisted, so loader 8 can read them back on later loads.
            StaticMapDimensions dimensions = new Gson().fromJson(json, StaticMapDimensions.class);
            staticMapUpdater.setImageDimensions(dimensions.width, dimensions.height);
            userConfigurationManager.setStaticMapDimensions(dimensions.width, dimensions.height);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every case filters by vehicleId except case 7, which filters by obu.obuId; an unknown id
        // falls through to default and returns a null loader.
        String where = null;
        String[] whereArgs = null;
        CursorLoader loader = null;

        switch (id) {
            case 1:
                // get current vehicle status data
                where = "vehicleId = ?";
                whereArgs = new String[]{vehicleId};
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.VehicleStatusContent.CONTENT_URI,
                        DelphiObuContent.VehicleStatusContent.CONTENT_PROJECTION, where, whereArgs,
                        null);
                break;
            case 2:
                // get current vehicle location data
                where = "vehicleId = ?";
                whereArgs = new String[]{vehicleId};
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.VehicleLocationContent.CONTENT_URI,
                        DelphiObuContent.VehicleLocationContent.CONTENT_PROJECTION, where, whereArgs,
                        null);
                break;
            case 3:
                // get recent user alerts (top 5)
                where = "vehicleId = ?";
                whereArgs = new String[]{vehicleId};
                // Newest alerts come first, and setLimit caps the result at five rows.
                String sort = "timestamp DESC";
                Uri uri = DelphiObuContent.setLimit(DelphiObuContent.AlertContent.CONTENT_URI, 5);
                loader = new CursorLoader(getActivity().getApplicationContext(), uri,
                        DelphiObuContent.AlertContent.CONTENT_PROJECTION, where, whereArgs,
                        sort);
                break;
            case 4:
                where = "vehicleId = ?";
                whereArgs = new String[]{vehicleId};
                // uri was declared in case 3; all switch cases share one scope, so it is visible
                // here, and it is assigned before use.
                uri = DelphiObuContent.setLimit(DelphiObuContent.RecentTripContent.CONTENT_URI, 3);
                loader = new CursorLoader(getActivity().getApplicationContext(), uri,
                        DelphiObuContent.RecentTripContent.CONTENT_PROJECTION, where, whereArgs,
                        null);
                break;
            case 5:
                // Only the first three DTC rows are requested, with no sort order given.
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.setLimit(DelphiObuContent.DTCContent.CONTENT_URI, 3),
                        DelphiObuContent.DTCContent.PROJECTION,
                        "vehicleId = ?",
                        new String[]{vehicleId}, null);
                break;
            case 6:
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.SnapshotRequestContent.CONTENT_URI,
                        DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION,
                        "vehicleId = ?",
                        new String[]{vehicleId}, null);
                break;
            case 7:
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.ObuVehicleContent.CONTENT_URI,
                        DelphiObuContent.ObuVehicleContent.CONTENT_PROJECTION,
                        "obu.obuId = ?",
                        new String[]{obuId}, null);
                break;
            case 8:
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.VehicleStaticMapContent.CONTENT_URI,
                        DelphiObuContent.VehicleStaticMapContent.CONTENT_PROJECTION,
                        "vehicleId = ?",
                        new String[]{vehicleId}, null);
                break;
            case 9:
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.VehicleAddressContent.CONTENT_URI,
                        DelphiObuContent.VehicleAddressContent.CONTENT_PROJECTION,
                        "vehicleId = ?",
                        new String[]{vehicleId}, null);
                break;
            case 10:
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        DelphiObuContent.EcoDriveContent.CONTENT_URI,
                        DelphiObuContent.EcoDriveContent.CONTENT_PROJECTION,
                        "vehicleId = ?",
                        new String[]{vehicleId}, null);
                break;
            default:

                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The application context is passed to every formatter below.
        Context delphiObuApplicationContext = getActivity().getApplicationContext();

        switch (loader.getId()) {
            case 1:

                // Loaded once here and reused for both the battery and fuel lookups, instead of
                // one query per mask.
                Hashtable<String, DataMask> dataMaskHash = getDataMaskHash();

                // get current vehicle status data
                VehicleEngineStatusFormatted vehicleEngineStatus = DelphiObuContent.VehicleStatusContent.getVehicleEngineStatus(delphiObuApplicationContext, cursor);

                // Each flag is the mask's available value, or false when the mask is missing.
                vehicleEngineStatus.setBatteryDataMaskEnabled(getDataMask("BATTERYVOLTAGE", dataMaskHash));
                vehicleEngineStatus.setFuelDataMaskEnabled(getDataMask("FUELLEVEL", dataMaskHash));

                pushDataToWebView("setVehicleEngineStatus", new Gson().toJson(vehicleEngineStatus));

                if (delphiConfigurationManager.isDisplayOilLifeSupported()) {
                    // The visibility flag is sent as the string "true" or "false".
                    pushDataToWebView("setOilLifePercentageVisible", "true");
                } else {
                    pushDataToWebView("setOilLifePercentageVisible", "false");
                }

                // Read later by the JavaScript interface's setOdometerValue to decide whether
                // editing is allowed.
                isOdometerReadOnly = vehicleEngineStatus.isOdometerReadOnly();

                break;
            case 2:

                // get current vehicle location data
                VehicleLocationFormatted formattedLocation;
                LatLon vehicleLocation;

                // A null or empty cursor takes the else branch, which uses default values.
                if (cursor != null && cursor.moveToFirst()) {
                    formattedLocation = DelphiObuContent.VehicleLocationContent.getVehicleLocationFormatted(delphiObuApplicationContext, timeFormat, cursor);

                    // This one-argument overload runs its own data-mask query, separate from the
                    // one in case 1.
                    formattedLocation.setLocationDataMaskEnabled(getDataMask("LOCATION"));

                    vehicleLocation = new LatLon(
                            formattedLocation.latitude,
                            formattedLocation.longitude);

                    // Both updaters get the same coordinates to compare against their stored map
                    // and address locations.
                    staticMapUpdater.setVehicleLocation(vehicleLocation);
                    addressUpdater.setVehicleLocation(vehicleLocation);

                    // The vehicle marker is added only for the Google map provider.
                    if (usingGoogleMapsProvider()) {
                        pushDataToWebView("addVehicleMarker", new Gson().toJson(formattedLocation));
                    }

                } else {
                    // default location if no data found
                    formattedLocation = new VehicleLocationFormatted(delphiObuApplicationContext);
                    // With no location row, (0, 0) is used as the vehicle position and the marker
                    // is removed.
                    vehicleLocation = new LatLon(0, 0);

                    staticMapUpdater.setVehicleLocation(vehicleLocation);
                    addressUpdater.setVehicleLocation(new LatLon(0, 0));

                    pushDataToWebView("removeVehicleMarker", null);
                }

                // Sent in both branches; when no row exists it carries the default object built
                // from the context.
                pushDataToWebView("setRefreshedTimestamp", new Gson().toJson(formattedLocation));

                break;
            case 3:

                // get recent user alerts (top 5)
                String oilLifeLowLimit = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.OilLifeLowLimit);
                String oilLifeUrgentLimit = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.OilLifeUrgentLimit);

                List<VehicleAlertFormatted> vehicleAlerts = DelphiObuContent.AlertContent.getVehicleAlerts(delphiObuApplicationContext, timeFormat, cursor, userConfigurationManager.getMeasurementSystemType(), oilLifeLowLimit, oilLifeUrgentLimit);

                // The list is padded to five entries, so two alerts become two real entries plus
                // three blank ones.
                addEmptyAlertRecordsIfNecessary(vehicleAlerts);

                // Alerts, trips and DTCs all go to the same setAlertTripHealth function, each as
                // its own JSON array.
                pushDataToWebView("setAlertTripHealth", new Gson().toJson(vehicleAlerts));

                break;
            case 4:

                MeasurementSystemType measurementSystemType = userConfigurationManager.getMeasurementSystemType();

                List<RecentTripFormatted> recentTrips = new RecentTripMapper(timeFormat).getRecentTripsFromCursor(delphiObuApplicationContext, measurementSystemType, cursor);

                addEmptyTripRecordsIfNecessary(recentTrips);

                // Only the trip fields marked with Gson's @Expose annotation are serialized.
                pushDataToWebView("setAlertTripHealth", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(recentTrips));

                break;
            case 5:

                // get recent stored vehicle vehicleDTC (top 3)
                List<VehicleHealthFormatted> vehicleDTCs =
                        DelphiObuContent.DTCContent.getFormattedDTCS(delphiObuApplicationContext, timeFormat, cursor);

                addEmptyDtcRecordsIfNecessary(vehicleDTCs);

                pushDataToWebView("setAlertTripHealth", new Gson().toJson(vehicleDTCs));

                break;
            case 6:

                // Combines the serviceHelper request state with the stored snapshot row; the
                // status message is dispatched only once no snapshot is in progress.
                boolean inProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(serviceHelper, cursor);

                setSnapshotInProgress(inProgress);

                if (!inProgress) {
                    snapshotStatusMsgDispatcher.dispatch(this, cursor, vehicleId);
                }

                break;
            case 7:
                ObuVehicleInfo obuVehicleInfo = DelphiObuContent.ObuVehicleContent.getObuVehicleInfo(cursor);

                // With no OBU row nothing is pushed, so neither premium nor hotspot status is
                // updated.
                if (obuVehicleInfo != null) {
                    pushDataToWebView("setPremiumObu", new Gson().toJson(obuVehicleInfo));

                    WifiStatusFormatted wifiStatusFormatted = new WifiStatusFormatted();
                    // The hotspot counts as enabled only when hotspotMode equals "ENABLED",
                    // ignoring case.
                    wifiStatusFormatted.setWifiHotspotEnabled(obuVehicleInfo.getHotspotMode().equalsIgnoreCase("ENABLED"));
                    pushDataToWebView("setWifiHotspotStatus", new Gson().toJson(wifiStatusFormatted));
                }

                break;
            case 8:
                StaticMapDimensions dimensions = userConfigurationManager.getStaticMapDimensions();

                // Both dimensions being zero means none have been stored yet, so the page is sent
                // setMapImageDimensions. The interface method of the same name stores them, so
                // later loads take the else branch; a width of 0 with a height of 200 already
                // takes the else branch.
                if (dimensions.width == 0 && dimensions.height == 0) {
                    pushDataToWebView("setMapImageDimensions", null);
                } else {
                    staticMapUpdater.setImageDimensions(dimensions.width, dimensions.height);
                }

                VehicleStaticMap vehicleStaticMap = DelphiObuContent.VehicleStaticMapContent.getVehicleStaticMap(cursor);

                // With no stored map, the location falls back to (0, 0) and the locale to the app
                // locale, and no image URL is pushed.
                if (vehicleStaticMap != null) {
                    staticMapUpdater.setMapLocation(new LatLon(vehicleStaticMap.latitude, vehicleStaticMap.longitude));
                    staticMapUpdater.setMapLocale(vehicleStaticMap.mapLocale);
                    refreshMapImage(vehicleStaticMap.mapUrl);
                } else {
                    staticMapUpdater.setMapLocation(new LatLon(0, 0));
                    staticMapUpdater.setMapLocale(appConfigurationManager.retrieveAppLocale());
                }

                break;
            case 9:
                Address address = DelphiObuContent.VehicleAddressContent.getVehicleAddress(cursor);

                // As in case 8, a missing row falls back to (0, 0) and the app locale.
                if (address != null) {
                    addressUpdater.setAddressLocation(new LatLon(address.latitude, address.longitude));
                    addressUpdater.setAddressLocale(address.addressLocale);
                } else {
                    addressUpdater.setAddressLocation(new LatLon(0, 0));
                    addressUpdater.setAddressLocale(appConfigurationManager.retrieveAppLocale());
                }

                // Sent even when address is null, in which case Gson produces the JSON text null.
                pushDataToWebView("setVehicleAddress", new Gson().toJson(address));

                break;
            case 10:
                // When eco-drive is unsupported, only the visibility flag is sent and the cursor
                // is not read.
                if (delphiConfigurationManager.isEcoDriveSupported()) {
                    pushDataToWebView("setEcoDriveVisible", "true");

                    EcoDrive ecoDrive = DelphiObuContent.EcoDriveContent.getEcoDrive(cursor);

                    pushDataToWebView("setEcoDriveInfo", new Gson().toJson(ecoDrive));
                } else {
                    pushDataToWebView("setEcoDriveVisible", "false");
                }
                break;
        }
    }
    /**
     * The fragment keeps no reference to any loader cursor in a field, so there is nothing to
     * clear here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    private void addEmptyTripRecordsIfNecessary(List<RecentTripFormatted> trips) {
        // The list is padded to three entries for the template; longer lists are left as they are.
        while (trips.size() < 3) {
            trips.add(new RecentTripFormatted());
        }
    }

    private void addEmptyAlertRecordsIfNecessary(List<VehicleAlertFormatted> alertList) {
        while (alertList.size() < 5) {
            alertList.add(new VehicleAlertFormatted());
        }
    }

    private void addEmptyDtcRecordsIfNecessary(List<VehicleHealthFormatted> dtcList) {
        // An empty list first gets one entry holding the no-trouble-codes message, then two
        // blanks, for three entries in all; one real DTC gets two blanks added.
        if (dtcList.isEmpty()) {
            // Show the "no troubles" message
            VehicleHealthFormatted vhf = new VehicleHealthFormatted();
            vhf.setDashboardFormattedString(getString(R.string.obu__page_dashboard_health_noTroubleCodes));
            dtcList.add(vhf);
        }
        // Make sure we have three array entries.
        while (dtcList.size() < 3) {
            dtcList.add(new VehicleHealthFormatted());
        }
    }

    private void refreshMapImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Appending a timestamp defeats caching of the image.
            url = url + "?t=" + String.valueOf((new Date()).getTime());
            // Empty or null URLs push nothing, so the page keeps its current image.
            pushDataToWebView("setMapUrl", new Gson().toJson(url));
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Utilities

    /**
     * @return a dataMask java hash structure where the dataMask.enum is the key and dataMask is the value
     */
    private Hashtable<String, DataMask> getDataMaskHash() {
        Hashtable<String, DataMask> dataMaskHash;
        Cursor cursor = null;
        try {
            // This synchronous query is made on each call; the cursor is closed in the finally
            // block even if getDataMasks throws.
            cursor = getActivity().getContentResolver().query(
                    DelphiObuContent.DataMaskContent.CONTENT_URI,
                    DelphiObuContent.DataMaskContent.CONTENT_PROJECTION,
                    "vehicleId = ?",
                    new String[]{vehicleId}, null);

            dataMaskHash = DelphiObuContent.DataMaskContent.getDataMasks(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataMaskHash;
    }

    /**
     * @return Loads the data masks from the local data store and checks for a datamask directive on the dataMaskEnum type
     * @param dataMaskEnum
     */
    private boolean getDataMask(String dataMaskEnum) {
        return getDataMask(dataMaskEnum, getDataMaskHash());
    }

    /**
     * @param dataMaskEnum
     * @param dataMaskHash is a java hash of DataMask objects
     * @return true if the DataMask.available==true
     */
    public boolean getDataMask(String dataMaskEnum, Hashtable<String, DataMask> dataMaskHash) {
        // Returns false when the hash is null or has no entry for the key.
        boolean dataMaskEnabled = false;
        DataMask dataMask;
        if (dataMaskHash != null) {
            dataMask = dataMaskHash.get(dataMaskEnum);
            if (dataMask != null) {
                dataMaskEnabled = dataMask.available;
            }
        }
        return dataMaskEnabled;
    }

    private void showPasscodeLockAlert() {
        // The flag is cleared before the dialog is built, so a later onResume does not show it
        // again.
        pincodeManager.setPincodeLockForcedLogout(false);

        DialogFragment lockoutAlertDialog = AlertDialogFragment.builder(getActivity().getApplicationContext())
                .title(R.string.obu__dialog_pincode_lockout)
                .message(getString(R.string.obu__dialog_pincode_lockedoutmessage, 5))
                .negative(R.string.obu__common_no, null)
                .positive(R.string.obu__common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // take user to settings menu.
                        Intent i = new Intent(getActivity(), SettingsActivity.class);
                        // Tells SettingsActivity to show its navigation drawer.
                        i.putExtra("useNavigationDrawer", true);
                        startActivity(i);
                    }
                })
                .build();

        super.showDialog(lockoutAlertDialog, "ALERT_DIALOG");
    }

    public String getVehicleId() {
        // Used by the JavaScript interface to open the odometer screen for this vehicle.
        return this.vehicleId;
    }

    private DialogFragment createMessageDialog(String title, String message) {
        // A cancellable dialog with only an OK button, used for the request error messages.
        return AlertDialogFragment.builder(getActivity().getApplicationContext())
                .title(title)
                .message(message)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build();
    }

}
