/*
 * Builds and drives the side navigation drawer for DelphiMenuActivity screens. The injected
 * constructor reads feature flags and external-app settings once; setLayout must then be called to
 * find the list, fill it with items chosen by those flags and attach an ActionBarDrawerToggle,
 * because onOptionsItemSelected forwards to that toggle. A row click reaches
 * DrawerItemClickListener, which calls the item's select: screen items record themselves as the
 * pending selection and close the drawer, and the toggle's onDrawerClosed then starts the target
 * activity and finishes the current one. Logout and external-app items act immediately instead.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.dealer.DealerActivity;
import com.jalvono.delphi.obu.ui.dealer.RoadsideAssistanceActivity;
import com.jalvono.delphi.obu.ui.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;
import com.jalvono.delphi.obu.ui.settings.SettingsActivity;
import com.jalvono.delphi.obu.ui.status.BaseCarStatusActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.IntentUtil;
import com.jalvono.delphi.obu.util.ResourceUtil;

public class DelphiNavigationDrawer implements DrawerStateMonitor {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    /**
     * Pending screen to open; set by LaunchActivityMenuItem.select and cleared by launchActivity
     * once the drawer has finished closing.
     */
    private LaunchActivityMenuItem selectedMenuItem;
    /**
     * Optional; while null, open and close events are not reported anywhere.
     */
    private DrawerStateChangedListener drawerStateChangedListener;
    private DelphiRequestHelper requestHelper;
    private ExternalConfigurationManager externalConfigurationManager;

    private boolean keyFobSupported;
    private boolean isDealerSearchSupported;
    private boolean isRoadsideAssistanceSupported;
    private boolean launchExternalAppSupported;
    private String externalAppIntent;
    private String externalAppLabelKey;


    @Inject
    public DelphiNavigationDrawer(final DelphiConfigurationManager delphiConfigurationManager,
            final ExternalConfigurationManager externalConfigurationManager,
            final UserConfigurationManager userConfigurationManager,
            final DelphiRequestHelper requestHelper) {

        this.requestHelper = requestHelper;
        this.externalConfigurationManager = externalConfigurationManager;

        // These flags and the external app values are captured once here and later used by
        // setListAdapter without being read again.
        keyFobSupported = delphiConfigurationManager.isAccessKeyfobSupported();

        launchExternalAppSupported = delphiConfigurationManager.isLaunchExternalAppSupported();
        isDealerSearchSupported = delphiConfigurationManager.isDealerSearchSupported();
        // The roadside assistance row is governed by the brand feature flag.
        isRoadsideAssistanceSupported = delphiConfigurationManager.isBrandFeatureSupported();

        externalAppIntent = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.ExternalAppAndroid);
        externalAppLabelKey = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.ExternalAppLabel);
    }

    /**
     * This sets layout, sets up the list, sets the adapter, and configures the Drawer to listen to user events
     */
    public void setLayout(final DelphiMenuActivity activity, final DrawerLayout drawerLayout) {
        // Stored before the helpers run because setDrawerToggle and closeDrawer both use this
        // field.
        this.drawerLayout = drawerLayout;

        setupDrawerList(activity, drawerLayout);
        setListAdapter(activity);
        setDrawerToggle(activity);
    }

    private void setupDrawerList(final DelphiMenuActivity activity, final DrawerLayout drawerLayout) {
        // Set the list's click listener
        drawerList = (ListView) drawerLayout.findViewById(R.id.drawer_list);
        // Each click resolves to a DrawerMenuItem and calls its select with this activity.
        drawerList.setOnItemClickListener(new DrawerItemClickListener(activity));
    }

    private void setListAdapter(final FragmentActivity activity) {
        // Row order is fixed: status, dealer if enabled, location, alerts, health, trips, keyfob
        // if enabled, settings, logout, then external app and roadside assistance if enabled.
        // Positions shift with the flags, from seven rows with all flags off to eleven with all
        // on.
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(activity);

        adapter.add(new LaunchActivityMenuItem(BaseCarStatusActivity.class, R.layout.slidingmenu_basecarstatus, null));

        if (isDealerSearchSupported) {
            adapter.add(new LaunchActivityMenuItem(DealerActivity.class, R.layout.slidingmenu_service_and_maintenance, null));
        }

        adapter.add(new LaunchActivityMenuItem(LocationActivity.class, R.layout.slidingmenu_location, null));
        adapter.add(new LaunchActivityMenuItem(VehicleAlertActivity.class, R.layout.slidingmenu_alerts, null));
        adapter.add(new LaunchActivityMenuItem(VehicleHealthActivity.class, R.layout.slidingmenu_health, null));
        adapter.add(new LaunchActivityMenuItem(RecentTripActivity.class, R.layout.slidingmenu_trips, null));

        if (keyFobSupported) {
            adapter.add(new LaunchActivityMenuItem(KeyfobActivity.class, R.layout.slidingmenu_keyfob, null));
        }

        adapter.add(new LaunchActivityMenuItem(SettingsActivity.class, R.layout.slidingmenu_settings, null));
        adapter.add(new LogoutMenuItem(R.layout.slidingmenu_logout));

        if (launchExternalAppSupported) {
            // The configured label is a resource name, resolved as a string resource of the
            // activity.
            String externalAppLabel = ResourceUtil.getStringResourceByName(activity, externalAppLabelKey);
            adapter.add(new LaunchIntentMenuItem(externalAppIntent, R.layout.slidingmenu_externalapp, externalAppLabel));
        }
        if ( isRoadsideAssistanceSupported ) {
            Class<RoadsideAssistanceActivity>assistanceClass = RoadsideAssistanceActivity.class;
            // The configured emergency contact text is a string token localized through the base
            // context; it replaces the row's layout title when non-empty.
            String locText = ResourceUtil.getLocalizedStringFromStringToken(activity.getBaseContext(), externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.EmergencyContactText));
            adapter.add(new LaunchActivityMenuItem(assistanceClass, R.layout.slidingmenu_roadside_assistance, locText));
        }

        drawerList.setAdapter(adapter);
    }

    private void setDrawerToggle(final DelphiMenuActivity activity) {
        // Both description resources are app_name, used as the toggle's accessibility text for
        // opening and closing.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, activity.getToolbar(),
                R.string.app_name, R.string.app_name) {
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return super.onOptionsItemSelected(item);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerStateChangedListener != null) {
                    drawerStateChangedListener.onDrawerOpened();
                }
                // syncState refreshes the toggle indicator to match the drawer's new state.
                syncState();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (drawerStateChangedListener != null) {
                    drawerStateChangedListener.onDrawerClosed();
                }
                // bringDrawerToFront raises the drawer while it slides, so the main content is
                // raised again once it is closed, and only then is a pending selection started.
                bringContentToFront();
                if (selectedMenuItem != null) {
                    launchActivity();
                }
                syncState();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Called on each slide callback, so the drawer stays above the content throughout
                // the gesture.
                bringDrawerToFront();
            }

            private void bringDrawerToFront() {
                // Keep the drawer on top of the main content
                drawerLayout.bringToFront();
                drawerLayout.requestLayout();
            }

            private void bringContentToFront() {
                // Bring the main content back in front of the drawer
                ViewGroup mainContent = (ViewGroup) drawerLayout.findViewById(android.R.id.content);
                if (mainContent != null) {
                    View mainContentChild = mainContent.getChildAt(0);
                    mainContentChild.bringToFront();
                    drawerLayout.requestLayout();
                }
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
    }

    public void setDrawerStateChangedListener(final DrawerStateChangedListener listener) {
        drawerStateChangedListener = listener;
    }

    /**
     * Need to pass through method to capture selection of the drawertoggle / hamburger menu
     */
    public void onOptionsItemSelected(final MenuItem item) {
        // Pass the event to ActionBarDrawerToggle
        drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Runs from onDrawerClosed. The selection is cleared before starting so a later close does not
     * relaunch it; the new activity gets useNavigationDrawer=true and the calling activity is
     * finished, so drawer navigation replaces the current screen rather than stacking on it.
     */
    private void launchActivity() {
        if (selectedMenuItem != null) {
            FragmentActivity callingActivity = selectedMenuItem.callingActivity;

            Intent intent = new Intent(callingActivity, selectedMenuItem.targetActivity);
            intent.putExtra("useNavigationDrawer", true);

            selectedMenuItem = null;
            callingActivity.startActivity(intent);
            callingActivity.finish();
        }
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Inner, non-static, so closeDrawer and the subclasses reach the enclosing drawer's layout,
     * pending selection and request helper. layoutRes is the row layout the adapter inflates,
     * customText replaces the row title when non-empty, and Integer.MIN_VALUE in
     * customIconResoucreId means the layout's own icon is kept.
     */
    public abstract class DrawerMenuItem {
        public int layoutRes;
        public String customText;
        public int customIconResoucreId;

        public DrawerMenuItem(final int layoutRes) {
            this.layoutRes = layoutRes;
            this.customText = null;
            this.customIconResoucreId = Integer.MIN_VALUE;
        }

        public DrawerMenuItem(final int layoutRes, final String customText) {
            this.layoutRes = layoutRes;
            this.customText = customText;
            this.customIconResoucreId = Integer.MIN_VALUE;
        }

        public abstract void select(DelphiMenuActivity activity);

        protected void closeDrawer() {
            // The left drawer animates shut, and the toggle's onDrawerClosed runs once it has
            // closed.
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public class LaunchActivityMenuItem extends DrawerMenuItem {
        private Class<? extends FragmentActivity> targetActivity;
        private FragmentActivity callingActivity;

        public LaunchActivityMenuItem(final Class<? extends FragmentActivity> targetActivity, final int layoutRes, final String customText) {
            super(layoutRes);
            this.targetActivity = targetActivity;
            // customText is assigned directly, so a null value keeps the layout's own title.
            this.customText = customText;
        }

        @Override
        public final void select(final DelphiMenuActivity callingActivity) {
            // A null activity is ignored. Choosing the screen already shown only closes the
            // drawer, so nothing is relaunched; otherwise the item becomes pending and is started
            // when closing ends.
            if (callingActivity != null) {
                this.callingActivity = callingActivity;
                if (!callingActivity.getClass().equals(targetActivity)) {
                    selectedMenuItem = this;
                }
                closeDrawer();
            }
        }
    }

    public class LogoutMenuItem extends DrawerMenuItem {
        public LogoutMenuItem(final int layoutRes) {
            super(layoutRes);
        }

        @Override
        public final void select(final DelphiMenuActivity activity) {
            // Logout runs at once through the request helper, and the drawer is not closed here.
            requestHelper.logout();
        }
    }

    public class LaunchIntentMenuItem extends DrawerMenuItem {
        private String intentName;

        public LaunchIntentMenuItem(final String intentName, final int layoutRes, String customText) {
            super(layoutRes, customText);
            this.intentName = intentName;
            if (!TextUtils.isEmpty(customText)) {
                super.customText = customText;
            }
        }

        @Override
        public final void select(final DelphiMenuActivity activity) {
            // intentName is used as an intent action; availability is checked first so that a
            // missing handler shows a dialog instead of a failed start.
            Intent intent = new Intent(intentName);

            if (IntentUtil.isAvailable(activity, intent)) {
                activity.startActivity(intent);
            } else {
                showAppNotFoundDialog(activity);
            }

            // Closing happens in both branches; no pending selection is set, so onDrawerClosed
            // launches nothing further.
            closeDrawer();
        }

        private void showAppNotFoundDialog(final DelphiMenuActivity callingActivity) {
            DialogFragment dialog = createDialog(callingActivity);
            callingActivity.showDialog(dialog, "appNotFoundDialog");
        }

        private DialogFragment createDialog(final DelphiMenuActivity callingActivity) {
            final String dialogTitle = callingActivity.getString(R.string.obu__common_error);
            // The {appName} placeholder in the message is replaced with the fleet app name string.
            final String dialogMessage = callingActivity.getString(R.string.obu__dialog_appNotInstalled)
                    .replace("{appName}", callingActivity.getString(R.string.obu__common_fleetApp));
            return AlertDialogFragment.builder(callingActivity).title(dialogTitle).message(dialogMessage)
                    .positive(R.string.obu__common_ok, null).cancellable(true, null).build();
        }
    }
}
