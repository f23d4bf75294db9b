/*
 * Wires up the application singleton and shows server-sent user messages and maintenance reminders
 * as one shared AlertDialog. On every return to the foreground it asks the request helper for the
 * signed-in user's alerts; handleUserAlert then reads the stored alerts back from the local
 * database and picks a dialog. Messages take precedence over reminders, and a reminder is shown
 * only once its remind-by date has arrived. All dialogs go through the static userAlertDialog
 * field under userAlertDialogLock, so a new dialog always dismisses the previous one first. Button
 * handlers either clear an alert on the server or push a new remind-by date.
 */
package com.jalvono.delphi.obu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.alert.UserAlertFormatted;
import com.jalvono.delphi.obu.ui.dealer.DealerPresenter;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.IntentUtil;
import com.jalvono.delphi.obu.util.ResourceUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.Event;
import com.sjl.foreground.Foreground;

import java.text.DecimalFormat;
import java.util.List;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.joda.time.LocalDate;

import roboguice.RoboGuice;
import roboguice.util.Ln;

/**
 * Crash reports are collected by ACRA in dialog mode, so the user is asked before a report is
 * sent, using the three string resources given here.
 */
@ReportsCrashes(formUri = "", mode = ReportingInteractionMode.DIALOG, resDialogTitle = R.string.obu__acra_dialog_title, resDialogText = R.string.obu__acra_dialog_text, resDialogOkToast = R.string.obu__acra_dialog_ok_toast, 
        mailTo = "_your_email_address_@gmail.com")
/**
 * Special app class for Delphi bound to RoboGuice App
 */
public class DelphiApplication extends Application {
    @Inject
    public DelphiRequestHelper serviceHelper;
    @Inject
    protected UserAlertsDBAccesser userAlertsDBAccesser;
    
    @Inject
    DealerPresenter dealerPresenter;
    
    @Inject
    private VehicleGateway vehicleGateway;
    
    @Inject
    private SessionManager sessionManager;
    
    @Inject
    private ConnectivityStatus connectivityStatus;

    @Inject
    ExternalConfigurationManager externalConfigurationManager;
    
    
    /**
     * Id of the latest getUserAlerts request, kept so the foreground listener does not start a
     * second fetch while one is still in progress; it is zero until the first request is made.
     */
    private int userAlertRequestId;
    private Foreground.Listener foregroundListener = null;
    
    /**
     * Static so that only one alert dialog exists at a time across all activities; every write and
     * dismiss happens while holding userAlertDialogLock.
     */
    private static AlertDialog userAlertDialog = null;
    private static Object userAlertDialogLock = new Object();
    
    @Inject
    private Tracker tracker;

