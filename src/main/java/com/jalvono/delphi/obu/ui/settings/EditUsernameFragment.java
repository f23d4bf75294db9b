/*
 * Shows and edits the signed-in user's profile name in a web view built from a Velocity template.
 * On creation it asks the request helper to fetch the profile and starts a cursor loader on the
 * local user-profile table. Each load rebuilds the template map from the stored name and the
 * allowed-character mask, then reloads the page. The page calls back through the JS interface,
 * which sets the name and calls changeUsername; that validates it against the mask and sends an
 * update request. Stored request ids let the result callbacks tell the fetch from the update, and
 * a successful update finishes the activity.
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
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EditUsernameFragment extends AbstractVelocityWebviewFragment<EditUsernameFragment> implements
		LoaderManager.LoaderCallbacks<Cursor> {
		
	/**
	 * Ids returned by the request helper and matched in the result callbacks. Being static, they
	 * are shared by every instance of this class. They are also written to the saved state and
	 * read back in onCreate, with -1 when absent.
	 */
	private static int retrieveUsernameRequestId;
	private static int editUsernameRequestId;
	private String username;
	private String userId;
	@Inject private DelphiRequestHelper requestHelper;
	/**
	 * Null until loader 1 first finishes; getVelocityObjectMap returns it as it is.
	 */
	private Map<String, Object> velocityObjectMap;
	// 0 while retrieving the profile, 1 while saving the new username
	private int dialogStatus = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Restored first, but retrieveUsername below then replaces retrieveUsernameRequestId
			// with the id of a new fetch.
			retrieveUsernameRequestId = savedInstanceState.getInt("RETRIEVE_USERNAME_REQUEST_ID", -1); 
			editUsernameRequestId = savedInstanceState.getInt("SAVE_USERNAME_REQUEST_ID", -1);
		} 
		
		// A NumberFormatException from the activity's id lookup becomes an IllegalStateException,
		// so the fragment cannot start without a usable user id.
		try {
			userId = ((EditUsernameActivity) getActivity()).getAuthenticatedUserId();
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Please provide a valid userId");
		}
		
		// Set before retrieveUsername so that showProgressDialog picks the "retrieving profile"
		// message.
		dialogStatus = 0;
		retrieveUsername();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("RETRIEVE_USERNAME_REQUEST_ID", retrieveUsernameRequestId);
		outState.putInt("SAVE_USERNAME_REQUEST_ID", editUsernameRequestId);		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Registered in onResume and removed here, so request callbacks reach this fragment only
		// while it is resumed.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onResume() {
		super.onResume();
		requestHelper.addOnRequestFinishedListener(getRequestManager());
	}
	
	@Override
	public String getLogTag() {
		return EditUsernameFragment.class.getSimpleName();
	}

	@Override
	protected String getTemplateFilename() {
		return "username_settings_template.vtl";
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
	public BaseJSInterface<EditUsernameFragment> getJSInterface() {
		// A new interface object is made on each call, bound to this fragment.
		return new EditUsernameJSInterface(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Context context = getContext();
		// With no context (fragment detached), no loader is created.
		if (context == null) {
			return null;
		}
		
		CursorLoader cursorLoader = new CursorLoader(context);
		switch (id) {
			case 1:
				cursorLoader.setUri(DelphiObuContent.UserProfileInfoContent.CONTENT_URI);
				cursorLoader.setProjection(DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION);
				// Loader 1 reads only the current user's row. Any other id gets a loader with no
				// URI set.
				cursorLoader.setSelection("userId = ?");
				cursorLoader.setSelectionArgs(new String[] { String.valueOf(userId) });
				break;
			default: 
				break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		   case 1:
			  // An empty cursor leaves username at its previous value. If it was never set it
			  // becomes "", so the template always receives a string.
			  if (cursor != null && cursor.moveToFirst()) {
				  username = DelphiObuContent.UserProfileInfoContent.getUserProfileName(cursor);
			  } 
			  if (username == null) {
				  username = "";
			  }
			  velocityObjectMap = new HashMap<String, Object>();
			  velocityObjectMap.put("username", username);
			  // The same mask resource is used by isUsernameValid, so the page and the native
			  // check allow the same characters.
			  velocityObjectMap.put("textFieldMask", getString(R.string.obu__username_text_mask));
			  velocityObjectMap.put("usernameInvalidCharsMsg", getString(R.string.obu__dialog_common_usernameInvalidCharsMsg));
			  // The map must be filled before the template is generated, and the template
			  // generated before the web view is reloaded.
			  super.generateVelocityTemplate();
			  super.reloadWebViewContent();			  		  
			  
			  if (cursor != null && cursor.moveToFirst()) {
				  // A non-empty change result stored on the profile row is shown as an error, and
				  // the row's result columns are then cleared so the same message is not raised
				  // again from that row.
				  String errorMsg = DelphiObuContent.UserProfileInfoContent.getChangingUserProfileResult(cursor);
					if (!TextUtils.isEmpty(errorMsg)) {
						String errorTitle = getString(R.string.obu__common_error);
						
						showProgressDialog(false);
						showOkMessageDialog(errorTitle, errorMsg);
						
						DelphiObuContent.clearAllResourceColumns(getActivity().getContentResolver(), DelphiObuContent.UserProfileInfoContent.CONTENT_URI, 
								"userId = ?", new String[] {
							String.valueOf(userId)
						});
					}
			  }		     			  
			   
			   break;
		    default:
		       break;
		   }		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	/**
	 * The progress dialog is shown before the request is sent. The returned id is kept for
	 * callback matching, and restartLoader drops any earlier loader 1 so the cursor is queried
	 * again for the current user.
	 */
	private void retrieveUsername() {
		showProgressDialog(true);
		retrieveUsernameRequestId = requestHelper.getUserProfileInfo(userId);
		getLoaderManager().restartLoader(1, null, this);
	}
	
	/**
	 * Called by the JS interface after setUsername. The update starts from the profile's currently
	 * stored values and replaces only the name, so the other fields are sent back unchanged.
	 */
	public void changeUsername() {
		if (isUsernameValid()) {
			UserProfileInfo userProfileInfo = RequestHelperUtil.getCurrentUserProfileBooleanValues(getContext().getContentResolver(), userId);
			userProfileInfo.userProfileName = username;
			
			editUsernameRequestId = requestHelper.setUserProfileInfo(userId, userProfileInfo); 
			// Switched to 1 before the dialog is shown, so it reads "updating info" rather than
			// the retrieve text.
			dialogStatus = 1;
			showProgressDialog(true);
		} else {
			showInvalidUsernameMsg();
		}
	}
	
	private boolean isUsernameValid() {
		// The mask becomes a character class repeated one or more times; for example, a mask
		// "a-z0-9" gives "[a-z0-9]+", which accepts "car1" but rejects "" and "car 1", because
		// Pattern.matches requires the whole string to match.
		String usernameMask = "[" + getString(R.string.obu__username_text_mask) + "]+";
		return Pattern.matches(usernameMask, username);
	}
	
	private void showInvalidUsernameMsg() {
		showOkMessageDialog(getString(R.string.obu__common_changeUsernameLabel), getString(R.string.obu__dialog_common_usernameInvalidCharsMsg));
	}

	@Override
	public void onRequestSuccessful(int requestId, int requestHandlerId, Bundle bundle)  {
		// A successful fetch only hides the dialog, because the loader delivers the data. A
		// successful update also closes the activity.
		if (requestId == retrieveUsernameRequestId) {
			showProgressDialog(false);
		} else if (requestId == editUsernameRequestId) {
			showProgressDialog(false);
			getActivity().finish();
		}
	}

	@Override
	public void onRequestFailed(int requestId, int requestHandlerId, Bundle bundle)  {
		if ((requestId == retrieveUsernameRequestId) || (requestId == editUsernameRequestId)) {
			// The dialog stays visible while either request is still in progress. For example, a
			// failed update keeps it shown if the fetch is still pending.
			boolean waitForResponse = requestHelper.isRequestInProgress(retrieveUsernameRequestId) || 
									  requestHelper.isRequestInProgress(editUsernameRequestId);
			showProgressDialog(waitForResponse);
			
			// An alert appears only when the failure bundle carries a non-empty status message;
			// otherwise the failure shows nothing.
			if (bundle != null) {
				String statusMsg = RequestHelperUtil.getStatusMsg(bundle);
				if (!TextUtils.isEmpty(statusMsg)) {
					super.showDialog(AlertDialogFragment
						.builder(getActivity().getApplicationContext())
						.title(R.string.obu__common_error)
						.message(statusMsg)
						.positive(R.string.obu__common_ok, null)
						.cancellable(true, null)
						.build(), "ALERT_DIALOG");
				}
			}					
		}
	}
	
	private void showOkMessageDialog(String title, String message) {
		super.showDialog(AlertDialogFragment
				.builder(getActivity())
				.title(title)
				.message(message)
				.positive(R.string.obu__common_ok, null)
				.cancellable(true, null)
				.build(), "ALERT_DIALOG");				
	}
	
	private void showProgressDialog(boolean show) {
		// A dialogStatus of 0 selects the retrieve text. Any other value selects the updating
		// text.
		super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, (dialogStatus == 0) 
				? R.string.obu__dialog_common_userProfileRetrieveAction : R.string.obu__dialog_common_updatingInfo);
	}
	
	/**
	 * Only stores the value; validation happens in changeUsername.
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
}
