/*
 * Feeds the health view with formatted trouble codes for the vehicle being monitored. init reads
 * vehicleId from the arguments, starts monitoring it, and subscribes to two streams on a new
 * thread, with results delivered through the main handler. DTC lists are formatted with the view's
 * time format and pushed to the view only while one is attached, so updates that arrive while it
 * is detached are dropped, not queued. Current-vehicle updates switch the monitored vehicle.
 * Callers must run init once, then attach and detach around visibility, and destroy ends both
 * subscriptions.
 */
package com.jalvono.delphi.obu.ui.health;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleHealthProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthMapper;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VehicleHealthPresenterImpl implements VehicleHealthPresenter {

    private List<DiagnosticTroubleCode> dtcs;
    /**
     * Starts as the argument's vehicleId and is replaced by each current-vehicle update.
     */
    private String selectedVehicleId;
    private Subscription vehicleHealthSubscription;
    private final Context context;
    private final UserConfigurationManager userConfigurationManager;
    private VehicleHealthProvider vehicleHealthProvider;
    /**
     * The main-thread handler; both subscriptions observe on it, so view calls happen on the UI
     * thread.
     */
    private Handler handler;
    private VehicleHealthView view;
    private CurrentVehicleProvider currentVehicleProvider;
    private Subscription currentVehicleSubscription;

    @Inject
    public VehicleHealthPresenterImpl(Context context,
                                      UserConfigurationManager userConfigurationManager,
                                      VehicleHealthProvider vehicleHealthProvider,
                                      CurrentVehicleProvider currentVehicleProvider,
                                      @MainHandler Handler handler) {
        this.context = context;
        this.userConfigurationManager = userConfigurationManager;
        this.vehicleHealthProvider = vehicleHealthProvider;
        this.currentVehicleProvider = currentVehicleProvider;
        dtcs = new ArrayList<>();
        this.handler = handler;
    }

    @Override
    public void init(Bundle args) {
        loadArguments(args);
        // Monitoring starts before the subscriptions; with null arguments, the vehicle id passed
        // here is null.
        vehicleHealthProvider.monitor(selectedVehicleId);

        vehicleHealthSubscription = vehicleHealthProvider.getDtcUpdates()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.handlerThread(handler))
            .doOnNext(new Action1<List<DiagnosticTroubleCode>>() {
                @Override
                public void call(List<DiagnosticTroubleCode> diagnosticTroubleCodes) {
                    // A detached view means this update is discarded; the next emission after
                    // attach repaints the list.
                    if (view != null) {
                        List<VehicleHealthFormatted> formatted = VehicleHealthMapper.getFormattedHealth(context, view.getTimeFormat(), diagnosticTroubleCodes);
                        view.addVehicleHealthItems(formatted);
                    }
                }
            }).subscribe();

        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // Switching the current vehicle re-targets the same provider, so later DTC
                        // updates come from the new vehicle through the existing subscription.
                        selectedVehicleId = vehicle.vehicleId;
                        vehicleHealthProvider.monitor(selectedVehicleId);
                    }
                }).subscribe();
    }

    private void loadArguments(Bundle args) {
        // Null arguments leave selectedVehicleId unset instead of throwing.
        if (args != null) {
            selectedVehicleId = args.getString("vehicleId");
            if (selectedVehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
        }
    }

    @Override
    public void attach(VehicleHealthView vehicleHealthView) {
        this.view = vehicleHealthView;
    }

    @Override
    public void detach() {
        this.view = null;
    }

    @Override
    public void destroy() {
        // The null checks and resets make a second destroy, or one before init, do nothing.
        if (vehicleHealthSubscription != null) {
            vehicleHealthSubscription.unsubscribe();
            vehicleHealthSubscription = null;
        }

        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }
}
