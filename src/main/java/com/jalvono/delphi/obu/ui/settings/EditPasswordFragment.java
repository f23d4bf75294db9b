/*
 * Lets the user set a new password through a Velocity-rendered web view and sends it as a
 * credential update. onCreate reads the user ID, starts a loader on that user's profile row and
 * fills the template map with a text mask and an invalid-characters message before it generates
 * the template. The page's JavaScript calls setPassword and then changePassword. Success finishes
 * the activity, and an error message stored in the profile row reaches the user through the
 * loader, which shows it once and then clears it. The save request ID is static and kept in the
 * saved state so callbacks still match after recreation.
 */
package com.jalvono.delphi.obu.ui.settings;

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

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment for editing a user's password.
 */
public class EditPasswordFragment extends AbstractVelocityWebviewFragment<EditPasswordFragment>
    implements LoaderManager.LoaderCallbacks<Cursor> {

  private static final int USER_PROFILE_LOADER_ID = 1;

  /**
   * Held statically and also written to the saved state; matched in both request callbacks and in
   * onResume, and restored as -1 when no value was saved.
   */
  private static int editPasswordRequestId;

  /**
   * The userId of the authenticated user.
   */
  private String userId;

  /**
   * The new password.
   */
  private String password;

  /**
   * The confirmation of the new password.
   */
  private String confirmPassword;

  private Map<String, Object> velocityObjectMap;

  @Inject
  private DelphiRequestHelper requestHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      editPasswordRequestId =
          savedInstanceState.getInt("REQUEST_ID_SAVE_PASSWORD", -1);
    }

    // A null user ID stops creation with an IllegalStateException.
    userId = ((EditPasswordActivity) getActivity()).getAuthenticatedUserId();
    if (userId == null) {
      throw new IllegalStateException("Please provide a valid userId");
    }

    // The loader starts before the map is built; that is safe because the loader callbacks read
    // only the cursor, not the map.
    super.getLoaderManager().restartLoader(USER_PROFILE_LOADER_ID, null, this);
    velocityObjectMap = new HashMap<String, Object>();
    velocityObjectMap.put("textFieldMask", this.getString(R.string.obu__password_text_mask));
    velocityObjectMap.put("passwordInvalidCharsMsg", this.getString(R.string.obu__dialog_common_passwordInvalidCharsMsg));
    // The template is generated once here, because its values are fixed resource strings.
    super.generateVelocityTemplate();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("REQUEST_ID_SAVE_PASSWORD", editPasswordRequestId);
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

    // onResume only hides the dialog when the save request is no longer running; it never shows
    // it.
    if (!requestHelper.isRequestInProgress(editPasswordRequestId)) {
      showProgressDialog(false);
    }

  }

  @Override
  public String getLogTag() {
    return EditPasswordFragment.class.getSimpleName();
  }
  
  @Override
  public BaseJSInterface<EditPasswordFragment> getJSInterface() {
    return new EditPasswordJSInterface(this);
  }

  @Override
  protected String getTemplateFilename() {
    return "password_settings_template.vtl";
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
    // Without a context no loader is made.
    Context context = getContext();
    if (context == null) {
      return null;
    }
    CursorLoader loader = new CursorLoader(context);
    if (id == USER_PROFILE_LOADER_ID) {
      loader.setUri(DelphiObuContent.UserProfileInfoContent.CONTENT_URI);
      loader.setProjection(DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION);
      loader.setSelection("userId = ?");
      loader.setSelectionArgs(new String[] { userId });
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    if (loader.getId() == USER_PROFILE_LOADER_ID) {
      handleUserProfileResult(cursor);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  /**
   * Shows the error stored with the user profile after a password change request, then clears it.
   * @param userProfileResultCursor
   */
  private void handleUserProfileResult(Cursor userProfileResultCursor) {
    // No dialogs are shown once the activity is gone or finishing.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    if (userProfileResultCursor != null && userProfileResultCursor.moveToFirst()) {
      String resultMsg =
          DelphiObuContent.UserProfileInfoContent.getChangingUserProfileResult(userProfileResultCursor);

      // Only a non-empty stored message triggers the error; the result code is not read here. The
      // progress dialog is hidden before the alert, and the result columns are cleared so the
      // message is not shown again on the next load.
      if (!TextUtils.isEmpty(resultMsg)) {
        final String title = getString(R.string.obu__dialog_settings_accountSettings_userSettings_passwordSettings_changeError);
        showProgressDialog(false);
        showOkMessageDialog(title, resultMsg);
        DelphiObuContent.clearAllResourceColumns(getActivity().getContentResolver(),
            DelphiObuContent.UserProfileInfoContent.CONTENT_URI, "userId = ?", new String[] { userId });
      }
    }
  }

  /**
   * Sends the password change request.
   */
  public void changePassword() {
    // The credential is built from the values setPassword stored. The listener is added here as
    // well as in onResume.
    UserCredential credential = new UserCredential(password, confirmPassword);
    editPasswordRequestId = requestHelper.setUserCredential(userId, credential, true);
    requestHelper.addOnRequestFinishedListener(getRequestManager());
    showProgressDialog(true);
  }

  @Override
  public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
    if (requestId == editPasswordRequestId) {
      showProgressDialog(false);
      getActivity().finish();
    }
  }

  @Override
  public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
    // A failure only hides the dialog; this callback shows no message.
    if (requestId == editPasswordRequestId) {
      showProgressDialog(false);
    }
  }
  
  private void showOkMessageDialog(final String title, final String message) {
    super.showDialog(AlertDialogFragment.builder(getActivity())
        .title(title)
        .message(message)
        .positive(R.string.obu__common_ok, null)
        .cancellable(true, null)
        .build(), "ALERT_DIALOG");
  }

  private void showProgressDialog(boolean show) {
    super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_updatingInfo);
  }

  /**
   * Called by the JavaScript interface before changePassword.
   */
  public void setPassword(String password, String confirmPassword) {
    this.password = password;
    this.confirmPassword = confirmPassword;
  }
}
