/*
 * Shows a web view page, rendered from a Velocity template, where the signed-in user picks
 * imperial or metric units, and saves that choice to the user profile through the request helper.
 * onCreate reads the user id from the hosting menu activity and fills the template map with both
 * unit names and the current setting before rendering. The page calls back through
 * MeasurementSettingsJSInterface into setSystemOfMeasurement, which starts a save request and
 * keeps its id. Results are delivered only between onResume and onPause, where the listener is
 * added and removed; success ends the activity and failure shows an alert.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class MeasurementSettingsFragment extends AbstractVelocityWebviewFragment<MeasurementSettingsFragment> {

    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private UserConfigurationManager userConfigurationManager;
    private String userId;
    private Map<String, Object> velocityObjectMap;

    /**
     * Static, so one value is shared by every instance of this fragment for the life of the class;
     * it is also written to the saved state bundle under REQUEST_ID_USER_PROFILE.
     */
    private static int saveUserProfileRequestId;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Restores the id only on recreation, with 0 when the bundle has no entry; on first
        // creation the static value is left as it is.
        if( savedInstanceState != null ) {
            saveUserProfileRequestId = savedInstanceState.getInt( "REQUEST_ID_USER_PROFILE", 0 );
        }
        try {
            // The cast requires a DelphiMenuActivity host; a NumberFormatException while reading
            // the id is rethrown as IllegalStateException, so creation stops.
            userId = ( (DelphiMenuActivity) getActivity() ).getAuthenticatedUserId();
        }
        catch( NumberFormatException e ) {
            throw new IllegalStateException( "Please provide a valid userId" );
        }

        // The template map must exist before rendering, so it is filled and rendered here, once
        // per creation.
        initializeHtmlData();
    }

    @Override
    public void onSaveInstanceState( Bundle bundle ) {
        super.onSaveInstanceState( bundle );
        bundle.putInt( "REQUEST_ID_USER_PROFILE", saveUserProfileRequestId );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so request results that finish while paused are not delivered
        // here; onResume then checks the request state again.
        requestHelper.removeOnRequestFinishedListener( getRequestManager() );
    }

    @Override
    public void onResume() {
        super.onResume();

        requestHelper.addOnRequestFinishedListener( getRequestManager() );

        // Shows the progress dialog again if the saved request is still running, for example after
        // a rotation, and hides it otherwise.
        showProgress( requestHelper.isRequestInProgress( saveUserProfileRequestId ) );
    }

    @Override
    public String getLogTag() {
        return MeasurementSettingsFragment.class.getSimpleName();
    }

    protected void initializeHtmlData() {
        velocityObjectMap = new HashMap<String, Object>();
        // The template receives both unit names and the current one, as strings from
        // MeasurementSystemType, to compare against each other.
        velocityObjectMap.put( "imperial", MeasurementSystemType.IMPERIAL.toString() );
        velocityObjectMap.put( "metric", MeasurementSystemType.METRIC.toString() );
        velocityObjectMap.put( "measurementSystem", userConfigurationManager.getMeasurementSystemType().toString() );

        generateVelocityTemplate();
    }

    @Override
    public BaseJSInterface<MeasurementSettingsFragment> getJSInterface() {
        return new MeasurementSettingsJSInterface( this );
    }

    @Override
    protected String getTemplateFilename() {
        return "measurement_settings_template.vtl";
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
        // Results for any other request id are ignored.
        if( requestId == saveUserProfileRequestId ) {
            showProgress( false );
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed( int requestId, int resultCode, Bundle payload ) {
        if( requestId == saveUserProfileRequestId ) {
            showProgress( false );
            String errorMessage = RequestHelperUtil.getStatusMsg( payload );
            // Falls back to the generic unknown-error string when the payload carries no status
            // message.
            if( TextUtils.isEmpty( errorMessage ) ) {
                errorMessage = getString( R.string.obu__dialog_common_unknownErrorOccurred );
            }
            if( !TextUtils.isEmpty( errorMessage ) ) {
                // A non-cancellable alert with a single OK button and no click handler.
                AlertDialogFragment alertDialog = AlertDialogFragment.builder( getActivity() ).title(
                        R.string.obu__dialog_settings_accountSettings_measurementSystem_changeError ).message( errorMessage ).positive(
                        R.string.obu__common_ok, null ).cancellable( false, null ).build();
                super.showDialog( alertDialog, "ALERT_DIALOG" );
            }
        }
    }

    protected void setSystemOfMeasurement( String measurementSystem ) {
        showProgress( true );

        // Starts from this user's stored profile values, read through the content resolver, so
        // only the measurement field changes and the rest are sent back as stored.
        UserProfileInfo currentUserProfileValues = RequestHelperUtil.getCurrentUserProfileBooleanValues( getContext().getContentResolver(),
                userId );

        currentUserProfileValues.measurementSystem = measurementSystem;

        // The new id replaces the previous one, so callbacks for an older request no longer match
        // and are ignored.
        saveUserProfileRequestId = requestHelper.setUserProfileInfo( userId, currentUserProfileValues );
    }

    private void showProgress( boolean showProgress ) {
        showNonCancellableProgressDialog( showProgress, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_updatingInfo );
    }

}
