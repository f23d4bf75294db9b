/*
 * Shows the user's notification email address in a Velocity-rendered web view and sends a profile
 * update when the page submits a new one. onCreate starts a profile fetch request and restarts a
 * cursor loader on the user's profile row. Each time the loader delivers, the address goes into
 * the template map, the page is regenerated, and any stored update error is shown and then
 * cleared. The page's JavaScript calls setEmailAddress and then changeEmailAddress, which also
 * sends the EULA flag last read from the cursor. Request IDs are held in static fields and kept in
 * the saved state so that callbacks and the progress dialog still match after the fragment is
 * recreated.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment for editing a user's email address.
 */
public class EditEmailAddressFragment extends AbstractVelocityWebviewFragment<EditEmailAddressFragment>
    implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Loader ID for the profile cursor; onCreateLoader and onLoadFinished act only on this ID.
   */
  private static final int RETRIEVE_EMAIL_LOADER_ID = 1;

  /**
   * ID of the profile fetch request, matched in onRequestSuccessful, onRequestFailed and onResume;
   * restored as -1 when the saved state holds no value.
   */
  public static int retrieveEmailAddressRequestId;

  /**
   * ID of the profile update request; success for this ID finishes the activity.
   */
  public static int editEmailAddressRequestId;

  public String userId;

  private String emailAddress;

  /**
   * EULA flag read together with the email and sent back unchanged in changeEmailAddress, so the
   * update carries the stored value.
   */
  private boolean isEulaAccepted;

  /**
   * Values handed to the Velocity template; onLoadFinished fills it before it regenerates the
   * page.
   */
  private Map<String, Object> velocityObjectMap;

  @Inject
  private DelphiRequestHelper requestHelper;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only a recreated fragment restores the IDs; a fresh one keeps whatever the static fields
    // already hold.
    if (savedInstanceState != null) {
      retrieveEmailAddressRequestId =
          savedInstanceState.getInt("retrieve_email_request_id", -1);
      editEmailAddressRequestId =
          savedInstanceState.getInt("save_email_request_id", -1);
    }

    // A NumberFormatException while reading the authenticated user ID becomes an
    // IllegalStateException, so the fragment cannot start without a user.
    try {
      userId = ((EditEmailAddressActivity)getActivity()).getAuthenticatedUserId();
    } catch (final NumberFormatException e) {
      throw new IllegalStateException("Please provide a valid userId");
    }

    // The map must exist before the loader is started below, because onLoadFinished writes into
    // it.
    velocityObjectMap = new HashMap<String, Object>();
    
    // kick off the load of the email address.
    retrieveUserEmailAddress();
  }

  /**
   * Requests the user's profile info and loads the stored email address.
   */
  private void retrieveUserEmailAddress() {
    // The dialog stays up until a request callback sees this fetch ID. restartLoader drops any
    // earlier loader with the same ID and runs a new query.
    showProgressDialog(true);
    retrieveEmailAddressRequestId = requestHelper.getUserProfileInfo(userId);
    getLoaderManager().restartLoader(RETRIEVE_EMAIL_LOADER_ID, null, this);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("retrieve_email_request_id", retrieveEmailAddressRequestId);
    outState.putInt("save_email_request_id", editEmailAddressRequestId);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The listener is detached while paused and attached again in onResume, so this fragment gets
    // no results in between; onResume then shows the dialog only if either request is still
    // running.
    requestHelper.removeOnRequestFinishedListener(getRequestManager());
  }

  @Override
  public void onResume() {
    super.onResume();
    requestHelper.addOnRequestFinishedListener(getRequestManager());
    showProgressDialog(requestHelper.isRequestInProgress(retrieveEmailAddressRequestId) || requestHelper.isRequestInProgress(editEmailAddressRequestId));
  }

  @Override
  public String getLogTag() {
    return EditEmailAddressFragment.class.getSimpleName();
  }

  @Override
  protected String getTemplateFilename() {
    return "email_settings_template.vtl";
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
  public BaseJSInterface<EditEmailAddressFragment> getJSInterface() {
    return new EditEmailAddressJSInterface(this);
  }

  @Override
  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
    final Context context = getActivity();
    final CursorLoader loader;
    // Without an activity no loader is returned.
    if (context == null) {
      loader = null;
    } else {
      loader = new CursorLoader(context);
      if (id == RETRIEVE_EMAIL_LOADER_ID) {
        loader.setUri(DelphiObuContent.UserProfileInfoContent.CONTENT_URI);
        loader.setProjection(DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION);
        // Rows are limited to the current user's profile.
        loader.setSelection("userId = ?");
        loader.setSelectionArgs(new String[] { String.valueOf(userId) });
      }
    }
    return loader;
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
    if (loader.getId() == RETRIEVE_EMAIL_LOADER_ID) {
      emailAddress = DelphiObuContent.UserProfileInfoContent.getUserEmailAddress(cursor);
      isEulaAccepted = DelphiObuContent.UserProfileInfoContent.isEulaAccepted(cursor);
      // The email and EULA flag are read before the cursor position is checked; a null address
      // becomes an empty string so the template shows an empty field.
      emailAddress = emailAddress == null ? "" : emailAddress;
      velocityObjectMap.put("notificationEmailAddress", emailAddress);
      // The template is regenerated and the web view reloaded on every delivery, so the page
      // follows the stored address.
      generateVelocityTemplate();
      reloadWebViewContent();

      // A result code of 0 skips this block. For any other code, a stored message is shown if
      // there is one; otherwise any code but 200 shows the generic error. For example, code 500
      // with no message shows the unknown-error dialog, while code 200 with no message shows
      // nothing. In every non-zero case the result columns are cleared so the same outcome is not
      // shown again on the next load.
      if (cursor != null && cursor.moveToFirst()) {
        // This local int shadows the String field and is used in the selection for the clear
        // below.
        final int userId = DelphiObuContent.UserProfileInfoContent.getUserId(cursor);
        final int resultCode =
            DelphiObuContent.UserProfileInfoContent.getChangingUserProfileResultCode(cursor);
        final String resultMsg =
            DelphiObuContent.UserProfileInfoContent.getChangingUserProfileResult(cursor);
        // something went wrong with our user profile info update request, so show the error
        if (resultCode != 0) {
          if (!TextUtils.isEmpty(resultMsg)) {
            showErrorMessageDialog(resultMsg);
          } else if (resultCode != 200) { // no error message, but still need to show error
            showErrorMessageDialog(getString(R.string.obu__dialog_common_unknownErrorOccurred));
          }
          final Uri uri = DelphiObuContent.UserProfileInfoContent.CONTENT_URI;
          final String selection = "userId = ?";
          final String[] selectionArgs = { String.valueOf(userId) };
          DelphiObuContent.clearAllResourceColumns(getActivity().getContentResolver(), uri,
              selection, selectionArgs);
        }
      }
    }
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Cursor> arg0) {

  }

  /**
   * Change the user's e-mail address
   */
  public void changeEmailAddress() {
    // Builds the update from the address set through the JavaScript interface and the EULA flag
    // last loaded. The new request ID replaces the old one, so only this request's success
    // finishes the activity.
    final UserProfileInfo info = new UserProfileInfo();
    info.userEmail = emailAddress;
    info.eulaAgreed = isEulaAccepted;
    editEmailAddressRequestId = requestHelper.setUserProfileInfo(userId, info);
    showProgressDialog(true);
  }

  @Override
  public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
    // A successful fetch only hides the dialog, because the loader supplies the data; a successful
    // save closes the activity.
    if (requestId == retrieveEmailAddressRequestId) {
      showProgressDialog(false);
    } else if (requestId == editEmailAddressRequestId) {
      showProgressDialog(false);
      getActivity().finish();
    }
  }

  @Override
  public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
    if (requestId == retrieveEmailAddressRequestId || requestId == editEmailAddressRequestId) {
      // A result code of -2 skips the error dialog; the progress dialog is hidden in either case.
      if (resultCode != -2) {
        showErrorMessageDialog(RequestHelperUtil.getStatusMsg(payload));
      }
      showProgressDialog(false);
    }
  }

  /**
   * The dialog cannot be cancelled and shows the same action text for both fetch and save.
   */
  private void showProgressDialog(boolean show) {
    super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait,
        R.string.obu__dialog_common_userProfileRetrieveAction);
  }

  /**
   * Called by the JavaScript interface before changeEmailAddress; replaces the loaded address.
   */
  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public void showErrorMessageDialog(final String message) {
    showOkMessageDialog(getString(R.string.obu__common_error), message);
  }

  private void showOkMessageDialog(final String title, final String message) {
    super.showDialog(
        AlertDialogFragment.builder(getActivity()).title(title).message(message)
            .positive(R.string.obu__common_ok, null).cancellable(true, null).build(),
        "alertDialog");
  }
}