    /**
     * Set in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static DelphiApplication instance = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Runs under the dialog lock so that choosing, dismissing and creating a dialog happen as one
     * step. Messages win: with two messages and one reminder stored, only the message dialog is
     * built. A null or empty result from either query counts as nothing to show.
     */
    public void handleUserAlert(final Activity activityContext, final Long userId) {
        synchronized (userAlertDialogLock) {
            List<UserAlert> userAlerts = userAlertsDBAccesser.queryUserMessagesByEntityType(userId.toString(), UserAlert.EntityType.USER_MESSAGE);
            List<UserAlert> userReminders = userAlertsDBAccesser.queryUserMessagesByEntityType(userId.toString(), UserAlert.EntityType.REMINDER);
            
            Ln.d("current messages: %s", userAlerts == null ? "null" : userAlerts.toString());
            Ln.d("current reminders: %s", userReminders == null ? "null" : userReminders.toString());

            if (userAlerts != null && userAlerts.size() > 0) {
                // Messages replace whatever dialog is open without conditions; reminders dismiss
                // the old dialog only if one of them is actually due.
                dismissDialog(activityContext);
                generateUserMessage(activityContext, userId, userAlerts);
            } else if (userReminders != null && userReminders.size() > 0) {
                generateUserReminder(activityContext, userId, userReminders);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Ln.d("application starting");

        // force IPv4 only
        System.setProperty("java.net.preferIPv6Addresses", "false");

        instance = this;
        // The array resource lists the RoboGuice modules, and it has to be set before any
        // injection takes place.
        RoboGuice.setModulesResourceId(R.array.roboguice_modules);

        // 'Android System WebView' must be installed and enabled
        try {
            // A missing WebView package is only logged, and startup carries on without it.
            ApplicationInfo appinfo = getPackageManager().getApplicationInfo("com.google.android.webview", 0);
            Ln.d("%s found", appinfo.toString());
            int sdkVersion = Build.VERSION.SDK_INT;
        } catch (PackageManager.NameNotFoundException ex) {
            Ln.e("com.google.android.webview package not available at startup.  Check if \"Android System WebView\" is installed");
        }
        
        // The listener depends on the injected connectivity, session and request helpers being
        // ready.
        setupForgroundListenerToRefreshUserMessage();
    }

    private void setupForgroundListenerToRefreshUserMessage() {
        Foreground.init(this);
        
        foregroundListener = new Foreground.Listener() {

            @Override
            public void onBecameForeground() {
                // A fetch starts only when the device is online, a session exists and the previous
                // alert request has finished, so rapid foreground switches do not pile up
                // requests.
                if (connectivityStatus.isOnline() 
                        && sessionManager.isSessionStarted() 
                        && ! serviceHelper.isRequestInProgress(userAlertRequestId)) {
                    // The returned id replaces the old one; the fetched alerts are shown later
                    // when handleUserAlert is called.
                    userAlertRequestId = serviceHelper.getUserAlerts(sessionManager.getSessionUserId());
                }
            }
            
            @Override
            public void onBecameBackground() {
                // nothing to do here
            }
        };
        
        Foreground.get().addListener(foregroundListener);
    }

    public static DelphiApplication getInstance() {
        return instance;
    }

    /**
     * Only the first alert in the list appears in the dialog, but pressing OK clears every stored
     * non-reminder alert for the user. With three messages and one reminder stored, that makes
     * three clear calls and leaves the reminder in place.
     */
    private void generateUserMessage(final Activity activityContext, final Long finalUserId, final List<UserAlert> userAlerts) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);

        alertDialogBuilder.setTitle("")
        .setMessage("")
        .setCancelable(false)
        .setPositiveButton(com.jalvono.delphi.obu.R.string.obu__common_ok,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Runs the query again at click time instead of using the userAlerts argument, so
                // messages stored while the dialog was open are cleared as well.
                List<UserAlert> userAlertList = userAlertsDBAccesser.queryUserMessages(finalUserId.toString());

                for (UserAlert curUserAlert : userAlertList) {
                    if (curUserAlert.entityType != UserAlert.EntityType.REMINDER) {
                        serviceHelper.clearUserAlert(curUserAlert.userId.toString(), curUserAlert.guid);
                    }
                }

                dismissDialog(activityContext);
            }
        });

        userAlertDialog = alertDialogBuilder.create();
        
        UserAlert firstAlertInList = userAlerts.get(0);
        UserAlertFormatted firstAlertInListFormatted = new UserAlertFormatted(activityContext, firstAlertInList, externalConfigurationManager);

        userAlertDialog.setTitle(firstAlertInListFormatted.getTitleString());
        // The formatted message still holds a tenant service title token, which is replaced here
        // with the app-specific name before the text is shown.
        userAlertDialog.setMessage(AppNameUtil.replaceTenantServiceTitleToken(activityContext, firstAlertInListFormatted.getMessageString()));
        userAlertDialog.show();
    }

    /**
     * Picks the first reminder that is due and builds a custom dialog for it. If no reminder is
     * due, nothing happens and any open dialog stays on screen.
     */
    private void generateUserReminder(final Activity activityContext, final Long finalUserId, final List<UserAlert> userReminders) {
        // test for current date
        UserAlert firstValidReminder = null;
        for (UserAlert alert : userReminders) {
            
            // An empty remind-by value means the reminder was never postponed, so it counts as due
            // at once.
            if (TextUtils.isEmpty(alert.nextRemindBy)) {
                firstValidReminder = alert;
                break;
            }
            
            // calculate date from the part before the 'T' separator
            LocalDate remindDate = LocalDate.parse(alert.nextRemindBy.substring(0, alert.nextRemindBy.indexOf('T')));
            LocalDate currentDate = new LocalDate();

            // Due means today or earlier: a reminder postponed to tomorrow is skipped today and
            // shown from tomorrow onward.
            if (remindDate.isEqual(currentDate) || remindDate.isBefore(currentDate)) {
                firstValidReminder = alert;
                break;
            }
        }

        if (firstValidReminder != null) {
            dismissDialog(activityContext);
            final UserAlert finalReminder = firstValidReminder;
            final VehicleDescription vehicleDescription = vehicleGateway.getVehicleDescriptionFromVehicleId(finalReminder.vehicleId);
            
            AlertDialog.Builder userMessageDialogBuilder = new AlertDialog.Builder(activityContext);
            LayoutInflater inflater = activityContext.getLayoutInflater();
            View view = inflater.inflate(R.layout.user_message_reminder_dialog, null);

            userMessageDialogBuilder.setCancelable(false);
            
            TextView title = (TextView) view.findViewById(R.id.user_message_dialog_title);
            title.setText(ResourceUtil.getLocalizedStringFromStringToken(activityContext, finalReminder.titleToken));
            
            TextView messageBody = (TextView) view.findViewById(R.id.user_message_dialog_body);
            String messageText = ResourceUtil.getLocalizedStringFromStringToken(activityContext, finalReminder.token);
            
            // Each type fills different placeholders in the localized template. A type not listed
            // here leaves the body view without text from this method.
            switch (finalReminder.userMessageType) {
            case MAINTENANCE_DUE:
                // Mileage is grouped in thousands, so a limit of 12345 shows as "12,345" in a
                // locale that uses comma grouping; units are inserted as stored.
                DecimalFormat mileageFormat = new DecimalFormat("#,###");
                messageText = messageText.replace("{limitValue}", String.valueOf(mileageFormat.format(finalReminder.limitValue))).replace("{units}",
                        finalReminder.units).replace("{vehicle}",vehicleDescription.getTitle());
                messageBody.setText(messageText);
                break;
            case OIL_LIFE_URGENT_REMINDER:
            case OIL_LIFE_WARNING_REMINDER:
                // Oil life is printed with no decimals and rounded, for example 15 shows as "15";
                // null units fall back to the percent string resource.
                DecimalFormat oilFormat = new DecimalFormat("##");
                messageText = messageText.replace("{limitValue}", String.valueOf(oilFormat.format(finalReminder.limitValue)))
                .replace("{units}", finalReminder.units != null ? finalReminder.units : this
                  .getString(R.string.obu__alertConfiguration_units_percent)).replace("{vehicle}", vehicleDescription.getTitle());
                messageBody.setText(messageText);
                break;
            case FORD_SYNC_REMINDER:
                messageText = messageText.replace("{vehicle}",vehicleDescription.getTitle());
                messageBody.setText(messageText);
                break;
            default:
                break;
            }
            
            Button scheduleAppointmentButton = (Button) view.findViewById(R.id.user_message_dialog_schedule_appointment);
            final Dealer defaultDealer = dealerPresenter.queryForDefaultDealer(String.valueOf(finalUserId));
            final String serviceUrlQuerystring = dealerPresenter.getServiceUrlQuerystring(String.valueOf(finalUserId),firstValidReminder.vehicleId);
            // The schedule button is shown only when the dealer presenter returns a service query
            // string for this user and vehicle.
            if (!TextUtils.isEmpty(serviceUrlQuerystring)) {
                scheduleAppointmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(new Event("Dealer","Click Button Schedule Appointment","Schedule Appointment",null));
                        
                        // The alert is cleared on the server before the appointment screen opens,
                        // so it will not come back on the next foreground fetch.
                        serviceHelper.clearUserAlert(finalReminder.userId.toString(), finalReminder.guid);
                        dismissDialog(activityContext);
                        
                        activityContext.startActivity(IntentUtil.createServiceAppointmentIntent(serviceUrlQuerystring));
                    }
                });
                
            } else {
                scheduleAppointmentButton.setVisibility(View.GONE);
            }
            
            Button remindLaterButton = (Button) view.findViewById(R.id.user_message_dialog_remind_me_later);
            remindLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remind later opens a second dialog that replaces this one and does not clear
                    // the alert yet.
                    generateRemindLaterDialog(activityContext, finalReminder, vehicleDescription);
                }
            });
            
            Button callDealerButton = (Button) view.findViewById(R.id.user_message_dialog_call_my_dealer);
            // Call my dealer needs a default dealer with a non-empty phone number; otherwise the
            // button is hidden.
            if (defaultDealer != null && !TextUtils.isEmpty(defaultDealer.phone)) {
                callDealerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callDealerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + defaultDealer.phone));
                        // If no app can handle the dial intent, the click does nothing: the alert
                        // stays and the dialog stays open.
                        if (IntentUtil.isAvailable(activityContext, callDealerIntent)) {
                            tracker.send(new Event("Dealer","Click Button Call My Dealer","Call My Dealer",null));
                            
                            serviceHelper.clearUserAlert(finalReminder.userId.toString(), finalReminder.guid);
                            dismissDialog(activityContext);
                            
                            activityContext.startActivity(callDealerIntent);
                        }
                    }
                });
            } else {
                callDealerButton.setVisibility(View.GONE);
            }
            
            Button dismissButton = (Button) view.findViewById(R.id.user_message_dialog_dismiss);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceHelper.clearUserAlert(finalReminder.userId.toString(), finalReminder.guid);
                    dismissDialog(activityContext);
                }
            });
            
            userMessageDialogBuilder.setView(view);
            userAlertDialog = userMessageDialogBuilder.create();
            userAlertDialog.show();
        }
    }

    /**
     * Takes the lock itself because it is called from a button click, not from handleUserAlert;
     * dismissDialog takes the same lock again, which is allowed because Java monitors are
     * reentrant.
     */
    private void generateRemindLaterDialog(final Activity activityContext, final UserAlert userReminder, final VehicleDescription vehicleDescription) {
        synchronized (userAlertDialogLock) {
            dismissDialog(activityContext);

            AlertDialog.Builder remindLaterBuilder = new AlertDialog.Builder(activityContext);
            LayoutInflater inflater = activityContext.getLayoutInflater();
            View view = inflater.inflate(R.layout.user_message_remind_me_later_dialog, null);
            remindLaterBuilder.setCancelable(false);

            TextView title = (TextView) view.findViewById(R.id.user_message_remind_me_later_dialog_title);
            title.setText(activityContext.getString(R.string.obu__common_userMessages_REMINDERS_remindLater_title));

            TextView messageBody = (TextView) view.findViewById(R.id.user_message_remind_me_later_dialog_body);
            String messageText = activityContext.getString(R.string.obu__common_userMessages_MAINTENANCE_REMINDER_maintenanceDue_reminderMessage);
            messageText = messageText.replace("{vehicle}", vehicleDescription.getTitle());
            messageBody.setText(messageText);

            Button tomorrowButton = (Button) view.findViewById(R.id.user_message_remind_me_later_dialog_tomorrow_button);
            tomorrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes tomorrow's date at midnight as the new remind-by value, which
                    // generateUserReminder reads back as due from that date.
                    LocalDate tomorrow = new LocalDate().plusDays(1);
                    String remindByFormatted = tomorrow.toString() + "T00:00:00";
                    serviceHelper.putUserAlert(String.valueOf(userReminder.userId), userReminder.guid, remindByFormatted);
                    dismissDialog(activityContext);
                }
            });

            Button nextWeekButton = (Button) view.findViewById(R.id.user_message_remind_me_later_dialog_next_week_button);
            nextWeekButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the tomorrow button but seven days ahead, so the reminder is skipped
                    // until that date arrives.
                    LocalDate nextWeek = new LocalDate().plusDays(7);
                    String remindByFormatted = nextWeek.toString() + "T00:00:00";
                    serviceHelper.putUserAlert(String.valueOf(userReminder.userId), userReminder.guid, remindByFormatted);
                    dismissDialog(activityContext);
                }
            });

            Button dismissButton = (Button) view.findViewById(R.id.user_message_remind_me_later_dialog_dismiss_button);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing from this dialog clears the alert for good, just as the dismiss
                    // button on the reminder dialog does.
                    serviceHelper.clearUserAlert(userReminder.userId.toString(), userReminder.guid);
                    dismissDialog(activityContext);
                }
            });

            remindLaterBuilder.setView(view);
            userAlertDialog = remindLaterBuilder.create();
            userAlertDialog.show();
        }
    }

    /**
     * Dismisses the shared dialog if one exists and always resets the field to null, so a second
     * call only logs.
     */
    public void dismissDialog(Activity activityContext) {
        synchronized (userAlertDialogLock) {
            if (userAlertDialog != null) {
                Ln.d("alert dialog is not null and is dismissed");
                userAlertDialog.dismiss();
            } else {
                Ln.d("alert dialog null and not dismissed");
            }
            userAlertDialog = null;
        }
    }
}
