/*
 * Shows and toggles one vehicle's third-party data-sharing opt-in in a Velocity web view. onCreate
 * renders the template with empty data, then loads the vehicle's ThirdParty report configuration
 * row, and onLoadFinished rebuilds the data with the on/off state and reloads the page. A switch
 * change on the page calls ThirdPartyReportJSInterface, which sends an opt-in request and stores
 * its id. The request callbacks act only on that id and report success or failure back to the
 * switch.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyReportFragment extends AbstractVelocityWebviewFragment<ThirdPartyReportFragment> implements
    LoaderManager.LoaderCallbacks<Cursor>{

  /**
   * Replaced in onCreate and again in onLoadFinished. It is empty until the configuration row has
   * loaded.
   */
  private Map<String, Object> velocityObjectMap;
  private String vehicleId;
  /**
   * Id of the pending opt-in request. It is zero until one is sent or a saved id is restored, and
   * it is kept across recreation.
   */
  private int thirdPartyReportRequestId;
  
  @Inject private DelphiRequestHelper requestHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if (savedInstanceState != null) {
      thirdPartyReportRequestId = savedInstanceState.getInt("REQUEST_ID_THIRD_PARTY_REPORT", 0);
    }
    
    Bundle arguments = getArguments();
    if(arguments != null) {
      vehicleId = arguments.getString("selectedVehicle");
    }
    velocityObjectMap = new HashMap<>();
    // The first render has no data, and the sharing state appears only after onLoadFinished
    // reloads the page.
    super.generateVelocityTemplate();
    
    // restartLoader forces a fresh query each time the fragment is created. The id 1 must match
    // onCreateLoader and onLoadFinished.
    getLoaderManager().restartLoader(1, null, this);    
  }
  
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("REQUEST_ID_THIRD_PARTY_REPORT", thirdPartyReportRequestId);
	}
  
  @Override
  public void onResume() {
    super.onResume();

    // Registered only while resumed and removed in onPause, so request results are handled only
    // while the fragment is in the foreground.
    requestHelper.addOnRequestFinishedListener(this.getRequestManager());

    // Shows the saving dialog again when the stored request is still running, for example after a
    // rotation.
    showProgressDialog(requestHelper.isRequestInProgress(thirdPartyReportRequestId));

  }
  
  @Override
  public void onPause() {
    super.onPause();

    requestHelper.removeOnRequestFinishedListener(this.getRequestManager());
  }
  
  @Override
  protected BaseJSInterface<ThirdPartyReportFragment> getJSInterface() {
    return new ThirdPartyReportJSInterface(this);
  }
  
  @Override
  protected String getTemplateFilename() {
    return "report_settings_third_party.vtl";
  }

  @Override
  protected String getStylesheetFilename() {
    return "settings.css";
  }

  @Override
  protected Map<String, Object> getVelocityObjectMap() {
    return velocityObjectMap;
  }
  
  /**
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
   */
  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
    Context context = getActivity();
    if(context == null) {
      return null;
    }
    Loader<Cursor> loader = null;
    if(id == 1) {
      CursorLoader cursorLoader = new CursorLoader(context);
      cursorLoader.setUri(DelphiObuContent.ReportConfigurationContent.CONTENT_URI);
      cursorLoader.setProjection(DelphiObuContent.ReportConfigurationContent.CONTENT_PROJECTION);
      cursorLoader.setSelection("vehicleId = ? AND reportType = ?");
      // Selects the row for this vehicle and the ThirdParty report type.
      cursorLoader.setSelectionArgs(new String[] { vehicleId, ReportTypeKey.ThirdParty.name() });
      loader = cursorLoader;    
    }
    return loader;
  }

  /**
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
   */
  @Override
  public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
    if(objectLoader.getId() == 1) {
      boolean enabled = false;
      
      // Only the first row counts. Without a row the switch starts off, and any non-zero stored
      // value means on.
      if(cursor != null && cursor.moveToFirst()) {
        enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 0;
      }
      
      velocityObjectMap = new HashMap<>();
      velocityObjectMap.put("shareDataEnabled", enabled ? "on" : "off");
      super.generateVelocityTemplate();
      super.reloadWebViewContent();    
    }
  }
  
  @Override
  public void onLoaderReset(Loader<Cursor> objectLoader) {
  }
  
  @Override
  public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
    if (requestId == thirdPartyReportRequestId) {
      // Unlike the recurring screen, this always tells the switch the result, because every
      // request from this page is an enable/disable change.
      pushDataToWebView("enableSwitchCtrl", "\"success\"");
      showProgressDialog(false);
    }
  }

  @Override
  public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
    if (requestId == thirdPartyReportRequestId) {
      // Tells the page's switch the request failed, before the progress dialog closes and the
      // error appears.
      pushDataToWebView("enableSwitchCtrl", "\"failed\"");
      
      showProgressDialog(false);
      
      // Uses the payload's status message if it has one, and the generic unknown-error text
      // otherwise.
      String statusMsg = RequestHelperUtil.getStatusMsg(payload);
      if (!TextUtils.isEmpty(statusMsg)) {
        showOkMessageDialog(statusMsg);
      }else {
        showOkMessageDialog(getString(R.string.obu__dialog_common_unknownErrorOccurred));
      }
    }
  }
  
  /**
   * Public so the JavaScript interface can show the non-cancellable saving dialog after sending a
   * request.
   */
  public void showProgressDialog(boolean show) {
    super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_saving);
  }
  
  private void showOkMessageDialog(String message) {
    super.showDialog(
        AlertDialogFragment
          .builder(getActivity())
          .title(R.string.obu__page_settings_vehicleSettings_alertsAndReportsButton)
          .message(message)
          .positive(R.string.obu__common_ok, null)
          .cancellable(true, null)
          .build(), "alertDialog");
  }

  public class ThirdPartyReportJSInterface extends BaseJSInterface<ThirdPartyReportFragment> {
    
    public ThirdPartyReportJSInterface(ThirdPartyReportFragment fragmentType) {
      super(fragmentType);
    }

    /**
     * Gson target holding only the enabledState key sent by the page.
     */
    private class ChangeReportEnabledStateInput {
      public String enabledState;
    }
    
    @JavascriptInterface
    public void updateShareDataEnabledState(String jsonData) {
      ChangeReportEnabledStateInput input = new Gson().fromJson(jsonData, ChangeReportEnabledStateInput.class);
      // Only the exact value "on" means enabled. For example, "off" or a missing key both send
      // false.
      boolean enabled = TextUtils.equals(input.enabledState, "on");
      // Stores the id in the outer fragment so onRequestSuccessful and onRequestFailed can match
      // this request.
      thirdPartyReportRequestId = requestHelper.setThirdPartyReportOptIn(vehicleId, enabled);
      ThirdPartyReportFragment.this.showProgressDialog(true);
    }    
  }
}
