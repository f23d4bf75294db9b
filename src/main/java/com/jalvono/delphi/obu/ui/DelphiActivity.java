/*
 * Base activity for the app's screens: it wires injected helpers into the Android lifecycle and
 * gives subclasses toast, dialog and progress-dialog helpers. onCreate points the injected
 * RequestManager at this activity and restores saved request ids, onResume re-tracks them and
 * onSaveInstanceState stores them. Pending requests therefore survive pause and recreation, and
 * their results come back through the ProcessOnRequestFinishedCallbacks methods, which are empty
 * here for subclasses to override. While resumed, screens outside the login and onboarding flow
 * listen for user alerts and hand non-empty batches to the application. RoboGuice lifecycle events
 * are reported to a shared activity counter.
 */
package com.jalvono.delphi.obu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.DelphiApplication;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.alert.UserAlertProvider;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.login.EulaActivity;
import com.jalvono.delphi.obu.ui.login.FirstTimeCredentialUpdaterActivity;
import com.jalvono.delphi.obu.ui.login.FirstTimeUXActivity;
import com.jalvono.delphi.obu.ui.login.ForgotPasswordActivity;
import com.jalvono.delphi.obu.ui.login.ForgotUsernameActivity;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.ui.settings.pincode.PincodeManager;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

import java.util.List;

