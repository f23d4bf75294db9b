/*
 * Shows a web form for a vehicle's make, model, VIN and year, and sends the changes to the server.
 * onCreate takes the user id from the host activity and the vehicle id from the arguments, then
 * starts loader 1. That loader queries the stored vehicle row for this vehicle and user.
 * onLoadFinished fills the template map and regenerates and reloads the page. The page calls
 * updateVehicleIdentification; the returned request id is kept and also saved across recreation.
 * The result callbacks act only on that id, closing the screen on success or showing an error
 * dialog on failure. The request listener is registered only between onResume and onPause.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonVehicleIdentificationSettingParam;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class VehicleIdentificationSettingFragment extends
        AbstractVelocityWebviewFragment<VehicleIdentificationSettingFragment> implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private String userId;
    private String vehicleId;
    private VehicleInfo vehicleInfo;

    @Inject
    private AppConfigurationManager appConfigurationManager;
    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;
    @Inject
    @Named("VehicleInformationMakesResourcePath")
    private String makesResourcePathUri;
    @Inject
    @Named("VehicleInformationModelsResourcePath")
    private String modelsResourcePathUri;
    @Inject
    @Named("VehicleInformationYearsResourcePath")
    private String yearsResourcePathUri;
    @Inject
    private DelphiRequestHelper requestHelper;

    /**
     * Id that requestHelper returns for the update. It stays 0 until an update is sent or restored
     * from saved state.
     */
    private int requestId_updateVehicleIdentification;

    private Map<String, Object> velocityObjectMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a VehicleIdentificationSettingActivity, or this cast throws.
        userId = ((VehicleIdentificationSettingActivity) getActivity()).getAuthenticatedUserId();
        if (userId==null) {
            throw new IllegalStateException("Please provide a valid userId");
        }

        if (savedInstanceState != null
                && savedInstanceState
                        .containsKey("REQUEST_ID_UPDATE_VEHICLE_IDENTIFICATION")) {
            requestId_updateVehicleIdentification = savedInstanceState
                    .getInt("REQUEST_ID_UPDATE_VEHICLE_IDENTIFICATION");
        }

        Bundle arguments = getArguments();
        // Without arguments, vehicleId stays null and no exception is thrown here.
        if (arguments != null) {
            vehicleId = arguments.getString("vehicleId");

            if (vehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
        }

        // Runs the query again on each creation instead of keeping an earlier result.
        // onLoadFinished then rebuilds the page.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public String getLogTag() {
        return VehicleIdentificationSettingFragment.class.getSimpleName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REQUEST_ID_UPDATE_VEHICLE_IDENTIFICATION",
                requestId_updateVehicleIdentification);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so results arrive only while the fragment is in the
        // foreground.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // After recreation, the dialog comes back only if the saved request is still running;
        // otherwise it is hidden.
        showProgressDialog(requestHelper.isRequestInProgress(requestId_updateVehicleIdentification));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderIndex, Bundle arguments) {
        // Stays null for any loader id other than 1, or when there is no application context.
        Loader<Cursor> loader = null;
        Context applicationContext = getActivity().getApplicationContext();
        if (applicationContext != null) {
            if (loaderIndex == 1) {
                CursorLoader cursorLoader = new CursorLoader(applicationContext);
                cursorLoader.setUri(DelphiObuContent.VehicleContent.CONTENT_URI);
                cursorLoader.setProjection(DelphiObuContent.VehicleContent.CONTENT_PROJECTION);
                cursorLoader.setSelection("vehicleId = ? AND userId = ?");
                // Bound in order to the two placeholders: vehicleId first, then userId.
                cursorLoader.setSelectionArgs(new String[]{vehicleId, userId});

                loader = cursorLoader;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 1) {
            if (data != null) {
                // An empty cursor leaves vehicleInfo as it was, which is null on a first load. The
                // page is still rendered with that value.
                if (data.moveToFirst()) {
                    vehicleInfo = DelphiObuContent.VehicleContent.getVehicleInfo(getContext(), data);
                }
            }

            String language = appConfigurationManager.retrieveAppLocale();
            velocityObjectMap = new HashMap<String, Object>();
            // Each path template gets the app locale in place of "{language}". For example, with
            // locale "fr", "a/{language}/b" becomes "a/fr/b".
            velocityObjectMap.put("makesResourcePathUri",
                    makesResourcePathUri.replace("{language}", language));
            velocityObjectMap.put("modelsResourcePathUri",
                    modelsResourcePathUri.replace("{language}", language));
            velocityObjectMap.put("yearsResourcePathUri",
                    yearsResourcePathUri.replace("{language}", language));
            velocityObjectMap.put("vehicle", vehicleInfo);
            velocityObjectMap.put("authToken", getAuthenticationToken());
            velocityObjectMap.put("chromeVinDecodingAvailable", delphiConfigurationManager.isUseChromeVINDecodingSupported());

            // The template is rebuilt from the new map, and the WebView is then reloaded so the
            // page shows it. This repeats on every load result.
            super.generateVelocityTemplate();
            super.reloadWebViewContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { /* unused */}

    @Override
    protected String getTemplateFilename() {
        return "vehicle_identification_setting_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    private String getAuthenticationToken() {
        String token = appConfigurationManager.retrieveAuthenticationToken();
        // Adds the WRAP scheme text in front of the stored token. The page receives this as
        // authToken.
        return "WRAP access_token = " + token;
    }

    private void showProgressDialog(boolean visible) {
        super.showNonCancellableProgressDialog(visible, R.string.obu__common_pleaseWait,
                R.string.obu__dialog_common_updatingInfo);
    }

    @Override
    public BaseJSInterface<VehicleIdentificationSettingFragment> getJSInterface() {
        return new VehicleIdentificationSettingJSInterface(this);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // Requests that share this listener end up here too; any other id is ignored.
        if (requestId == requestId_updateVehicleIdentification) {
            showProgressDialog(false);
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        if (requestId == requestId_updateVehicleIdentification) {
            showProgressDialog(false);

            // The server's status message is used when one is present; an empty one falls back to
            // the generic "complete data" text.
            String encodedProblem = RequestHelperUtil.getStatusMsg(payload);
            String message = "";

            if (TextUtils.isEmpty(encodedProblem)) {
                message = getString(R.string.obu__error_common_completedata);
            } else {
                message = encodedProblem;
            }

            showOkMessageDialog(getString(R.string.obu__common_error),
                    message);
        }
    }

    private void showOkMessageDialog(String title, String message) {
        showDialog(AlertDialogFragment
                .builder(getActivity()).title(title).message(message)
                .positive(R.string.obu__common_ok, null).cancellable(true, null).build(), "ALERT_DIALOG");
    }

    private class VehicleIdentificationSettingJSInterface extends
            BaseJSInterface<VehicleIdentificationSettingFragment> {
        public VehicleIdentificationSettingJSInterface(
                VehicleIdentificationSettingFragment fragment) {
            super(fragment);
        }

        @JavascriptInterface
        public void updateVehicleIdentification(String jsonData) {
            // Only make, model, VIN and year come from the page. The vehicle id, connected OBU id,
            // nickname and description come from the loaded data, so this form leaves them
            // unchanged.
            JsonVehicleIdentificationSettingParam param = new Gson().fromJson(jsonData,
                    JsonVehicleIdentificationSettingParam.class);

            // Convert vehicle data
            VehicleIdentification vehicleIdentification = new VehicleIdentification(vehicleId,
                    param.getMake(), param.getModel(), param.getVin(), param.getYear(),
                    vehicleInfo.getConnectedObuId(), vehicleInfo.getNickname(),
                    vehicleInfo.getDescription());
            // Stored before the dialog is shown, so onResume and the result callbacks can match
            // this request.
            requestId_updateVehicleIdentification = requestHelper.updateVehicleIdentification(
                    userId, vehicleIdentification);

            showProgressDialog(true);
        }

        @JavascriptInterface
        public void showProgressBar(String display) {
            // JavaScript calls arrive off the UI thread, so the progress bar change is posted to
            // it. The string "true", in any letter case, shows the bar; any other value hides it.
            VehicleIdentificationSettingFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppCompatActivity sfAct = (AppCompatActivity) VehicleIdentificationSettingFragment.this.getActivity();
                    if (sfAct != null) {
                        sfAct.setSupportProgressBarIndeterminateVisibility(
                                Boolean.parseBoolean(display));
                    }
                }
            });
        }
    }
}
