/*
 * Lets the user set the notification time zone from a Velocity-rendered web view and saves it to
 * the user profile. The template map is created empty, so the page gets no values from this
 * fragment. NotificationTimeZoneJSInterface passes the chosen zone to updateNotificationTimeZone,
 * which starts a save request and stores its id in a static field also kept in the saved state
 * bundle. Results arrive while resumed; a matching result removes the listener and hides progress,
 * then success ends the activity and failure shows an alert.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class NotificationTimeZoneSettingsFragment extends AbstractVelocityWebviewFragment<NotificationLocaleSettingFragment> {

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private UserConfigurationManager userConfigurationManager;
    private Map<String, Object> velocityObjectMap;
    private String userId;
    /**
     * Static, so the id is shared by all instances of this fragment and also written to the saved
     * state bundle.
     */
    private static int requestId_saveUserProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored only on recreation, defaulting to 0 when the key is absent.
            requestId_saveUserProfile = savedInstanceState.getInt("REQUEST_ID_SAVE_USER_PROFILE", 0);
        }
        try {
            // The cast requires a DelphiMenuActivity host; a NumberFormatException is rethrown as
            // IllegalStateException.
            userId = ((DelphiMenuActivity) getActivity()).getAuthenticatedUserId();
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Please provide a valid userId");
        }

        initializeHtmlData();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("REQUEST_ID_SAVE_USER_PROFILE", requestId_saveUserProfile);
    }

    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());

        // Shows the progress dialog again if the last save is still running, for example after a
        // rotation.
        boolean inProgress = requestHelper.isRequestInProgress(requestId_saveUserProfile);

        showProgress(inProgress);
    }

    private void showProgress(boolean show){
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_updatingInfo);
    }

    @Override
    public String getLogTag() {
        return NotificationTimeZoneSettingsFragment.class.getSimpleName();
    }

    protected void initializeHtmlData() {
        // Left empty, so the template renders with no values from this fragment.
        velocityObjectMap = new HashMap<>();

        generateVelocityTemplate();
    }

    @Override
    public BaseJSInterface<NotificationTimeZoneSettingsFragment> getJSInterface() {
        return new NotificationTimeZoneJSInterface(this);
    }

    @Override
    protected String getTemplateFilename() {
        return "timezone_settings_template.vtl";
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
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        if (requestId == requestId_saveUserProfile) {
            // The listener is removed as soon as the save finishes; onResume adds it back if the
            // fragment resumes again.
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
            showProgress(false);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        if (requestId == requestId_saveUserProfile) {
            requestHelper.removeOnRequestFinishedListener(getRequestManager());

            showProgress(false);

            String errorTitle = getString(R.string.obu__dialog_settings_accountSettings_userSettings_notificationTimeZone_changeError);
            String errorMessage = RequestHelperUtil.getStatusMsg(payload);

            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getString(R.string.obu__dialog_common_unknownErrorOccurred);
            }

            // Built without a cancellable call, so its dismiss behaviour is the builder's default.
            AlertDialogFragment alertDialog = AlertDialogFragment.builder(getContext()).title(errorTitle).message(errorMessage).positive(R.string.obu__common_ok, null).build();
            super.showDialog(alertDialog, "ALERT_DIALOG");
        }
    }

    public void updateNotificationTimeZone(String timeZone) {
        showProgress(true);

        // Starts from this user's stored profile values, so only the time zone field changes.
        UserProfileInfo currentUserProfileValues = RequestHelperUtil.getCurrentUserProfileBooleanValues(getContext().getContentResolver(), userId);

        currentUserProfileValues.notificationTimeZone = timeZone;

        // The new id replaces any earlier one, so callbacks for older requests no longer match.
        requestId_saveUserProfile = requestHelper.setUserProfileInfo(userId, currentUserProfileValues);
    }
}
