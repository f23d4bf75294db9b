/*
 * Decides when to re-request the selected vehicle's info and the session user's configuration and
 * alerts. `init` wires four triggers: selected-vehicle changes, started-activity count changes,
 * connectivity broadcasts, and edits to the selected vehicle's refresh-date preference key. Any
 * refresh needs at least one counted activity and an online device. The vehicle request also needs
 * a selected vehicleId whose stored refresh date is over 30 seconds old. That date is saved on
 * selection change or when the activity count drops to zero. It is forced to the earliest `Date`
 * when activities return, so the vehicle is refreshed on return.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.SelectedVehicleMonitor;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

@Singleton
public class VehicleRefreshManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final DateProvider dateProvider;
    private final DelphiRequestHelper requestHelper;
    private final ConnectivityStatus connectivityStatus;
    private final SessionManager sessionManager;
    private final SelectedVehicleMonitor selectedVehicleMonitor;
    private final ActivityCountMonitor activityCountMonitor;

    /**
     * Selected vehicle id as a decimal string; it stays null until the first positive selection
     * and is never reset to null by the listener path.
     */
    private String vehicleId;
    /**
     * The last activity count reported, used both for transition detection and as the "app active"
     * test.
     */
    private int activeActivityCount;

    @Inject
    VehicleRefreshManager(Context context,
                          SharedPreferences sharedPreferences,
                          DateProvider dateProvider,
                          DelphiRequestHelper requestHelper,
                          ConnectivityStatus connectivityStatus,
                          SessionManager sessionManager,
                          SelectedVehicleMonitor selectedVehicleMonitor,
                          ActivityCountMonitor activityCountMonitor) {
        // Keeping the application context means the receiver registered in `init` is bound to the
        // app, not to whichever context was injected.
        this.context = context.getApplicationContext();
        this.sharedPreferences = sharedPreferences;
        this.dateProvider = dateProvider;
        this.requestHelper = requestHelper;
        this.connectivityStatus = connectivityStatus;
        this.sessionManager = sessionManager;
        this.selectedVehicleMonitor = selectedVehicleMonitor;
        this.activityCountMonitor = activityCountMonitor;
    }

    @PostInjection
    public void init() {
        selectedVehicleMonitor.setOnSelectedVehicleChangedListener(selectedvehicleChangedListener);
        activityCountMonitor.addOnStartStopActivityCountListener(activityStartStopCountChanged);
        context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private final SelectedVehicleMonitor.OnSelectedVehicleChangedListener selectedvehicleChangedListener = new SelectedVehicleMonitor.OnSelectedVehicleChangedListener() {

        @Override
        public void onSelectedVehicleChanged(int vehicleId) {
            // Ids of zero or below are ignored, so they never replace the current selection.
            if (vehicleId > 0) {
                Ln.d("onSelectedVehicleChanged(%s)", vehicleId);
                VehicleRefreshManager.this.onSelectedVehicleChanged(String.valueOf(vehicleId));
            }
        }
    };

    private final ActivityCountMonitor.OnStartStopActivityCountChangedListener activityStartStopCountChanged = new ActivityCountMonitor.OnStartStopActivityCountChangedListener() {

        @Override
        public void onStartStopActivityCountChanged(int activityCount) {
            Ln.d("onStartStopActivityCountChanged(%s)", activityCount);
            onActivityCountChanged(activityCount);
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to the exact refresh-date key of the currently selected vehicle re-runs
        // both checks; the cheap `startsWith` test filters out other keys before building that
        // key.
        if (!TextUtils.isEmpty(vehicleId)
                && key.startsWith("v-%s_last_update_date".substring(0, 1))
                && key.equals(VehicleRefreshUtil.getPrefsRefreshKey(vehicleId))) {
            initiateRefreshVehicleIfNecessary();
            initiateRefreshUserIfNecessary();
        }
    }

    void onSelectedVehicleChanged(String vehicleId) {
        //write current last refresh date
        updateCurrentSelectedVehicleRefreshDate();
        //update current selected vehicle id
        this.vehicleId = vehicleId;
        if (vehicleId != null) {
            //refresh
            initiateRefreshVehicleIfNecessary();
            initiateRefreshUserIfNecessary();
        }
    }

    void onConnectionResume() {
        initiateRefreshVehicleIfNecessary();
        initiateRefreshUserIfNecessary();
    }

    void onActivityCountChanged(int activityCount) {
        int oldActivityCount = activeActivityCount;
        activeActivityCount = activityCount;
        // Only the 0→positive and positive→0 transitions act; for example, 2→3 or 3→1 just records
        // the new count.
        if (oldActivityCount == 0 && activityCount > 0) {
            //setting refresh
            setForceRefreshDate();
            initiateRefreshVehicleIfNecessary();
            initiateRefreshUserIfNecessary();
        } else if (oldActivityCount > 0
                && activityCount == 0) {
            //write current refresh date
            updateCurrentSelectedVehicleRefreshDate();
        }
    }

    private void initiateRefreshVehicleIfNecessary() {
        // A null vehicleId or zero counted activities skips this silently, without the offline log
        // line.
        if (vehicleId != null && isAppActive()) {
            if (connectivityStatus.isOnline()) {
                Date now = dateProvider.get();
                if (needsRefresh(now)) {
                    refreshVehicle();
                    Ln.d("vehicle information refreshed");
                } else {
                    Ln.d("vehicle information doesn't need refreshVehicle, skipping");
                }
            } else {
                Ln.d("device not connected, skipping");
            }
        }
    }

    private void initiateRefreshUserIfNecessary() {
        if(isAppActive()) {
            if (connectivityStatus.isOnline()) {
                // The configuration call takes the session id as a string, while the alerts call
                // takes the raw id.
                requestHelper.getUserConfiguration(String.valueOf(sessionManager.getSessionUserId()));
                requestHelper.getUserAlerts(sessionManager.getSessionUserId());
                Ln.d("user information refreshed");
            } else {
                Ln.d("device not connected, skipping");
            }
        }
    }

    /*
     * Networking Implementation
     */

    private void refreshVehicle() {
        Ln.d("refreshing vehicle information");
        // `vehicleId` always comes from `String.valueOf` of a positive int, so it parses as a
        // long.
        requestHelper.getVehicleInfo(Long.parseLong(vehicleId), sessionManager.getSessionUserId());
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an online connectivity change triggers refreshes; going offline does nothing
            // here.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (connectivityStatus.isOnline()) {
                    onConnectionResume();
                }
            }
        }
    };

    private boolean needsRefresh(Date now) {
        Date previous = getLastRefresh(vehicleId);
        // refresh when the last refresh is older than 30 seconds
        Date compare = new Date(now.getTime() - 30000L);
        return previous.before(compare);
    }

    private Date getLastRefresh(final String vehicleId) {
        return VehicleRefreshUtil.getRefreshDate(sharedPreferences, vehicleId);
    }

    private void updateCurrentSelectedVehicleRefreshDate() {
        if (vehicleId != null) {
            // Nothing is written until a vehicle has been selected.
            VehicleRefreshUtil.setRefreshDate(sharedPreferences, vehicleId, dateProvider.get());
        }
    }

    private void setForceRefreshDate() {
        if (vehicleId != null) {
            // `Long.MIN_VALUE` milliseconds is earlier than any real date, so the next check
            // always treats the vehicle as stale.
            VehicleRefreshUtil.setRefreshDate(sharedPreferences, vehicleId, new Date(
                    Long.MIN_VALUE));
        }
    }

    private boolean isAppActive() {
        // Any positive count counts as active; zero or a never-reported count counts as inactive.
        return activeActivityCount > 0;
    }

}
