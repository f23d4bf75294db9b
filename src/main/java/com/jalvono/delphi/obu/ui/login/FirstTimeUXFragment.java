/*
 * Renders the no-vehicles page from the no_vehicles.vtl template and gives its JavaScript two
 * actions: open the configured OBD locator link, or retry loading the user's info. A retry starts
 * a user-info request through the request helper. The returned id is stored in userInfoRequestId
 * and kept across recreation, so completion callbacks can be matched to it. On success the vehicle
 * content provider is queried for the authenticated user, and if a vehicle row exists the car
 * status screen starts and this activity finishes. On failure a toast shows the server status
 * message or a generic error.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.ui.status.BaseCarStatusActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shown when the user has no vehicles.
 */
public class FirstTimeUXFragment extends AbstractVelocityWebviewFragment<FirstTimeUXFragment> {

    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;

    @Inject
    private AppConfigurationManager appConfigurationManager;

    @Inject
    private ExternalConfigurationManager externalConfigurationManager;

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private SessionManager sessionManager;

    @Inject
    private Tracker tracker;

    /**
     * Id returned by the last getUserInfo call. It stays 0 on a fresh create until a retry runs.
     * After recreation it is restored from the saved state, or set to -1 if the key is absent.
     */
    private int userInfoRequestId;

    private static final String REQUEST_ID_USER_INFO = "REQUEST_ID_USER_INFO";

    /**
     * Built in initializeHtmlData and returned as-is by getVelocityObjectMap, so it must be filled
     * before generateVelocityTemplate runs.
     */
    private Map<String, Object> velocityObjectMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the id lets onResume and the result callbacks still recognise a request
        // started before recreation.
        if (savedInstanceState != null) {
            userInfoRequestId = savedInstanceState.getInt(REQUEST_ID_USER_INFO, -1);
        }

        initializeHtmlData();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt(REQUEST_ID_USER_INFO, userInfoRequestId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so request results are only handled
        // while the fragment is resumed.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Shows the blocking progress dialog again when the stored request is still running, for
        // example after rotation, and hides it otherwise.
        showProgressDialog(requestHelper.isRequestInProgress(userInfoRequestId));

        // Analytics.
        tracker.send(new AppView("No Vehicles Screen"));
    }

    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public String getLogTag() {
        return FirstTimeUXFragment.class.getSimpleName();
    }

    protected void initializeHtmlData() {
        // Populate with data to be referenced in the velocity template.
        velocityObjectMap = new HashMap<String, Object>();

        // Uses the same configuration check as shouldShowObdLocatorButton, so the template's
        // button state matches what the obdlocator callback will allow.
        velocityObjectMap.put("isAccessObuLocatorPermitted", delphiConfigurationManager.isAccessOBDLocatorSupported());
        // Both messages are loaded from string resources after AppNameUtil replaces the tenant
        // service title token in them.
        velocityObjectMap.put("noVehiclesMessage", AppNameUtil.replaceTenantServiceTitleToken(
                getActivity(),
                R.string.obu__page_login_noVehicle_noVehiclesDetected));
        velocityObjectMap.put("retryInstructions", AppNameUtil.replaceTenantServiceTitleToken(
                getActivity(),
                R.string.obu__page_login_noVehicle_retryInstructions));

        // Order matters: the map is filled first, then the template is generated from it, then the
        // web view reloads with the result.
        super.generateVelocityTemplate();
        super.reloadWebViewContent();
    }

    @Override
    protected String getTemplateFilename() {
        return "no_vehicles.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "no_vehicles.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        // Populate with data to be referenced in the velocity template.
        // retrieve object from initialized data in initializeHtmlData
        return velocityObjectMap;
    }

    @Override
    public BaseJSInterface<FirstTimeUXFragment> getJSInterface() {
        return new FirstTimeUXJSInterface(this);
    }

    private class FirstTimeUXJSInterface extends BaseJSInterface<FirstTimeUXFragment> {

        public FirstTimeUXJSInterface(FirstTimeUXFragment parent) {
            super(parent);
        }

        /**
         * JavaScript callback that ignores its argument. It does nothing unless locator access is
         * supported. Otherwise it opens the OBDLocator URL from external configuration with an
         * ACTION_VIEW intent.
         */
        @JavascriptInterface
        public void obdlocator(String jsonValues) {
            if (shouldShowObdLocatorButton()) {
                String obdLocatorUrl = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.OBDLocator);
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(obdLocatorUrl));
                startActivity(webIntent);
            }
        }

        /**
         * JavaScript callback for the retry button; its argument is unused.
         */
        @JavascriptInterface
        public void retry(String jsonValues) {
            startUserInfoRequest();
        }
    }

    @Override
    public void onRequestSuccessful(int requestId, int statusCode, Bundle resultData) {
        // Results for any other request id are ignored.
        if (requestId == userInfoRequestId) {
            showProgressDialog(false);

            ContentResolver resolver = getContext().getContentResolver();

            // The cast requires the host activity to be a DelphiActivity.
            final String userId = ((DelphiActivity) getActivity()).getAuthenticatedUserId();
            // The user id is bound through the "?" placeholder rather than concatenated into the
            // selection.
            Cursor cursor = resolver.query(DelphiObuContent.VehicleContent.CONTENT_URI, DelphiObuContent.VehicleContent.CONTENT_PROJECTION, "userId = ?", new String[]{userId}, null);
            try {
                // Any row at all means the user now has a vehicle. With no rows, or a null cursor,
                // the user stays on this page with the dialog hidden.
                if (cursor != null && cursor.moveToFirst()) {
                    BaseCarStatusActivity.startActivity(getContext());
                    getActivity().finish();
                }
            } finally {
                // The cursor is closed in finally so it is released even if starting the activity
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onRequestFailed(int requestId, int statusCode, Bundle resultData) {
        if (requestId == userInfoRequestId) {
            showProgressDialog(false);

            // With null resultData the progress dialog is hidden and nothing else is shown.
            if (resultData != null) {
                String statusMessage = RequestHelperUtil.getStatusMsg(resultData);

                // An empty or null status message falls back to the generic common error string.
                if (TextUtils.isEmpty(statusMessage)) {
                    statusMessage = getString(R.string.obu__common_error);
                }

                showToast(statusMessage, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Non-cancellable, so the user cannot dismiss it while the user-info request is running.
     */
    public void showProgressDialog(boolean show) {
        super.showNonCancellableProgressDialog(show,
                R.string.obu__common_pleaseWait,
                R.string.obu__page_settings_vehicleSettings_details_vehicleRefreshInProgressMsg);
    }


    /**
     * Shows the dialog before starting the request. It then overwrites userInfoRequestId, so only
     * the latest retry's result is handled. The id sent is the session manager's user id, turned
     * into a string.
     */
    public void startUserInfoRequest() {
        showProgressDialog(true);
        userInfoRequestId = requestHelper.getUserInfo(String.valueOf(sessionManager.getSessionUserId()));
    }

    private boolean shouldShowObdLocatorButton() {
        return delphiConfigurationManager.isAccessOBDLocatorSupported();
    }
}
