/*
 * Lists the signed-in user's on-board units and their vehicles in a webview page rendered from a
 * Velocity template. onCreate reads the user id from the host activity, starts a user-info request
 * (or restores its id after recreation) behind a blocking progress dialog, and restarts cursor
 * loader 1 over the unit table for that user. Each time that loader finishes, the vehicle list is
 * queried, the template map is rebuilt, and the page is regenerated and reloaded. The
 * request-finished listener is attached in onResume and detached in onPause or as soon as the
 * tracked request ends.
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
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AppNameUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObuManagementFragment extends AbstractVelocityWebviewFragment<ObuManagementFragment> implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Id of the user-info request, kept across recreation through the saved bundle so its
	 * completion can still be matched in the request callbacks.
	 */
	private int requestId_userInfo;

	@Inject
	private DelphiRequestHelper requestHelper;
	@Inject
    private UserConfigurationManager userConfigurationManager;

	/**
	 * Null until the first load finishes, so anything reading the template map before then gets
	 * null.
	 */
	private Map<String, Object> velocityObjectMap;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast means this fragment only works inside ObuManagementActivity; any other host
		// throws ClassCastException here.
		userId = ((ObuManagementActivity)getActivity()).getAuthenticatedUserId();
		if (TextUtils.isEmpty(userId)) {
			throw new IllegalStateException("Please provide a valid userId");
		}

		// On recreation only the saved id is restored, so no second request is fired and the
		// progress dialog is left to onResume.
		if (savedInstanceState != null && savedInstanceState.containsKey("userInfoRequestId")) {
			requestId_userInfo = savedInstanceState.getInt("userInfoRequestId", -1);
		} else {
			requestId_userInfo = requestHelper.getUserInfo(userId);
			showProgress(true);
		}

		// restartLoader discards any existing loader 1, so the unit query always reruns with the
		// current userId.
		getLoaderManager ().restartLoader (1, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		bundle.putInt("userInfoRequestId", requestId_userInfo);
	}

	@Override
	public void onResume() {
		super.onResume();
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		// The dialog follows the live request state, so it is hidden if the request finished while
		// the listener was detached.
		showProgress(requestHelper.isRequestInProgress(requestId_userInfo));
	}

	@Override
	public void onPause() {
		super.onPause();
		requestHelper.removeOnRequestFinishedListener(getRequestManager());

	}

  @Override
  public String getLogTag() {
    return ObuManagementFragment.class.getSimpleName();
  }

    @Override
	protected String getTemplateFilename() {
		return "vdd_settings_main_template.vtl";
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
		if (requestId == requestId_userInfo) {
			// The listener is dropped once the tracked request ends; later callbacks for other ids
			// are then not received until the next onResume.
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
			showProgress(false);
		}
	}

	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
		if (requestId == requestId_userInfo) {
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
			showProgress(false);
			// Every failure code except -2 shows the connectivity toast; -2 fails quietly.
			if (resultCode != -2) {
				showNoConnectivityToast();
			}
		}
	}

  @Override
  public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
    Context c = getContext();
    CursorLoader loader = null;
    // Without a context (fragment detached) the method returns null instead of a loader.
    if (c != null) {
      loader = new CursorLoader (c);
      switch (i) {
        case 1: {
          loader.setUri (DelphiObuContent.ObuContent.CONTENT_URI);
          loader.setProjection (DelphiObuContent.ObuContent.CONTENT_PROJECTION);
          loader.setSelection ("userId = ?");
          loader.setSelectionArgs (new String[] {userId});
          break;
        }
      }
    }
    return loader;
  }

  @Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    int viewId = cursorLoader.getId();
    // Only loader 1 updates the page. The cursor it delivers is not read; the list comes from the
    // separate vehicle query below.
    if (viewId == 1) {

      List<ObuVehicleInfo> vehicles = loadObuVehicleList();

      // A fresh map per load replaces the previous one, so the template never sees stale entries.
      velocityObjectMap = new HashMap<>();
      velocityObjectMap.put("vddList", vehicles);
      velocityObjectMap.put("vddListCount", vehicles.size());
      velocityObjectMap.put("commonEsn", userConfigurationManager.getObuIdentifier());
      // The template must be regenerated before the reload, or the webview shows the previous
      // content.
      super.generateVelocityTemplate();
      super.reloadWebViewContent();
    }
  }

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

	}


  private List<ObuVehicleInfo> loadObuVehicleList () {
    Uri uri = DelphiObuContent.ObuVehicleContent.CONTENT_URI;
    String[] projection = DelphiObuContent.ObuVehicleContent.CONTENT_PROJECTION;
    // The column is qualified with "obu." because the vehicle content query filters on the unit's
    // userId.
    String selection = "obu.userId = ?";
    String[] selectionArgs = {userId};
    // This query runs synchronously on the calling thread, outside the loader.
    Cursor cursor = getActivity ().getContentResolver ().query(uri, projection, selection, selectionArgs, null);
    try {
      return DelphiObuContent.ObuVehicleContent.getObuVehicleInfoList (cursor);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

	@Override
	public BaseJSInterface<ObuManagementFragment> getJSInterface() {
		return new ObuManagementJSInterface(this);
	}

	/**
	 * Shows or hides the non-cancellable dialog with the tenant-specific refresh title.
	 */
	private void showProgress(boolean b) {
		showNonCancellableProgressDialog(
				b,
				AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__dialog_settings_accountSettings_vehicleDiagnosticManagement_vddRefreshInProgressTitle),
				getString(R.string.obu__common_pleaseWait));
	}
}
