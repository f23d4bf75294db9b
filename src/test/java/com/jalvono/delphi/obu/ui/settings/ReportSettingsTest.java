/*
 * Robolectric tests for the report settings of vehicle 5002. openAlertsAndReports reaches the
 * alerts and notifications page through the settings drawer. Each test then calls page functions
 * through host.js and checks the backend's reports object, which reports copies under the backend
 * lock. pick opens a date picker from the date the page holds and chooses a date, and day turns
 * the stored epoch millis back into a local date for comparison.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class ReportSettingsTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch().signIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * These four steps follow the user's path, and the alerts page loads with the vehicleId passed
     * on by the earlier steps.
     */
    private void openAlertsAndReports() throws Exception {
        host.drawer(R.layout.slidingmenu_settings);
        host.js("loadPage", "{\"setting\":\"vehicleSettings\"}");
        host.js("viewVehicleDetailSettings", "{\"id\":\"5002\"}");
        host.js("loadPage", "{\"vehicleId\":\"5002\",\"setting\":\"alertsAndNotifications\"}");
    }

    /**
     * A deep copy taken under the lock gives a snapshot that later backend changes cannot alter.
     */
    private JsonObject reports() {
        synchronized (host.backend) {
            return host.backend.vehicle("5002").getAsJsonObject("reports").deepCopy();
        }
    }

    /** Opens a date picker as the page does (with the date it holds) and picks the date. */
    private void pick(String picker, String pageDate, LocalDate date) throws Exception {
        String page = host.page();
        // The offset skips "var ", the name and " = ", which is 4 + 3 = 7 characters. For
        // "endDate" this points just after "var endDate = ", and the substring up to the next ';'
        // is the raw script value. A variable missing from the page gives an index of -1 and reads
        // the wrong text.
        int start = page.indexOf("var " + pageDate + " = ") + pageDate.length() + 7;
        // The raw script value goes into the JSON unquoted, so it must already be a valid JSON
        // value.
        host.jsFromBridgeThread(picker, "{\"date\":" + page.substring(start, page.indexOf(';', start)) + "}");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 to 11 while LocalDate's run from 1 to 12, so March (3) is
        // passed as 2.
        dialog.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private static LocalDate day(JsonObject report, String field) {
        // The stored value is epoch milliseconds, converted in the system zone so it compares
        // equal to the LocalDate.now()-based dates used for picking.
        return Instant.ofEpochMilli(report.get(field).getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    public void oneTimeReportForLastWeekReachesTheStandIn() throws Exception {
        openAlertsAndReports();
        host.js("onOneTimeReportClicked");
        assertEquals(OneTimeReportActivity.class, host.current().getClass());
        // One removeBlockingOverlay push means the page was unblocked. With no email set, the
        // other test expects none.
        assertEquals(1, host.pushed("removeBlockingOverlay").size());

        LocalDate today = LocalDate.now();
        // Start 13 days ago and end 7 days ago give a one-week range that ends a week before
        // today.
        pick("openStartDatePicker", "startDate", today.minusDays(13));
        pick("openEndDatePicker", "endDate", today.minusDays(7));
        assertEquals(1, host.pushed("setEndDate").size());
        host.js("createReportClicked");

        assertEquals(today.minusDays(13), day(reports().getAsJsonObject("onetime"), "startDate"));
        assertEquals(today.minusDays(7), day(reports().getAsJsonObject("onetime"), "endDate"));
        assertTrue(host.dialogs().toString(), host.dialogs().contains("A download link was sent to demo@example.com. It works for 24 hours."));
    }

    @Test
    public void withoutANotificationEmailTheReportPagesSendTheUserToSetOne() throws Exception {
        synchronized (host.backend) {
            // The email is cleared before the page loads, so the report pages see a profile with
            // no address.
            host.backend.state().getAsJsonObject("profile").addProperty("userEmail", "");
        }
        openAlertsAndReports();
        host.js("onOneTimeReportClicked");
        assertTrue(host.dialogs().toString(), host.dialogs().contains("Add an email address to your profile to get reports."));
        assertEquals(0, host.pushed("removeBlockingOverlay").size());

        ((AlertDialog) host.dialog("emailDialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the positive button's navigation complete before the activity is checked.
        host.settle();
        assertEquals(EditEmailAddressActivity.class, host.current().getClass());
    }

    @Test
    public void recurringReportIsSwitchedOnWeeklyAndItsFrequencyChanged() throws Exception {
        openAlertsAndReports();
        host.js("onRecurringReportClicked");
        assertTrue(host.page(), host.page().contains("<button id=\"enabled\" class=\"toggle off\""));

        // Enabling sends both the state and the frequency, and the backend stores the frequency as
        // intervalFlagName.
        host.js("sendReportEnableDisableRequest", "{\"enabledState\":\"on\",\"frequencyCodeString\":\"EveryMonday\"}");
        assertEquals("success", host.pushed("enableSwitchCtrl").get(0).getAsString());
        assertTrue(reports().getAsJsonObject("recurring").get("enabled").getAsBoolean());
        assertEquals("EveryMonday", reports().getAsJsonObject("recurring").get("intervalFlagName").getAsString());

        host.js("sendChangeFrequencyRequest", "{\"enabledState\":\"on\",\"frequencyCodeString\":\"Monthly\"}");
        assertEquals("Monthly", reports().getAsJsonObject("recurring").get("intervalFlagName").getAsString());
        // Going back reloads the alerts page, and its summary must show the recurring report as
        // On.
        host.back();
        assertTrue(host.page(), host.page().contains("Recurring report<span class=\"value\">On</span>"));
    }

    @Test
    public void thirdPartySharingIsOptedIn() throws Exception {
        openAlertsAndReports();
        host.js("onThirdPartyReportClicked");
        assertTrue(host.page(), host.page().contains("<button id=\"enabled\" class=\"toggle off\""));

        // The page is told "success" through enableSwitchCtrl, and the backend keeps the opt-in as
        // a plain boolean on reports.
        host.js("updateShareDataEnabledState", "{\"enabledState\":\"on\"}");
        assertEquals("success", host.pushed("enableSwitchCtrl").get(0).getAsString());
        assertTrue(reports().get("thirdParty").getAsBoolean());
        host.back();
        assertTrue(host.page(), host.page().contains("Send to third party<span class=\"value\">On</span>"));
    }
}
