/*
 * Hosts the web form where a first-time user sets a username and password, and follows the
 * resulting request. A submit from the page calls login, which starts a setUserCredential request
 * and stores its id. onRequestSuccessful and onRequestFailed match on that id to close the
 * progress dialog, and a success whose code is not -1 forwards to the next activity. A cursor
 * loader watches the user's profile row, and a non-empty changing-profile result there is shown as
 * an error and then cleared.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

import java.util.HashMap;
import java.util.Map;

public class FirstTimeCredentialUpdaterFragment extends AbstractVelocityWebviewFragment<FirstTimeCredentialUpdaterFragment>
        implements LoaderManager.LoaderCallbacks<Cursor> {

    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private Tracker tracker;

    private String userId;
    /**
     * Read from the activity intent extra passwordChangeRequired, which defaults to false; when
     * true, the page hides its username field.
     */
    private boolean passwordChangedRequired;

    /**
     * Static, so every instance shares it within the process. It is also written to and read from
     * the instance state, where -1 is the default when the key is absent.
     */
    private static int setUsernamePasswordRequestId;

    private Map<String, Object> velocityObjectMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending request id so onResume can reopen the progress dialog if that
        // request is still running.
        if (savedInstanceState != null) {
            setUsernamePasswordRequestId = savedInstanceState.getInt("set_username_password_request_id", -1);
        }
        // Cast assumes the host is FirstTimeCredentialUpdaterActivity; the id is used both for the
        // loader selection and for the credential request.
        this.userId = ((FirstTimeCredentialUpdaterActivity) getActivity()).getAuthenticatedUserId();
        passwordChangedRequired = getActivity().getIntent().getBooleanExtra("passwordChangeRequired", false);

        // Loader id 1 is the only id onCreateLoader configures. restartLoader discards any earlier
        // load for that id and queries the profile row again.
        getLoaderManager().restartLoader(1, null, this);
        initializeHtmlData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("set_username_password_request_id", setUsernamePasswordRequestId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is attached only between onResume and onPause, so request results are
        // delivered while the fragment is in the foreground.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Re-derives dialog visibility from whether the stored request is still in progress,
        // covering recreation and returns from the background.
        showProgressDialog(requestHelper.isRequestInProgress(setUsernamePasswordRequestId));
        tracker.send(new AppView("First Login Screen"));
    }

    @Override
    public String getLogTag() {
        return FirstTimeCredentialUpdaterFragment.class.getSimpleName();
    }

    @Override
    protected void webViewOnPageFinished() {
        super.webViewOnPageFinished();
        // Sent after the page finishes loading so its script is present to act on hideUsername.
        if (passwordChangedRequired) {
            pushDataToWebView("hideUsername", null);
        }
    }

    protected void initializeHtmlData() {
        velocityObjectMap = new HashMap<>();
        velocityObjectMap.put("usernameTextFieldMask", getString(R.string.obu__username_text_mask));
        velocityObjectMap.put("usernameInvalidCharsMsg", getString(R.string.obu__dialog_common_usernameInvalidCharsMsg));
        velocityObjectMap.put("passwordTextFieldMask", getString(R.string.obu__password_text_mask));
        velocityObjectMap.put("passwordInvalidCharsMsg", getString(R.string.obu__dialog_common_passwordInvalidCharsMsg));
        super.generateVelocityTemplate();
        // The map supplies localized field masks and invalid-character messages to the
        // change_password template, after which the web view content is reloaded.
        super.reloadWebViewContent();
    }

    @Override
    protected String getTemplateFilename() {
        return "change_password.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "login_page.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    @Override
    public BaseJSInterface<FirstTimeCredentialUpdaterFragment> getJSInterface() {
        return new FirstTimeCredentialUpdaterJSInterface(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Context context = getContext();
        // Without a context there is nothing to build, so no loader is returned.
        if (context == null) {
            return null;
        }

        CursorLoader loader = new CursorLoader(context);
        // Any id other than 1 gets a CursorLoader with no URI set.
        if (id == 1) {
            loader.setUri(DelphiObuContent.UserProfileInfoContent.CONTENT_URI);
            loader.setProjection(DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION);
            loader.setSelection("userId = ?");
            loader.setSelectionArgs(new String[]{userId});
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        // Acts only when the user's profile row exists.
        if (objectLoader.getId() == 1 && cursor != null && cursor.moveToFirst()) {
            String changingUserProfileInfo = DelphiObuContent.UserProfileInfoContent.getChangingUserProfileResult(cursor);
            // A non-empty changing-profile result is shown as an error after closing the progress
            // dialog. The resource columns are then cleared so the same message is not shown again
            // on the next load.
            if (!TextUtils.isEmpty(changingUserProfileInfo)) {
                showProgressDialog(false);
                showOkMessageDialog(getString(R.string.obu__common_error), changingUserProfileInfo);
                DelphiObuContent.clearAllResourceColumns(getActivity().getContentResolver(), DelphiObuContent.UserProfileInfoContent.CONTENT_URI, "userId = ?", new String[]{userId});
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {
        // not used
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        if (requestId == setUsernamePasswordRequestId) {
            showProgressDialog(false);
            // A result code of -1 leaves the user on this screen with the dialog closed. Any other
            // code forwards the original extras, openTo included, to FirstTimeUXActivity.
            if (resultCode != -1) {
                FirstTimeCredentialUpdaterActivity.startNextActivity(getActivity(), getActivity().getIntent().getExtras());
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        // Failure only closes the dialog; any message comes through the profile row watched by the
        // loader.
        if (requestId == setUsernamePasswordRequestId) {
            showProgressDialog(false);
        }
    }

    private void showOkMessageDialog(String title, String message) {
        super.showDialog(AlertDialogFragment.builder(getActivity()).title(title).message(message)
                .positive(R.string.obu__common_ok, null).cancellable(true, null).build(), "ALERT_DIALOG");
    }

    private void showProgressDialog(boolean show) {
        super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_updatingInfo);
    }

    public void login(String username, String password, String confirmPassword) {
        UserCredential userCredential = new UserCredential(username, password, confirmPassword);
        // The returned id replaces any earlier one, so only the latest submission's result is
        // acted on.
        setUsernamePasswordRequestId = requestHelper.setUserCredential(userId, userCredential, false);
        showProgressDialog(true);
    }
}
