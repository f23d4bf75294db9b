/*
 * Base activity for screens that share a toolbar, a navigation drawer and one fragment container.
 * It adds RoboGuice to an AppCompat activity by hand. onCreate injects members before super, each
 * lifecycle callback fires the matching RoboGuice event, and view members are injected once
 * content is set. The intent extra useNavigationDrawer sets topLevelActivity, and together with
 * the fragment back-stack count it decides between drawer and arrow icons and what back and up do.
 * Between onResume and onPause it listens for user alerts; it also loads vehicle data to title the
 * toolbar and provides the shared toast, dialog and progress helpers.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.jalvono.delphi.obu.DelphiApplication;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.alert.UserAlertProvider;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.DelphiActivityHelper;
import com.jalvono.delphi.obu.ui.DialogMessageInterface;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.RequestManager;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.ui.settings.pincode.PincodeManager;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;
import com.jalvono.delphi.obu.util.ThemeUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DelphiMenuActivity extends AppCompatActivity implements DialogMessageInterface, ProcessOnRequestFinishedCallbacks, RoboContext {

    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;
    @Inject
    protected UserConfigurationManager userConfigurationManager;
    /**
     * Never read in this class; it is held only so the injector creates the listener for this
     * activity.
     */
    @Inject
    ContentViewListener ignored;
    @Inject
    private DelphiActivityHelper activityHelper;
    @Inject
    private ActivityCountMonitor activityCountMonitor;
    @Inject
    private VehicleGateway vehicleGateway;
    @Inject
    private Resources resources;
    @Inject
    private RequestManager requestManager;
    /**
     * Set from the intent in onCreate and null until then; every back and up decision below reads
     * it.
     */
    protected Boolean topLevelActivity;
    @Inject
    private PincodeManager pincodeManager;
    @Inject
    private Tracker tracker;
    @Inject
    private ProgressDialogHelper progressDialogHelper;
    @Inject
    private ConnectivityStatus connectivityStatus;
    @Inject
    @MainHandler
    protected Handler handler;

    @Inject
    protected DelphiNavigationDrawer delphiNavigationDrawer;

    @Inject
    protected SessionManager sessionManager;

    @Inject
    protected UserAlertsDBAccesser userAlertsDBAccesser;

    @Inject
    protected UserAlertProvider userAlertProvider;

    /**
     * The {@link roboguice.event.EventManager} for this Activity
     */
    protected EventManager eventManager;

    /**
     * The scope objects for this Activity.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();
    /**
     * Replaced by each title update and cancelled in onDestroy, so only the latest vehicle load
     * can deliver.
     */
    private Subscription currentVehicleUpdateSubscription;
    /**
     * Exists only while resumed: it is created in onResume, then cancelled and cleared in onPause.
     */
    private Subscription userAlertsSubscription;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * True shows the up arrow and hides the drawer indicator; false does the reverse. The home
     * button stays enabled either way, and syncState redraws the icon at once. It needs the
     * support action bar and the drawer toggle, so it can only run after onCreate has set them up.
     */
    protected void enableBackNavigation(boolean isEnabled) {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isEnabled);
        delphiNavigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(!isEnabled);
        delphiNavigationDrawer.getDrawerToggle().syncState();
    }

    /**
     * @see android.support.v7.app.AppCompatActivity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after the restored state is applied makes the icon match whether the drawer is
        // open.
        delphiNavigationDrawer.getDrawerToggle().syncState();
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboInjector injector = RoboGuice.getInjector(this);

        // Stuff we do before calling super, be aware of this
        eventManager = injector.getInstance(EventManager.class);
        // Members are injected before super.onCreate so that fields and @Observes methods are
        // ready when restored fragments and the create event reach them. View members wait for
        // onSupportContentChanged.
        injector.injectMembersWithoutViews(this);

        // Window features have to be requested before any content view is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getRequestManager().setCallbackObject(this);
        getRequestManager().setContext(this);

        // Stuff we do before calling onCreate, this could be overriden by
        // subclasses.
        eventManager.fire(new OnCreateEvent(savedInstanceState));

        Intent intent = getIntent();
        topLevelActivity = intent.getBooleanExtra("useNavigationDrawer", false);

        activityHelper.onCreate();
        // The create event has already gone out, so onActivityCreateEvent has run before
        // super.onCreate.
        super.onCreate(savedInstanceState);

        // Setting content triggers onSupportContentChanged, which injects view members. The
        // toolbar and drawer lookups below depend on this layout.
        setContentView(R.layout.base_navdrawer_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.menu_activity_toolbar);
        setSupportActionBar(toolbar);

        // Runs after setContentView because it looks up drawer_layout in that layout.
        setupNavigationDrawer();

        final ActionBar actionBar = getSupportActionBar();
        //This displays an empty action bar while the button animation runs to change the home button icon from hamburger to arrow or the reverse.
        actionBar.setTitle("");
        actionBar.setDisplayShowTitleEnabled(true);

        delphiNavigationDrawer.getDrawerToggle().syncState(); //ensures correct home icon is set for the activity

        // A top-level screen starts with the drawer indicator and any other screen with the up
        // arrow. The explicit setDrawerIndicatorEnabled calls repeat what enableBackNavigation
        // already sets.
        if (topLevelActivity) {
            enableBackNavigation(false);
            delphiNavigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(true);
        }
        else {
            delphiNavigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
            enableBackNavigation(true);
        }
        // When the drawer indicator is off, the toggle passes toolbar navigation clicks to this
        // listener, which runs the same up logic as onSupportNavigateUp.
        final View.OnClickListener mToolbarNavigationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
                onSupportNavigateUp();
            }
        };
        delphiNavigationDrawer.getDrawerToggle().setToolbarNavigationClickListener(mToolbarNavigationListener);
    }

    /**
     * Take action if Toolbar's navigation icon is clicked
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Cases by back-stack count. A count of 0 or 1 on a non-top-level screen finishes the
        // activity, and 1 on a top-level screen does nothing. A count of 2 pops synchronously and,
        // on a top-level screen, restores the drawer indicator because only the root is left.
        // Above 2 it pops asynchronously. A top-level screen with an empty stack matches no
        // branch, so nothing happens; the event is always reported handled.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if ((backStackEntryCount == 1 || backStackEntryCount == 0) && !topLevelActivity)
            finish();
        else if (backStackEntryCount == 1 && topLevelActivity)
            ; //Only the root fragment of a top level activity is in the back stack, so there is nothing to pop.
        else if (backStackEntryCount == 2) {
            getSupportFragmentManager().popBackStackImmediate();
            if (topLevelActivity)
                enableBackNavigation(false);
        }
        else if (backStackEntryCount >= 2)
            getSupportFragmentManager().popBackStack();
        return true;
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.menu_activity_toolbar);
    }

    protected void setupNavigationDrawer() {
        delphiNavigationDrawer.setLayout(this, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        eventManager.fire(new OnRestartEvent());
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        activityHelper.onStart();
        eventManager.fire(new OnStartEvent());
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // getAnalyticsScreenName returns null in this class; subclasses override it to name the
        // screen.
        tracker.send(new AppView(getAnalyticsScreenName()));
        activityHelper.onResume();
        eventManager.fire(new OnResumeEvent());
        pincodeManager.onResume(this);
        // bindActivity ties delivery to this activity, and every update passes through
        // ProcessUserAlerts until onPause drops the subscription.
        userAlertsSubscription = AndroidObservable.bindActivity(this, userAlertProvider.getAlertsUpdates())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new ProcessUserAlerts())
                .subscribe();

        // Starts alert monitoring for the current session user, whose id is passed as a string.
        userAlertProvider.monitor(sessionManager.getSessionUserId().toString());

    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        activityHelper.onPause();
        eventManager.fire(new OnPauseEvent());
        pincodeManager.onPause(this);
        // The null check covers a pause with no subscription, and clearing the field lets the next
        // onResume create a new one.
        if (userAlertsSubscription != null) {
            userAlertsSubscription.unsubscribe();
            userAlertsSubscription = null;
        }
    }

    /**
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventManager.fire(new OnNewIntentEvent());
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // The try/finally makes super.onStop run even if an observer of the stop event throws.
        activityHelper.onStop();
        try {
            eventManager.fire(new OnStopEvent());
        }
        finally {
            super.onStop();
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The nested finally blocks make sure the injector is destroyed and super.onDestroy runs
        // even if an observer throws. The event is fired before the injector is destroyed, so
        // observers such as onActivityDestroyEvent still receive it.
        try {
            eventManager.fire(new OnDestroyEvent());
        }
        finally {
            try {
                RoboGuice.destroyInjector(this);
            }
            finally {
                super.onDestroy();
            }
        }

        // After super.onDestroy, asks the application to dismiss its dialog for this activity,
        // then cancels any pending vehicle load so its callback cannot reach the destroyed screen.
        DelphiApplication.getInstance().dismissDialog(this);

        if (currentVehicleUpdateSubscription != null) {
            currentVehicleUpdateSubscription.unsubscribe();
        }
        currentVehicleUpdateSubscription = null;
    }

    /**
     * Fires an {@link OnConfigurationChangedEvent} with the previous and the new configuration.
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Read before super so the event carries the configuration that was in effect before the
        // change, alongside the new one.
        Configuration currentConfig = getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);
        eventManager.fire(new OnConfigurationChangedEvent(currentConfig, newConfig));
        // The drawer toggle is also adjusted to the new configuration.
        delphiNavigationDrawer.getDrawerToggle().onConfigurationChanged(newConfig);
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onSupportContentChanged()
     */
    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();

        // inject view members now that the content view is available
        RoboGuice.getInjector(this).injectViewMembers(this);

        // Fired only after view members are injected, so observers can use injected views.
        eventManager.fire(new OnContentChangedEvent());
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        eventManager.fire(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // Cases by back-stack count. When empty, a top-level screen goes to the background with
        // moveTaskToBack and any other screen finishes. With one entry the activity finishes, and
        // a top-level one moves its task back first. With two entries the top one is popped
        // synchronously and a top-level screen restores the drawer indicator. Above two, the
        // default back handling pops the stack.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (getBackStackEntryCount() == 0) { //back stack is empty.
            if (topLevelActivity)
                moveTaskToBack(true);
            else
                finish();
        }
        else if (backStackEntryCount == 1) {
            if (topLevelActivity)
                moveTaskToBack(true);
            finish();
        }
        else if (backStackEntryCount == 2) {
            getSupportFragmentManager().popBackStackImmediate();
            if (topLevelActivity)
                enableBackNavigation(false);
        }
        else if (backStackEntryCount >= 2) {
            super.onBackPressed();
        }
    }

    public String getAuthenticatedUserId() {
        return activityHelper.getAuthenticatedUserId();
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home on a top-level screen goes to the drawer first and then to super, whose answer is
        // returned. On other screens it pops one fragment if any is stacked, otherwise it
        // finishes, and in both cases it reports handled. Unlike onSupportNavigateUp, a single
        // stacked entry is popped rather than finishing.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (topLevelActivity) {
                    delphiNavigationDrawer.onOptionsItemSelected(item);
                    handled = super.onOptionsItemSelected(item);
                }
                else if (getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack();
                else
                    finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public boolean isOnline() {
        return connectivityStatus.isOnline();
    }

    /**
     * @param onCreateEvent not used
     */
    public void onActivityCreateEvent(@Observes OnCreateEvent onCreateEvent) {
        // Called by the event manager when onCreate fires OnCreateEvent. These four observers keep
        // the activity count monitor informed of create, destroy, start and stop.
        activityCountMonitor.onActivityCreated(this);
    }

    /**
     * @param onDestroyEvent not used
     */
    public void onActivityDestroyEvent(@Observes OnDestroyEvent onDestroyEvent) {
        activityCountMonitor.onActivityDestroyed(this);
    }

    /**
     * @param onStartEvent not used
     */
    public void onActivityStartEvent(@Observes OnStartEvent onStartEvent) {
        activityCountMonitor.onActivityStarted(this);
    }

    /**
     * @param onStartEvent not used
     */
    public void onActivityStopEvent(@Observes OnStopEvent onStartEvent) {
        activityCountMonitor.onActivityStopped(this);
    }

    /**
     * The request callbacks do nothing here; subclasses that issue requests can override them.
     */
    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle resultData) {

    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestId, int resultCode, Bundle resultData) {

    }

    @Override
    public boolean isEnableProcessingCommonErrorTypes(int requestId) {
        // Answers true for every request id.
        return true;
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {

    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {

    }

    @Override
    public void showToast(final int msgResId, final int duration) {
        showToast(getString(msgResId), duration);
    }

    @Override
    public void showToast(final String msg, final int duration) {
        // Posted to the UI thread, so either overload can be called from a background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(DelphiMenuActivity.this, msg, duration).show();
            }
        });
    }

    @Override
    public void showDialog(final DialogFragment dialog, final String tag) {
        // A fragment already holding the tag is removed in the same transaction, so showing a
        // dialog again replaces the old one instead of adding a second. State loss is allowed, so
        // showing after onSaveInstanceState does not throw.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        // remove any existing fragment from the prev transaction
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showNoConnectivityToast() {
        showToast(getString(R.string.obu__error_noConnectionDialog), Toast.LENGTH_LONG);
    }

    @Override
    public void showNonCancellableProgressDialog(boolean isVisible, int titleId, int msgId) {
        // Resource ids of zero or below become null, and when hiding, both strings are null.
        // Example: (true, 0, R.string.x) gives a null title and the resolved message.
        String title = isVisible && titleId > 0 ? getString(titleId) : null;
        String msg = isVisible && msgId > 0 ? getString(msgId) : null;
        showNonCancellableProgressDialog(isVisible, title, msg);
    }

    @Override
    public void showNonCancellableProgressDialog(boolean isVisible, String title, String msg) {
        progressDialogHelper.showNonCancellableProgressDialog(isVisible, title, msg);
    }

    public String getMapProvider() {
        return activityHelper.getMapProvider();
    }

    public boolean usingGoogleMapsProvider() {
        // Case-insensitive: a provider of "google" or "GOOGLE" counts, while an empty or null one
        // does not.
        return !TextUtils.isEmpty(getMapProvider()) && getMapProvider().equalsIgnoreCase("Google");
    }

    public void updateActivityTitleWithSelectedVehicleId(int vehicleId, final boolean showSubtitle) {
        // The numeric id is turned into decimal text, so 42 becomes "42".
        updateActivityTitleWithSelectedVehicleId(Integer.toString(vehicleId), showSubtitle);
    }

    public void updateActivityTitleWithSelectedVehicleId(String vehicleId, final boolean showSubtitle) {
        // Cancelling the previous load first keeps an older, slower result from overwriting the
        // title for the newer vehicle.
        if (currentVehicleUpdateSubscription != null) {
            currentVehicleUpdateSubscription.unsubscribe();
        }
        // The vehicle loads on the io scheduler and the title is set on the main thread;
        // bindActivity ties delivery to this activity.
        currentVehicleUpdateSubscription = AndroidObservable.bindActivity(this, vehicleGateway.loadVehicleWithVehicleId(vehicleId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        updateActivityTitleWithVehicleInfo(vehicle, showSubtitle);
                    }
                });
    }

    private void updateActivityTitleWithVehicleInfo(Vehicle vehicle, boolean showSubtitle) {
        // A null vehicle or a missing action bar leaves the toolbar untouched. When showSubtitle
        // is false, the existing subtitle is kept, not cleared.
        if (vehicle != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                VehicleDescription vd = new VehicleDescription.Builder(resources)
                        .setYear(vehicle.year)
                        .setModel(vehicle.model)
                        .setNickname(vehicle.nickname)
                        .setFriendlyName(vehicle.friendlyName)
                        .setDescription(vehicle.description)
                        .setVin(vehicle.vin)
                        .build();

                actionBar.setTitle(vd.getTitle());
                if (showSubtitle) {
                    actionBar.setSubtitle(vd.getSubtitle());
                }
                // The font is applied again with the user's theme after each title change.
                ThemeUtil.toolbarFontHack_setFontForTitleAndSubtitle(getApplicationContext().getAssets(), getToolbar(), userConfigurationManager.getUserTheme());
            }
        }
    }

    public void setTitlesAndFontAfterToolbarRendered(final String title, final String subtitle) {
        // Posting to the main handler defers the update until after the calling code has returned.
        // An empty subtitle leaves the existing one in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(title);
                    if (!TextUtils.isEmpty(subtitle)) {
                        actionBar.setSubtitle(subtitle);
                    }
                    ThemeUtil.toolbarFontHack_setFontForTitleAndSubtitle(getApplicationContext().getAssets(), getToolbar(), userConfigurationManager.getUserTheme());
                }
            }
        });
    }

    protected String getAnalyticsScreenName() {
        // Null by default; subclasses override this to name the screen that onResume sends to the
        // tracker.
        return null;
    }

    public void setDrawerStateChangedListener(DrawerStateMonitor.DrawerStateChangedListener drawerStateChangedListener) {
        delphiNavigationDrawer.setDrawerStateChangedListener(drawerStateChangedListener);
    }

    /**
     * Used for the empty-stack check in onBackPressed and by onOptionsItemSelected; subclasses can
     * override it.
     */
    protected int getBackStackEntryCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Handles each alert update delivered by the onResume subscription.
     */
    private class ProcessUserAlerts implements Action1<List<UserAlert>> {

        public ProcessUserAlerts() {
            super();
        }

        @Override
        public void call(List<UserAlert> userAlerts) {
            // Null or empty lists are ignored. Any non-empty list makes the application handle
            // alerts for the session user, and the list itself is not passed on.
            if (userAlerts != null && userAlerts.isEmpty() == false) {
                DelphiApplication.getInstance().handleUserAlert(DelphiMenuActivity.this, sessionManager.getSessionUserId());
            }
        }

    }
}
