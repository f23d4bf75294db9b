/*
 * Shows and edits one vehicle's recurring emailed report settings in a Velocity-templated web
 * view. onCreate fills the template with the frequency dropdown list, then starts a cursor loader
 * for the vehicle's Recurring report configuration row. onLoadFinished builds new template data
 * from that row and reloads the page. Page script calls RecurringReportJSInterface, which sends a
 * configuration request through DelphiRequestHelper and stores the returned request id. The
 * finished-request callbacks act only on that id, and the id is saved with instance state so
 * onResume can show progress again for a request that is still running.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.jalvono.delphi.obu.domain.model.report.ReportFrequencyCode;
import com.jalvono.delphi.obu.domain.model.report.ReportFrequencyKey;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.model.report.ReportsUtil;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecurringReportFragment extends AbstractVelocityWebviewFragment<RecurringReportFragment> implements 
    LoaderManager.LoaderCallbacks<Cursor>{
  
  @Inject
  private ContentResolver contentResolver;
  
  /**
   * Template data returned by getVelocityObjectMap. onCreate and onLoadFinished each assign a new
   * map rather than adding to the old one, so every generateVelocityTemplate call sees only the
   * keys of the latest map.
   */
  private Map<String, Object> velocityObjectMap;
  /**
   * Set from the "selectedVehicle" argument and stays null without arguments. It is used both as
   * the loader's selection argument and as the vehicle in each outgoing ReportInfo.
   */
  private String vehicleId; 
  /**
   * Id of the last request sent from the page. It is zero until a request is sent or a saved id is
   * restored, and the request callbacks ignore every other id.
   */
  private int recurringReportRequestId;
  private String userId;
  
  @Inject
  private DelphiRequestHelper requestHelper;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if (savedInstanceState != null) {
      recurringReportRequestId = savedInstanceState.getInt("REQUEST_ID_RECURRING_REPORT", 0);
    }
    // The cast requires the host to be a DelphiMenuActivity. The user id it supplies is used for
    // the email lookup in onResume.
    userId = ((DelphiMenuActivity)getActivity()).getAuthenticatedUserId();
    
    Bundle arguments = getArguments();
    if (arguments != null) {
      vehicleId = arguments.getString("selectedVehicle");
    }
    
    // The template is generated once with only the frequency list, so the page can render before
    // the stored configuration arrives.
    velocityObjectMap = new HashMap<>();
    velocityObjectMap.put("reportFrequencies", getReportFrequencyList());
    super.generateVelocityTemplate();
    
    // restartLoader discards any earlier loader with id 1 and queries again. The id 1 must match
    // the checks in onCreateLoader and onLoadFinished.
    getLoaderManager().restartLoader(1, null, this);    
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeping the id lets a request started before recreation still be matched by the callbacks
    // afterwards.
    outState.putInt("REQUEST_ID_RECURRING_REPORT", recurringReportRequestId);
  }
  
  @Override
  public void onResume() {
    super.onResume();

    // The listener is registered only while the fragment is resumed and is removed in onPause, so
    // request callbacks reach it only in that window.
    requestHelper.addOnRequestFinishedListener(this.getRequestManager());

    // Shows the saving dialog when the stored request is still running, for example after a
    // rotation, and hides it otherwise.
    showProgressDialog(requestHelper.isRequestInProgress(recurringReportRequestId));

    // The email is checked on every resume. After the user adds one in EditEmailAddressActivity,
    // the next resume removes the blocking overlay instead of prompting again.
    String accountEmail = DelphiObuContent.UserProfileInfoContent.getUserEmailAddress(contentResolver, userId);
    if (TextUtils.isEmpty(accountEmail)) {
      showEmailDialog();
    } else {
      // Make sure overlay isn't showing
      pushDataToWebView("removeBlockingOverlay", null);
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();

    requestHelper.removeOnRequestFinishedListener(this.getRequestManager());
  }
  
  @Override
  protected BaseJSInterface<RecurringReportFragment> getJSInterface() {
    return new RecurringReportJSInterface(this);
  }
  
  @Override
  protected Map<String, Object> getVelocityObjectMap() {
    return velocityObjectMap;
  }
  
  @Override
  protected String getStylesheetFilename() {
    return "settings.css";
  }
  
  @Override
  protected String getTemplateFilename() {
    return "report_settings_recurring.vtl";
  }
  
  /**
   * Asks the user to add an email address. "Not now" leaves the page covered by the blocking
   * overlay, and the positive button opens the email editor.
   */
  private void showEmailDialog() {
    AlertDialogFragment dialogFragment = AlertDialogFragment.builder(getActivity())
        .message(R.string.obu__dialog_settings_csvReport_enterEmail)
        .negative(R.string.obu__common_notNow, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // This will show the overlay
            pushDataToWebView("showBlockingOverlay", null);
          }
        })
        .positive(R.string.obu__common_enterEmail, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            EditEmailAddressActivity.startActivity(RecurringReportFragment.this.getActivity());
          }
        })
        .build();
    
    dialogFragment.show(getFragmentManager(), "emailDialog");
  }
  
  /**
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
   */
  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
    Context context = getActivity();
    // Without an attached activity no loader is made and null is returned.
    if(context == null) {
      return null;
    }
    Loader<Cursor> loader = null;
    if(id == 1) {
      CursorLoader cursorLoader = new CursorLoader(context);
      cursorLoader.setUri(DelphiObuContent.ReportConfigurationContent.CONTENT_URI);
      cursorLoader.setProjection(DelphiObuContent.ReportConfigurationContent.CONTENT_PROJECTION);
      // Restricts rows to this vehicle and to the Recurring report type, whose enum name is the
      // second argument.
      cursorLoader.setSelection("vehicleId = ? AND reportType = ?");
      cursorLoader.setSelectionArgs(new String[] { vehicleId, ReportTypeKey.Recurring.name() });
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
      
      ReportFrequencyKey freq = ReportFrequencyKey.Everyday;
      boolean enabled = false;
      
      // Only the first row is read. With no cursor or no row, the page gets the defaults Everyday
      // and off.
      if(cursor != null && cursor.moveToFirst()) {
        String inboundFrequency = cursor.getString(cursor.getColumnIndex("reportFrequencyCode"));
        if (inboundFrequency != null) {
          // valueOf throws IllegalArgumentException when the stored code is not the name of a
          // ReportFrequencyKey constant.
          freq = ReportFrequencyKey.valueOf(inboundFrequency);
        }else {
          freq = ReportFrequencyKey.Everyday;
        }
        // The flag is stored as an integer, and any non-zero value counts as enabled. For example,
        // 1 becomes "on" in the template data.
        enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 0;
      }
      
      velocityObjectMap = new HashMap<>();
      velocityObjectMap.put("frequencySelected", freq);
      velocityObjectMap.put("emailReportEnabled", enabled ? "on" : "off");
      // The template is regenerated before the reload so the web view shows the loaded values
      // instead of the initial render.
      super.generateVelocityTemplate();
      super.reloadWebViewContent();    
    }
  }
  
  @Override
  public void onLoaderReset(Loader<Cursor> objectLoader) {
  }
  
  @Override
  public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
    if (requestId == recurringReportRequestId) {
      if (payload != null) {
        // Read from the result payload. Only when it is true is the page's switch control told
        // "success"; otherwise, or with a null payload, only the progress dialog closes.
        boolean switchIsDeactivated = payload.getBoolean("com.jalvono.delphi.obu.extra.report.reportEnabledChanged");
        
        if (switchIsDeactivated) {
          pushDataToWebView("enableSwitchCtrl", "\"success\"");
        }
      }
      showProgressDialog(false);
    }
  }

  @Override
  public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
    if (requestId == recurringReportRequestId) {
      if (payload != null) {
        // Same payload flag as on success. Only when it is true is the switch told "failed", so
        // the page can react to the failed toggle.
        boolean switchIsDeactivated = payload.getBoolean("com.jalvono.delphi.obu.extra.report.reportEnabledChanged");
        
        if (switchIsDeactivated) {
          pushDataToWebView("enableSwitchCtrl", "\"failed\"");
        }
      }
      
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
   * Public so the inner JavaScript interface can open the non-cancellable "saving" dialog after
   * sending a request.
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

  /**
   * Bridge exposed to the page. Its two entry points share one builder and differ only in the
   * changedEnabledState flag passed to the request helper.
   */
  public class RecurringReportJSInterface extends BaseJSInterface<RecurringReportFragment> {
    
    public RecurringReportJSInterface(RecurringReportFragment fragmentType) {
      super(fragmentType);
    }

    /**
     * Gson target for the page's JSON. A key that is absent from the JSON leaves its field null.
     */
    private class ChangeReportEnabledStateInput {
      public String enabledState;
      public String frequencyCodeString;
    }
    
    @JavascriptInterface
    public void sendReportEnableDisableRequest(String jsonData) {
      buildAndSendRequest(jsonData, true);
    }
    
    @JavascriptInterface
    public void sendChangeFrequencyRequest(String jsonData) {
      buildAndSendRequest(jsonData, false);
    }
    
    /**
     * Each input is optional: a null enabledState leaves enabled null, and a null
     * frequencyCodeString leaves code null, so ReportInfo carries only what the page sent. For
     * example, {"enabledState":"on"} gives enabled true and code null, and any other non-null
     * value gives false.
     */
    private void buildAndSendRequest(String jsonData, boolean changedEnabledState) {
      ChangeReportEnabledStateInput input = new Gson().fromJson(jsonData, ChangeReportEnabledStateInput.class);
      Boolean enabled = null;
      ReportFrequencyCode code = null;
      if (input.enabledState != null) {
        enabled = TextUtils.equals(input.enabledState, "on");
      }
      if (input.frequencyCodeString != null) {
        // Throws IllegalArgumentException for a name that is not a ReportFrequencyKey constant.
        code = new ReportFrequencyCode(ReportFrequencyKey.valueOf(input.frequencyCodeString));
      }
      // Stores the new id in the outer fragment so onRequestSuccessful and onRequestFailed can
      // match this request.
      recurringReportRequestId = requestHelper.setRecurringConfiguration(new ReportInfo(vehicleId, enabled, code), changedEnabledState);
      RecurringReportFragment.this.showProgressDialog(true);
    }
  }
  
  /**
   * Returns one entry per ReportFrequencyKey constant, in declaration order. Each entry pairs the
   * enum name as code with a localized description from ReportsUtil.
   */
  public List<FrequencyDropdownCode> getReportFrequencyList() {
    List<FrequencyDropdownCode> list = new ArrayList<>();
    for (ReportFrequencyKey frequency : ReportFrequencyKey.values()) {
      list.add(new FrequencyDropdownCode(frequency.name(), ReportsUtil.lookupDescription(frequency, getContext())));
    }
    return list;
  }
  
  /**
   * The annotation lets the Velocity template call getCode and getDescription when it builds the
   * frequency dropdown.
   */
  @VelocityInstanceMethodAccessible
  public class FrequencyDropdownCode{

    private String code;
    private String description;

    public FrequencyDropdownCode(String code, String description) {
      this.code = code;
      this.description = description;
    }
    
    public String getCode(){
      return this.code;
    }
    
    public String getDescription(){
      return this.description;
    }
  }
}
