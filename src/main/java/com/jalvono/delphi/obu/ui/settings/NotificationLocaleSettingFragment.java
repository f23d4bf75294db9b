/*
 * Shows the notification language choice in a Velocity-rendered web view and saves the user's pick
 * to the user profile. onCreate restores the pending save request id, reads the user id from the
 * host activity, and fills the template with the locale list from the fragment arguments and the
 * current notification locale in backend form. The inner JS interface receives the page's choice
 * and calls updateNotificationLocale, which starts the save and records its request id. Finished
 * requests arrive while resumed: a matching success ends the activity, and every failure shows an
 * alert.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.localization.LocaleCode;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.LocaleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class NotificationLocaleSettingFragment extends AbstractVelocityWebviewFragment<NotificationLocaleSettingFragment> {

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private UserConfigurationManager userConfigurationManager;
    private Map<String, Object> velocityObjectMap;
    /**
     * Instance field: 0 until a save starts, or -1 when restored from a bundle with no entry.
     */
    private int requestId_saveUserProfile;
    private String userId;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if( savedInstanceState != null ) {
            requestId_saveUserProfile = savedInstanceState.getInt( "REQID_USER_PROFILE", -1 );
        }
        try {
            // The cast requires NotificationLocaleSettingActivity as host; a NumberFormatException
            // is rethrown as IllegalStateException.
            userId = ( (NotificationLocaleSettingActivity) getActivity() ).getAuthenticatedUserId();
        }
        catch( NumberFormatException e ) {
            throw new IllegalStateException( "Please provide a valid userId" );
        }

        // The locale list comes from the arguments the host activity built from its intent extras.
        initializeWebView( getLocaleCodes() );
    }

    @Override
    public void onSaveInstanceState( Bundle bundle ) {
        super.onSaveInstanceState( bundle );
        bundle.putInt( "REQID_USER_PROFILE", requestId_saveUserProfile );
    }

    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener( getRequestManager() );
    }

    @Override
    public void onResume() {
        super.onResume();

        requestHelper.addOnRequestFinishedListener( getRequestManager() );

        boolean inProgress = requestHelper.isRequestInProgress( requestId_saveUserProfile );
        showNonCancellableProgressDialog( inProgress, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_updatingInfo );
    }

    @Override
    public String getLogTag() {
        return NotificationLocaleSettingFragment.class.getSimpleName();
    }

    @Override
    public BaseJSInterface<NotificationLocaleSettingFragment> getJSInterface() {
        return new NotificationLocaleSettingJSInterface( this );
    }

    @Override
    protected String getTemplateFilename() {
        return "notification_locale_setting_template.vtl";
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
    public void onRequestSuccessful( int requestId, int resultCode, Bundle payload ) {
        // Progress is hidden for any finished request, but only the profile save ends the
        // activity; getActivity is null once the fragment is detached, hence the check.
        showNonCancellableProgressDialog( false, 0, 0 );
        if( requestId == requestId_saveUserProfile ) {
            if( getActivity() != null ) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRequestFailed( int requestId, int resultCode, Bundle payload ) {
        // Title used for failures of other requests; the save request gets its own title below,
        // and every failure reaches the alert.
        int dialogTitle = R.string.obu__common_error;

        showNonCancellableProgressDialog( false, 0, 0 );

        if( requestId == requestId_saveUserProfile ) {
            dialogTitle = R.string.obu__dialog_settings_accountSettings_userSettings_notificationLanguageSettings_changeError;
        }

        String errorMessage = RequestHelperUtil.getStatusMsg( payload );

        if( TextUtils.isEmpty( errorMessage ) ) {
            errorMessage = getString( R.string.obu__dialog_common_unknownErrorOccurred );
        }

        showAlertDialog( dialogTitle, errorMessage );
    }

    private void showAlertDialog( int title, String message ) {
        AlertDialogFragment alertDialog = AlertDialogFragment.builder( getActivity() ).title( title ).message( message ).positive(
                R.string.obu__common_ok, null ).cancellable( false, null ).build();
        showDialog( alertDialog, "ALERT_DIALOG" );
    }

    private void initializeWebView( List<LocaleCode> localeCodes ) {
        velocityObjectMap = new HashMap<String, Object>();
        velocityObjectMap.put( "locales", localeCodes );
        // The stored locale goes through the same backend conversion as the saved value in
        // updateNotificationLocale, so both use one naming form.
        velocityObjectMap.put( "notificationLocale", LocaleUtil.convertLocaleNameForBackend( userConfigurationManager.getNotificationLocale() ) );

        generateVelocityTemplate();
    }

    public void updateNotificationLocale( String locale ) {
        showNonCancellableProgressDialog( true, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_updatingInfo );

        // Starts from this user's stored profile values, so only the notification locale changes
        // before the profile is sent.
        UserProfileInfo currentUserProfileValues = RequestHelperUtil.getCurrentUserProfileBooleanValues( getContext().getContentResolver(),
                userId );

        currentUserProfileValues.notificationLocale = LocaleUtil.convertLocaleNameForBackend( locale );

        requestId_saveUserProfile = requestHelper.setUserProfileInfo( userId, currentUserProfileValues );

        requestHelper.addOnRequestFinishedListener( getRequestManager() );
    }

    private List<LocaleCode> getLocaleCodes() {
        // Reads the list stored by NotificationLocaleSettingActivity.startActivity under the same
        // key.
        return getArguments().getParcelableArrayList( "com.jalvono.delphi.obu.extra.localeCodes" );
    }

    /**
     * Non-static inner class, so each instance also holds the enclosing fragment; calls go to the
     * fragment passed to the constructor.
     */
    public class NotificationLocaleSettingJSInterface extends BaseJSInterface<NotificationLocaleSettingFragment> {

        public NotificationLocaleSettingJSInterface(NotificationLocaleSettingFragment fragment) {
            super( fragment );
        }

        @JavascriptInterface
        public void updateLocale( String jsonStr ) {
            try {
                JSONObject json = new JSONObject( jsonStr );
                // A missing notificationLocale key throws JSONException, so nothing is saved and
                // no progress dialog appears.
                String locale = json.getString( "notificationLocale" );

                fragment.updateNotificationLocale( locale );

            }
            catch( JSONException e ) {
                Ln.d( e );
            }
        }
    }

}
