/*
 * Presents vehicle alerts: it subscribes to alert updates and current-vehicle updates from the
 * providers, turns each emitted alert list into list items on the injected handler's thread, and
 * pushes them to the attached view. The stored item list is shared state. Clicks toggle an item's
 * checked flag, and the clear action collects the checked ids for a delete confirmation. init must
 * run before attach can restart the subscriptions, and detach drops the view and both
 * subscriptions.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VehicleAlertPresenterImpl implements VehicleAlertPresenter {

    private UserConfigurationManager userConfigurationManager;

    private ExternalConfigurationManager externalConfigurationManager;

    private VehicleAlertProvider vehicleAlertProvider;

    private Subscription vehicleAlertsSubscription;

    private Subscription currentVehicleSubscription;

    private CurrentVehicleProvider currentVehicleProvider;

    /**
     * Items last shown to the view; each carries its own checked flag. It stays null until init,
     * so attach uses a non-null value as the sign that init has already run.
     */
    private List<VehicleAlertListItem> vehicleAlertListItems;

    private Context context;

    /**
     * Starts as the "vehicleId" argument, if any, and is then replaced by every current-vehicle
     * emission.
     */
    private String vehicleId;

    private VehicleAlertsView view;

    private Handler handler;

    @Inject
    public VehicleAlertPresenterImpl(Context context,
                                     UserConfigurationManager userConfigurationManager,
                                     VehicleAlertProvider vehicleAlertProvider,
                                     CurrentVehicleProvider currentVehicleProvider,
                                     ExternalConfigurationManager externalConfigurationManager,
                                     @MainHandler Handler handler) {

        this.userConfigurationManager = userConfigurationManager;
        this.externalConfigurationManager = externalConfigurationManager;
        this.vehicleAlertProvider = vehicleAlertProvider;
        this.currentVehicleProvider = currentVehicleProvider;
        this.handler = handler;
        this.context = context;
    }

    /**
     * The arguments are read first so that the first monitor call in subscribeToUpdates uses the
     * requested vehicle.
     */
    @Override
    public void init(Bundle bundle) {
        loadArguments(bundle);

        // The list is created before subscribing because ProcessAlerts clears and refills it when
        // the view is attached.
        vehicleAlertListItems = new ArrayList<>();
        subscribeToUpdates();
    }

    private void subscribeToUpdates() {
        // The alert stream is subscribed on a new thread but observed on the handler, so
        // ProcessAlerts formats and updates the view there; the subscription is kept so detach can
        // end it.
        vehicleAlertsSubscription = vehicleAlertProvider.getAlertsUpdates()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new ProcessAlerts())
                .subscribe();

        // Monitoring starts for the argument vehicle, which is still null when init got no bundle.
        vehicleAlertProvider.monitor(vehicleId);

        // Follow the current vehicle and monitor its alerts whenever it changes
        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // Each current-vehicle emission switches monitoring to that vehicle, so
                        // alerts follow the latest vehicle rather than the argument.
                        vehicleId = vehicle.vehicleId;
                        vehicleAlertProvider.monitor(vehicleId);
                    }
                })
                .subscribe();
    }

    /**
     * A null bundle is accepted and leaves vehicleId unchanged, but a bundle without a "vehicleId"
     * string throws at once.
     */
    private void loadArguments(Bundle bundle) {
        if (bundle != null) {
            vehicleId = bundle.getString("vehicleId");
            if (vehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
        }
    }

    /**
     * The whole stored list is sent again after the toggle, even when no item matches the id.
     */
    @Override
    public void onAlertClicked(int alertId) {
        VehicleAlertListItem item = getListItem(alertId);
        if (item != null) {
            item.isChecked = !item.isChecked;
        }
        updateView();
    }

    /**
     * Linear scan that returns the first item whose formatted alert has this id, or null when none
     * matches.
     */
    private VehicleAlertListItem getListItem(int alertId) {
        VehicleAlertListItem item = null;
        for (VehicleAlertListItem curItem : vehicleAlertListItems) {
            if (curItem.vehicleAlertFormatted.getAlertId() == alertId) {
                item = curItem;
                break;
            }
        }
        return item;
    }

    /**
     * Checked ids are sent as strings, so checked alerts 3 and 7 give ["3", "7"]; nothing is sent
     * when none is checked or no view is attached.
     */
    @Override
    public void onClearClicked() {
        ArrayList<String> selectedAlertIds = new ArrayList<>();
        for (VehicleAlertListItem item : vehicleAlertListItems) {
            if (item.isChecked) {
                String alertId = String.valueOf(item.vehicleAlertFormatted.getAlertId());
                selectedAlertIds.add(alertId);
            }
        }
        if (!selectedAlertIds.isEmpty() && view != null) {
            view.confirmDeleteAlerts(selectedAlertIds);
        }
    }

    /**
     * After a detach, attaching again restarts both subscriptions, but only once init has created
     * the list.
     */
    @Override
    public void attach(VehicleAlertsView view) {
        this.view = view;
        if (vehicleAlertListItems != null && vehicleAlertsSubscription == null) {
            subscribeToUpdates();
        }
    }

    /**
     * Clearing the fields lets attach tell that the subscriptions must be restarted.
     */
    @Override
    public void detach() {
        view = null;
        if (vehicleAlertsSubscription != null) {
            vehicleAlertsSubscription.unsubscribe();
            vehicleAlertsSubscription = null;
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    /**
     * Resends the stored list unchanged, for example after a checked flag was toggled.
     */
    private void updateView() {
        if (view != null) {
            view.addAlerts(vehicleAlertListItems);
        }
        updateViewVisibility();
    }

    /**
     * While no view is attached, the stored list keeps its previous items and the new ones are
     * dropped.
     */
    private void updateView(List<VehicleAlertListItem> alerts) {
        if (view != null) {
            view.addAlerts(alerts);
            vehicleAlertListItems.clear();
            vehicleAlertListItems.addAll(alerts);
        }
        updateViewVisibility();
    }

    /**
     * The choice between the empty message and the list is based on the stored list, not on the
     * items just sent.
     */
    private void updateViewVisibility() {
        if (view != null) {
            if (vehicleAlertListItems.isEmpty()) {
                view.showNoAlertsMessage();
            } else {
                view.showListView();
            }
        }
    }

    /**
     * Runs for each alert list emitted by the provider and replaces the shown items with newly
     * formatted ones, so checked flags from earlier lists are not carried over.
     */
    private class ProcessAlerts implements Action1<List<VehicleAlert>> {

        @Override
        public void call(List<VehicleAlert> vehicleAlerts) {
            List<VehicleAlertListItem> listItems = new ArrayList<>();

            // User and external settings are read once per emission and shared by every alert in
            // it.
            String timeFormat = userConfigurationManager.getTimeFormat();
            MeasurementSystemType measurementSystemType = userConfigurationManager.getMeasurementSystemType();
            String oilLifeLowLimit = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.OilLifeLowLimit);
            String oilLifeUrgentLimit = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.OilLifeUrgentLimit);

            for (VehicleAlert alert : vehicleAlerts) {
                VehicleAlertFormatted alertFormatted = new VehicleAlertFormatted(context,
                        alert,
                        timeFormat,
                        measurementSystemType,
                        oilLifeLowLimit,
                        oilLifeUrgentLimit);

                VehicleAlertListItem listItem = new VehicleAlertListItem(alertFormatted);
                listItems.add(listItem);
            }
            updateView(listItems);
        }
    }
}
