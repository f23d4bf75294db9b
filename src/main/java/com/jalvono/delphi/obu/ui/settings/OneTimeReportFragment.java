/*
 * Lets the user choose a start and end date on a Velocity-rendered web page and request a one-time
 * report for a vehicle. onCreate either restores the request ids and dates from saved state or
 * starts a user profile request, then fills the template map with the dates. The page calls the
 * nested JS interface to open native date pickers, whose listener checks the pick, stores it in
 * the date fields and pushes it back to the page. createReportClicked sends the report request,
 * and both request results come back through onRequestSuccessful or onRequestFailed, matched by
 * stored id. The request listener is registered in onResume and removed in onPause. The stored
 * account email decides whether the page's blocking overlay is lifted or an email prompt is shown.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import roboguice.util.Ln;

public class OneTimeReportFragment extends AbstractVelocityWebviewFragment<OneTimeReportFragment> {

    /**
     * Saved-state keys for the two dates, each stored as epoch milliseconds of the date's local
     * midnight.
     */
    private static String START_REPORT_DATE_TIMESTAMP = "startReportDateTimestamp";
    private static String END_REPORT_DATE_TIMESTAMP = "endReportDateTimestamp";
    /**
     * With no saved dates, the range starts this many days before today.
     */
    private static int DEFAULT_START_DATE_NUMBER_OF_DAYS = 14;
    
    @Inject
    private UserConfigurationManager userConfigurationManager;

    @Inject
    private ContentResolver contentResolver;

    @Inject
    private DelphiRequestHelper requestHelper;

    /**
     * Ids returned by requestHelper, compared in the result callbacks to tell the two requests
     * apart; they are kept in saved state so a request still running after recreation is still
     * recognised.
     */
    private int userProfileInfoRequestId;
    private int oneTimeReportRequestId;

    /**
     * The picker bounds and the listener's checks aim to keep startReportDate on or before
     * endReportDate; initially they are today minus 14 days and today.
     */
    private LocalDate startReportDate;
    private LocalDate endReportDate;
    private Map<String, Object> velocityObjectMap;
    /**
     * Set in initializeHtmlData and also used by the bridge's getHumanReadableDate.
     */
    private DateFormat dateFormat;
    private String userId;
    private String vehicleId;
    /**
     * Re-read from the content provider in onResume and at the start of each request callback, so
     * an address entered in EditEmailAddressActivity is picked up.
     */
    private String accountEmail;

    /**
     * Tells the shared date listener which field a pick updates and which ordering check applies.
     */
    private enum reportDateType { start, end }

    /**
     * Minute constants used by formatReportTimeoutInterval; MINUTES_IN_DAY is 1440.
     */
    private static int MINUTES_IN_HOUR = 60;
    private static int MINUTES_IN_DAY = MINUTES_IN_HOUR * 24;

    public OneTimeReportFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Casts the host activity, so this fragment only works inside a DelphiMenuActivity.
        userId = ((DelphiMenuActivity)getActivity()).getAuthenticatedUserId();

        // If create is occurring because it is being recreated by the framework.
        if (savedInstanceState != null) {
            // Both ids default to 0 when absent, and on recreation the profile request is not sent
            // again.
            userProfileInfoRequestId = savedInstanceState.getInt("REQUEST_ID_USER_PROFILE_INFO", 0);
            oneTimeReportRequestId = savedInstanceState.getInt("REQUEST_ID_ONE_TIME_REPORT", 0);

            // If a key were missing, getLong returns 0 and the date becomes the epoch day in the
            // default time zone.
            startReportDate = new LocalDate(savedInstanceState.getLong(START_REPORT_DATE_TIMESTAMP));
            endReportDate = new LocalDate(savedInstanceState.getLong(END_REPORT_DATE_TIMESTAMP));
        }
        else {
            // First creation only: fetch the profile and block the screen until
            // onRequestSuccessful or onRequestFailed hides the dialog.
            userProfileInfoRequestId = requestHelper.getUserProfileInfo(userId);
            showProfileProgressDialog(true);
        }

        Bundle args = getArguments();
        if (args != null) {
            // vehicleId stays null when there are no arguments and is passed to ReportInfo as is.
            vehicleId = args.getString("selectedVehicle");
        }

        // Runs after the restore step, so defaults are only used for dates that were not restored.
        initializeHtmlData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("REQUEST_ID_USER_PROFILE_INFO", userProfileInfoRequestId);
        outState.putInt("REQUEST_ID_ONE_TIME_REPORT", oneTimeReportRequestId);

        // Both dates are non-null here because onCreate always runs initializeHtmlData.
        outState.putLong(START_REPORT_DATE_TIMESTAMP, startReportDate.toDate().getTime());
        outState.putLong(END_REPORT_DATE_TIMESTAMP, endReportDate.toDate().getTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        getAccountEmail();
        requestHelper.addOnRequestFinishedListener(getRequestManager());

        // Redisplays the blocking progress dialog after recreation if either request is still
        // running, or hides it otherwise.
        boolean reportIsRequestInProgress = requestHelper.isRequestInProgress(userProfileInfoRequestId)
                || requestHelper.isRequestInProgress(oneTimeReportRequestId);
        showReportProgressDialog(reportIsRequestInProgress);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clear request mappings so we don't have a leak.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    /**
     * Initialize values needed by velocity template engine.
     */
    private void initializeHtmlData() {
        // Locale-aware medium date format, used for the start label here and for picker results
        // later.
        dateFormat = DateFormatCompat.getLocalizedMediumDateFormat(getActivity());

        if (startReportDate == null) {
            // For example, if today is the 20th, the default start is the 6th.
            startReportDate = new LocalDate().minusDays(DEFAULT_START_DATE_NUMBER_OF_DAYS);
        }
        if (endReportDate == null) {
            endReportDate = new LocalDate();
        }
        long defaultStartDateInMillis = startReportDate.toDate().getTime();
        long defaultEndDateInMillis = endReportDate.toDate().getTime();

        // The template receives timestamps in seconds, not milliseconds: 1,700,000,000,000 ms
        // becomes 1,700,000,000. The end label is the localized "today" string.
        velocityObjectMap = new HashMap<String, Object>();
        velocityObjectMap.put("defaultStartDateTimeStamp", defaultStartDateInMillis / 1000);
        velocityObjectMap.put("defaultStartDate", dateFormat.format(defaultStartDateInMillis));
        velocityObjectMap.put("defaultEndDateTimeStamp", defaultEndDateInMillis / 1000);
        velocityObjectMap.put("defaultEndDate", getString(R.string.obu__common_today));

        // generate the html content.
        super.generateVelocityTemplate();
    }

    @Override
    protected BaseJSInterface<OneTimeReportFragment> getJSInterface() {
        return new OneTimeReportJSInterface(this);
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    @Override
    protected String getTemplateFilename() {
        return "report_settings_one_time.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    /**
     * Shown when the account has no email. "Not now" asks the page to keep its blocking overlay;
     * "enter email" opens EditEmailAddressActivity, and the email is re-read in onResume.
     */
    private void showEmailDialog()
    {
        AlertDialogFragment emailDialog = AlertDialogFragment.builder(getActivity())
                .message(R.string.obu__dialog_settings_csvReport_enterEmail)
                .negative(R.string.obu__common_notNow, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        pushDataToWebView("showBlockingOverlay", null);
                    }
                })
                .positive(R.string.obu__common_enterEmail, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    EditEmailAddressActivity.startActivity(getActivity());
                }
                }).build();
        emailDialog.show(getFragmentManager(), "emailDialog");
    }

    private void generateReport () {
        // The range starts at local midnight of the start date. If the end date is today, the end
        // is the current moment; otherwise it is one second before the next day, e.g. an end date
        // of the 10th gives the 10th at 23:59:59. The returned id is stored so the result callback
        // can match it.
        oneTimeReportRequestId = requestHelper.setOnetimeConfiguration(new ReportInfo(vehicleId,  startReportDate.toDate(),  Days.daysBetween(endReportDate, new LocalDate()).getDays() == 0 ? new Date()
                : endReportDate.plusDays(1).toDateTimeAtStartOfDay().minusSeconds(1).toDate()));
        showReportProgressDialog(true);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        getAccountEmail();
        if (requestId == userProfileInfoRequestId) {
            showProfileProgressDialog(false);
            removeBlockingOverlay();
        } else if (requestId == oneTimeReportRequestId) {
            showReportProgressDialog(false);
            // Fills the {accountEmail} and {timeout} placeholders of the localized message before
            // showing it.
            showDialog(AlertDialogFragment.builder(getActivity())
                            .message(getString(R.string.obu__page_settings_reporting_downloadLinkSent)
                                    .replace("{accountEmail}", accountEmail)
                                    .replace("{timeout}", formatReportTimeoutInterval()))
                            .positive(R.string.obu__common_ok, null)
                            .build(),
                    "ok_dialog");
        }
    }

    /**
     * Turns the configured timeout, in minutes, into a whole-unit phrase. Below 2880 minutes it
     * shows truncated hours (2000 gives 33 hours); from 2880 it shows truncated days (3000 gives 2
     * days, 4320 gives 3 days).
     */
    private String formatReportTimeoutInterval() {
        int interval = userConfigurationManager.getReportTimeoutInterval();
        String value;
        if (interval < (2*MINUTES_IN_DAY)) {
            int intervalFinal = interval/MINUTES_IN_HOUR;
            value = intervalFinal + " " + getResources().getQuantityString(R.plurals.obu__unit_hours, intervalFinal);
        }
        else {
            int intervalFinal = interval/MINUTES_IN_DAY;
            value = intervalFinal + " " + getResources().getQuantityString(R.plurals.obu__unit_days, intervalFinal);
        }
        return value;
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        getAccountEmail();
        if (requestId == userProfileInfoRequestId) {
            showProfileProgressDialog(false);
            removeBlockingOverlay();
        }
        else if (requestId == oneTimeReportRequestId) {
            showReportProgressDialog(false);

            // Uses the server's status message when present, else a generic error string.
            String errorMessage = RequestHelperUtil.getStatusMsg(resultData);
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getString(R.string.obu__dialog_common_unknownErrorOccurred);
            }
            AlertDialogFragment oneTimeError = AlertDialogFragment.builder(getActivity())
                    .title(R.string.obu__page_settings_csvReport_oneTimeTripReport)
                    .message(errorMessage)
                    .positive(R.string.obu__common_ok, null)
                    .build();
            showDialog(oneTimeError, "error_dialog");
        }
    }

    private void getAccountEmail()
    {
        accountEmail = DelphiObuContent.UserProfileInfoContent.getUserEmailAddress(contentResolver, userId);
    }

    /**
     * Lifts the page's overlay only when an email is known; otherwise the email prompt decides
     * what happens next.
     */
    private void removeBlockingOverlay()
    {
        if (TextUtils.isEmpty(accountEmail))
            showEmailDialog();
        else
            pushDataToWebView("removeBlockingOverlay", null);
    }


    /**
     * Used while the profile loads; showReportProgressDialog below differs only in its message
     * text.
     */
    public void showProfileProgressDialog(boolean visible) {
        super.showNonCancellableProgressDialog(visible,
                                    getString(R.string.obu__common_pleaseWait),
                                    getString(R.string.obu__dialog_common_userProfileRetrieveAction));

    }

    public void showReportProgressDialog(boolean visible) {
        super.showNonCancellableProgressDialog(visible,
                                    getString(R.string.obu__common_pleaseWait),
                                    getString(R.string.obu__page_settings_reporting_generatingReport));
    }


    public class OneTimeReportJSInterface extends BaseJSInterface<OneTimeReportFragment> {

        public OneTimeReportJSInterface(OneTimeReportFragment mHardwareWebViewFragment) {
            super(mHardwareWebViewFragment);
        }

        @JavascriptInterface
        public void openStartDatePicker(String jsonSettings) {
            // The page passes JSON whose date field holds the currently chosen date in epoch
            // seconds.
            Calendar cal = extractExistingDateSettingFromJson(jsonSettings);

            // The bridge calls this on its own thread; the picker belongs on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                            createListener(reportDateType.start), cal.get(Calendar.YEAR), cal
                            .get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                    // don't allow start dates outside of our allowed range
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        DatePicker datePicker = initDatePicker(dialog);
                        // Start dates range from the epoch up to the current end date.
                        datePicker.setMinDate(0);
                        // Max date is the end date
                        datePicker.setMaxDate(endReportDate.toDate().getTime());
                    }

                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void openEndDatePicker(String jsonSettings) {
            Calendar cal = extractExistingDateSettingFromJson(jsonSettings);

            // The bridge calls this on its own thread; the picker belongs on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                            createListener(reportDateType.end), cal.get(Calendar.YEAR), cal
                            .get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                    // don't allow end dates outside of our allowed range
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        DatePicker datePicker = initDatePicker(dialog);
                        // End dates range from the current start date up to now.
                        datePicker.setMinDate(startReportDate.toDate().getTime());
                        // Set Max Date Must be Today
                        datePicker.setMaxDate(new Date().getTime());
                    }

                    dialog.show();
                }
            });
        }

        /**
         * getDatePicker and the spinner settings need API 11, hence the HONEYCOMB checks in the
         * callers and the lint suppression. The calendar view is hidden so only spinners show.
         */
        @SuppressLint("NewApi")
        private DatePicker initDatePicker(DatePickerDialog dialog) {
            final DatePicker datePicker = dialog.getDatePicker();
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);
            return datePicker;
        }

        /**
         * One listener serves both pickers; dateType decides which field a valid pick updates and
         * which page function receives it.
         */
        private DatePickerDialog.OnDateSetListener createListener(final reportDateType dateType) {
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    // Only handle the call while the picker is shown.
                    if (datePicker.isShown()) {
                        Calendar cal = Calendar.getInstance();
                        // Only year, month and day are replaced, so the calendar keeps the current
                        // time of day, which then appears in the seconds sent to the page.
                        cal.set(year, monthOfYear, dayOfMonth);

                        DatePickerResult dateResult = new DatePickerResult(cal);
                        LocalDate selectedDate = LocalDate.fromCalendarFields(cal);
                        Ln.d("startReportDate: %s, endReportDate: %s.  New %s date picked: %s.", startReportDate, endReportDate, dateType, selectedDate);

                        // Future dates are rejected before the ordering checks; this also covers
                        // devices where the picker bounds above are not applied.
                        if (selectedDate.compareTo(new LocalDate()) > 0) {
                            AlertDialogFragment error = AlertDialogFragment.builder(getActivity())
                                    .message(R.string.obu__dialog_settings_csvReport_futureDateError)
                                    .positive(R.string.obu__common_ok, null)
                                    .build();
                            error.show(getFragmentManager(), "dialog2");
                        } else {
                            switch (dateType) {
                                case start:
                                    // A start equal to the end date is allowed; only a later start
                                    // is rejected and leaves startReportDate unchanged.
                                    if (selectedDate.compareTo(endReportDate) > 0) {
                                        AlertDialogFragment error = AlertDialogFragment.builder(getActivity())
                                                .message(R.string.obu__dialog_settings_csvReport_startDateError)
                                                .positive(R.string.obu__common_ok, null)
                                                .build();
                                        error.show(getFragmentManager(), "dialog2");
                                    } else {
                                        startReportDate = selectedDate;
                                        // The page receives JSON with the fields of
                                        // DatePickerResult, date in seconds and displayDate.
                                        pushDataToWebView("setStartDate", new Gson().toJson(dateResult, DatePickerResult.class));
                                    }
                                    break;
                                case end:
                                    // An end equal to the start is allowed; only an earlier end is
                                    // rejected.
                                    if (selectedDate.compareTo(startReportDate) < 0) {
                                        AlertDialogFragment error = AlertDialogFragment.builder(getActivity())
                                                .message(R.string.obu__dialog_settings_csvReport_endDateError)
                                                .positive(R.string.obu__common_ok, null)
                                                .build();
                                        error.show(getFragmentManager(), "dialog2");
                                    } else {
                                        endReportDate = selectedDate;
                                        pushDataToWebView("setEndDate", new Gson().toJson(dateResult, DatePickerResult.class));
                                    }
                                    break;
                            }
                        }
                    }
                }
            };
            return listener;
        }

        @JavascriptInterface
        public void createReportClicked() {
            generateReport();
        }
        /**
         * Gson serializes these fields by name, so the page sees keys date and displayDate.
         */
        private class DatePickerResult {
            long date;
            String displayDate;

            DatePickerResult(Calendar cal) {
                this.date = cal.getTimeInMillis() / 1000;
                this.displayDate = getHumanReadableDate(cal);
            }
        }

        /**
         * Reads the seconds value and converts it to a Calendar for the picker's initial year,
         * month and day.
         */
        private Calendar extractExistingDateSettingFromJson(String jsonSettings) {
            DateInput input = new Gson().fromJson(jsonSettings, DateInput.class);
            int seconds = input.date;
            // Multiplying by 1000L widens to long first; 1,700,000,000 times 1000 as an int would
            // overflow.
            Date date = new Date(seconds*1000L);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        }

        private String getHumanReadableDate(Calendar cal) {
            String displayDateString;
            LocalDate selectedDate = LocalDate.fromCalendarFields(cal);
            LocalDate today = new LocalDate();
            // Whole days from the selected date to today: 0 shows "today", 1 shows "yesterday",
            // any other value shows the formatted date.
            int difference = Days.daysBetween(selectedDate, today).getDays();

            if (difference == 0) {
                displayDateString = getString(R.string.obu__common_today);
            }
            else if (difference == 1) {
                displayDateString = getString(R.string.obu__common_yesterday);
            }
            else {
                displayDateString = dateFormat.format(cal.getTimeInMillis());
            }

            return displayDateString;
        }

        /**
         * Target for Gson parsing of the page's JSON; date holds epoch seconds as an int.
         */
        private class DateInput {
            int date;
        }
    }

}