import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DelphiActivity extends RoboActionBarActivity implements DialogMessageInterface, ProcessOnRequestFinishedCallbacks {

    @Inject
    private DelphiActivityHelper activityHelper;

    @Inject
    protected DelphiConfigurationManager delphiConfigurationManager;

    @Inject
    public DelphiRequestHelper serviceHelper;

    @Inject
    private ConnectivityStatus connectivityStatus;

    @Inject
    private ProgressDialogHelper progressDialogHelper;

    @Inject
    private RequestManager requestManager;

    @Inject
    private Tracker tracker;

    @Inject
    private ActivityCountMonitor activityCountMonitor;

    @Inject
    protected UserAlertProvider userAlertProvider;

    @Inject
    protected UserAlertsDBAccesser userAlertsDBAccesser;

    @Inject
    private PincodeManager pincodeManager;

    @Inject
    private SessionManager sessionManager;

    @Inject
    private VehicleGateway vehicleGateway;

    @Inject
    private Resources resources;
    /**
     * Alert stream subscription; it is created in onResume and released and nulled in onPause, so
     * each resume starts from a fresh one.
     */
    private Subscription userAlertsSubscription;
    private Subscription currentVehicleUpdateSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // A launcher MAIN activity that is not the task root has already been finished
        if (isLauncherMainAndNotTaskRootBug()) {
            // Returning early skips request restoration, layout and toolbar setup, since the
            // activity is already finishing.
            return;
        } else {
            // The callback and context are set before the saved ids are restored and before
            // onResume re-tracks them, so finished requests reach this activity and the
            // no-connectivity toast has an Activity to run on.
            getRequestManager().setCallbackObject(this);
            getRequestManager().setContext(this);
            getRequestManager().retrieveAllRequestsFromBundle(savedInstanceState);
            activityHelper.onCreate();
            setContentView(R.layout.base_activity);
            // The layout's toolbar becomes the support action bar, which
            // updateActivityTitleWithVehicleInfo later writes into.
            final Toolbar toolbar = (Toolbar) this.findViewById(R.id.activity_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public String getAuthenticatedUserId() {
        return activityHelper.getAuthenticatedUserId();
    }

    /**
     * Screen name sent to analytics when the activity resumes. Subclasses may override it.
     *
     * @return The analytics screen name for this activity
     */
    protected String getAnalyticsScreenName() {
        // Null by default, so activities that don't override it send an AppView with no screen
        // name.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityHelper.onResume();
        // Re-attaches the request listener for ids still in progress; this pairs with
        // stopTrackingAllRequests in onPause.
        getRequestManager().reTrackAllRequests();
        pincodeManager.onResume(this);
        tracker.send(new AppView(getAnalyticsScreenName()));
        // The login, EULA, first-time, credential update and username/password recovery screens
        // skip alert monitoring; every other subclass subscribes on each resume.
        if (!(this instanceof SplashScreenActivity || this instanceof EulaActivity ||
                this instanceof FirstTimeUXActivity || this instanceof ForgotUsernameActivity ||
                this instanceof LoginActivity || this instanceof FirstTimeCredentialUpdaterActivity ||
                this instanceof ForgotPasswordActivity)) {
            // bindActivity ties delivery to this activity, and subscribe() takes no observer, so
            // all work happens in ProcessUserAlerts through doOnNext.
            userAlertsSubscription = AndroidObservable.bindActivity(this, userAlertProvider.getAlertsUpdates())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new ProcessUserAlerts())
                    .subscribe();
            // Starts monitoring for the session user; getSessionUserId must be non-null here
            // because toString is called on it.
            userAlertProvider.monitor(sessionManager.getSessionUserId().toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityHelper.onPause();
        getRequestManager().stopTrackingAllRequests();
        pincodeManager.onPause(this);
        // Unsubscribing stops alert handling while paused; the null check covers the screens that
        // never subscribed.
        if (userAlertsSubscription != null) {
            userAlertsSubscription.unsubscribe();
            userAlertsSubscription = null;
        }
    }

    /**
     * Saves the ids of the tracked requests
     *
     * @param bundle The bundle to store the data
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Runs after super so the request ids sit in the same bundle the framework later hands
        // back to onCreate.
        getRequestManager().storeAllRequestsIntoBundle(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss any dialog still shown for this activity
        DelphiApplication.getInstance().dismissDialog(this);
        if (currentVehicleUpdateSubscription != null) {
            currentVehicleUpdateSubscription.unsubscribe();
        }
        currentVehicleUpdateSubscription = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops one fragment when the back stack has entries, e.g. 2 entries leave 1;
                // with none it finishes the activity.
                if (getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Hook used by onOptionsItemSelected to choose between popping a fragment and finishing.
     */
    protected int getBackStackEntryCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void showToast(final int msgResId, final int duration) {
        // Resolves the resource id here and delegates to the String overload.
        showToast(getString(msgResId), duration);
    }

    @Override
    public void showToast(final String msg, final int duration) {
        // Posting to the UI thread lets callers on any thread show a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DelphiActivity.this, msg, duration).show();
            }
        });
    }

    /**
     * Adds the dialog through a transaction committed with state loss allowed, replacing any fragment
     * with the same tag, instead of calling DialogFragment.show.
     */
    @Override
    public void showDialog(final DialogFragment dialog, final String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        // Removing the old fragment in the same transaction keeps at most one fragment per tag.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showNoConnectivityToast() {
        showToast(getString(R.string.obu__dialog_location_livetracking_enabledNoConnectivity), Toast.LENGTH_LONG);
    }

    @Override
    public void showNonCancellableProgressDialog(final boolean show, final int titleResId, final int msgResId) {
        // Ids below 1 count as no text and become null, and when show is false both are null; e.g.
        // (true, 0, id) yields a null title and the resolved message.
        String title = show && titleResId >= 1 ? getString(titleResId) : null;
        String message = show && msgResId >= 1 ? getString(msgResId) : null;
        showNonCancellableProgressDialog(show, title, message);
    }

    @Override
    public void showNonCancellableProgressDialog(final boolean show, final String title, final String message) {
        progressDialogHelper.showNonCancellableProgressDialog(show, title, message);
    }

    public boolean isOnline() {
        return connectivityStatus.isOnline();
    }

    public void onActivityCreateEvent(@Observes OnCreateEvent onCreateEvent) {
        activityCountMonitor.onActivityCreated(this);
    }

    public void onActivityDestroyEvent(@Observes OnDestroyEvent onDestroyEvent) {
        activityCountMonitor.onActivityDestroyed(this);
    }

    public void onActivityStartEvent(@Observes OnStartEvent onStartEvent) {
        activityCountMonitor.onActivityStarted(this);
    }

    public void onActivityStopEvent(@Observes OnStopEvent onStartEvent) {
        activityCountMonitor.onActivityStopped(this);
    }

    /**
     * Empty defaults; RequestManagerImpl calls one of these legacy callbacks and one of
     * onRequestSuccessful or onRequestFailed for every finished request, so subclasses override
     * whichever pair they use.
     */
    @Deprecated
    @Override
    public void processOnRequestSuccessfullyFinished(final int requestId, final int resultCode, final Bundle payload) {
    }

    @Deprecated
    @Override
    public void processOnRequestUnSuccessfullyFinished(final int requestId, final int resultCode, final Bundle payload) {
    }

    /**
     * Returning true lets RequestManagerImpl show the no-connectivity toast for failed requests by
     * default; subclasses can override it per request id to suppress the toast.
     */
    @Override
    public boolean isEnableProcessingCommonErrorTypes(final int requestId) {
        return true;
    }

    @Override
    public void onRequestSuccessful(final int requestId, final int resultCode, final Bundle payload) {
    }

    @Override
    public void onRequestFailed(final int requestId, final int resultCode, final Bundle payload) {
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    /**
     * True once android.R.id.content has at least one child, meaning some layout has been set.
     */
    protected boolean isContentViewSet() {
        final ViewGroup currentContent = (ViewGroup) findViewById(android.R.id.content);
        final View currentView = currentContent != null ? currentContent.getChildAt(0) : null;
        return currentView != null;
    }

    /**
     * @return {@code true} if this activity was started by the launcher with the MAIN action
     */
    private boolean isLauncherMain() {
        // Both the LAUNCHER category and the MAIN action must be present; a null action yields
        // false.
        final Intent intent = getIntent();
        final String intentAction = intent.getAction();
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intentAction != null && intentAction.equals(Intent.ACTION_MAIN);
    }

    /**
     * Called by ActivityTitleUpdater. It does nothing for a null vehicle or a missing action bar,
     * and leaves any existing subtitle in place when showSubtitle is false.
     */
    final void updateActivityTitleWithVehicleInfo(Vehicle vehicle, boolean showSubtitle) {
        if (vehicle != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // VehicleDescription builds the title and subtitle text from these vehicle fields
                // and the injected resources.
                VehicleDescription vd = new VehicleDescription.Builder(resources).setYear(vehicle.year).
                        setModel(vehicle.model).setNickname(vehicle.nickname).setFriendlyName(vehicle.friendlyName).
                        setDescription(vehicle.description).setVin(vehicle.vin).build();
                actionBar.setTitle(vd.getTitle());
                if (showSubtitle) {
                    actionBar.setSubtitle(vd.getSubtitle());
                }
            }
        }
    }

    /**
     * If this is a launcher MAIN activity that is not the root of its task, finishes it.
     *
     * @return {@code true} if the activity was finished
     */
    private boolean isLauncherMainAndNotTaskRootBug() {
        boolean requiredAction = false;
        // finish is called from inside onCreate, so the caller must stop its setup when this
        // returns true.
        if (isLauncherMain() && !isTaskRoot()) {
            finish();
            requiredAction = true;
        }

        return requiredAction;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Read before super runs, then passed with newConfig in the event, so RoboGuice observers
        // receive both configurations.
        final Configuration currentConfig = getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);
        eventManager.fire(new OnConfigurationChangedEvent(currentConfig, newConfig));
    }

    private class ProcessUserAlerts implements Action1<List<UserAlert>> {
        @Override
        public void call(List<UserAlert> userAlerts) {
            // Null or empty lists are ignored; a non-empty list makes the application handle
            // alerts for the session user.
            if (userAlerts != null && !userAlerts.isEmpty()) {
                DelphiApplication.getInstance().handleUserAlert(DelphiActivity.this, sessionManager.getSessionUserId());
            }
        }
    }
}
