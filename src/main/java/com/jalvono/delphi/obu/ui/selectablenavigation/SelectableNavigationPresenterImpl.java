/*
 * Keeps a title-sorted list of a user's vehicles, tracks which one is current, and pushes title
 * and subtitle items to whichever navigation view is attached. init starts two background streams,
 * the vehicle load for the user and the current-vehicle updates. Both deliver on the main thread,
 * so the list is only changed there. Each change rebuilds every item and, if a view is attached,
 * pushes the items and the selected index to it. attach re-pushes the current state, detach drops
 * the view, destroy cancels both streams, and a selection is written back through the
 * current-vehicle provider.
 */
package com.jalvono.delphi.obu.ui.selectablenavigation;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.util.VehicleTitleCompareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectableNavigationPresenterImpl implements SelectableNavigationPresenter {
    private final VehicleGateway vehicleGateway;
    private final CurrentVehicleProvider provider;
    private final Resources resources;
    private SelectableNavigationView view;
    /**
     * This is the model list. Items are built from it in the same order, so a position reported by
     * the view indexes straight into it.
     */
    private final List<Vehicle> vehicleDataObjects = new ArrayList<Vehicle>();
    private Subscription currentVehicleUpdateSubscription;
    private Subscription vehicleLoadSubscription;

    @Inject
    SelectableNavigationPresenterImpl(Resources resources, VehicleGateway vehicleGateway, CurrentVehicleProvider provider) {
        this.resources = resources;
        this.vehicleGateway = vehicleGateway;
        this.provider = provider;
    }

    @Override
    public void init(String userId) {

        vehicleLoadSubscription = vehicleGateway.loadVehiclesForUserId(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Vehicle>>() {
                    @Override
                    public void call(List<Vehicle> v) {
                        // Replacing rather than appending keeps a repeated emission from
                        // duplicating vehicles.
                        vehicleDataObjects.clear();
                        vehicleDataObjects.addAll(v);
                        // The list is sorted before items are built, so the view's positions and
                        // this list's indexes agree in title order. VehicleComparator supplies the
                        // order.
                        Collections.sort(vehicleDataObjects, new VehicleComparator());
                        updateAndNotifyView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load leaves the list and the view as they were.
                    }
                });

        // Both subscriptions are kept, because both are cancelled in destroy().
        currentVehicleUpdateSubscription = provider.getCurrentVehicleUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        updateCurrentVehicle(vehicle);
                    }
                });
    }

    private void updateCurrentVehicle(Vehicle vehicle) {
        // An update for a vehicle that is not in the list is dropped without touching the flags or
        // the view. This includes any update that arrives while the list is still empty before the
        // load.
        final int position = findVehicleIndex(vehicle.vehicleId);
        if (isValidPosition(position)) {
            // Every flag is cleared first, so at most one entry is marked current after this step.
            resetAllCurrentVehicleState();
            updateCurrentVehicleState(vehicle, position);
            updateAndNotifyView();
        }
    }

    /**
     * A linear scan by id. StringUtils.equals treats two nulls as equal, so a null id matches the
     * first entry whose id is also null. With three entries and no match, the result is -1.
     */
    private int findVehicleIndex(String vehicleId) {
        int count = 0;
        for (Vehicle v : vehicleDataObjects) {
            if (StringUtils.equals(v.vehicleId, vehicleId)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    private void updateCurrentVehicleState(Vehicle vehicle, int position) {
        // The stored entry is updated in place. Only the flag and the six display fields are
        // copied, and the entry keeps its own id.
        final Vehicle currentVehicle = vehicleDataObjects.get(position);
        currentVehicle.isCurrentVehicle = true;
        currentVehicle.description = vehicle.description;
        currentVehicle.friendlyName = vehicle.friendlyName;
        currentVehicle.model = vehicle.model;
        currentVehicle.nickname = vehicle.nickname;
        currentVehicle.vin = vehicle.vin;
        currentVehicle.year = vehicle.year;
    }

    private void resetAllCurrentVehicleState() {
        for (Vehicle v : vehicleDataObjects) {
            v.isCurrentVehicle = false;
        }
    }

    private boolean isValidPosition(int position) {
        // -1 is findVehicleIndex's not-found value; every real index is 0 or more.
        return position > -1;
    }

    @Override
    public void attach(SelectableNavigationView view) {
        this.view = view;
        // State is pushed at once, so a view attached after the load finished still receives the
        // items.
        updateAndNotifyView();
    }

    @Override
    public void detach() {
        // While no view is attached, updates change only the model, and the next attach pushes the
        // result.
        this.view = null;
    }

    @Override
    public void destroy() {
        // The null checks let destroy run before init or twice without failing.
        if (currentVehicleUpdateSubscription != null) {
            currentVehicleUpdateSubscription.unsubscribe();
        }
        currentVehicleUpdateSubscription = null;
        if (vehicleLoadSubscription != null) {
            vehicleLoadSubscription.unsubscribe();
        }
        vehicleLoadSubscription = null;
    }

    @Override
    public void onNavigationItemSelected(int position) {
        saveNewlySelectedVehicle(position);
    }

    private void saveNewlySelectedVehicle(int position) {
        // The position must be a valid index into the sorted list. The result of setCurrentVehicle
        // is not used, and this method changes neither the list nor the view. The flag moves only
        // when the update stream subscribed in init emits.
        provider.setCurrentVehicle(vehicleDataObjects.get(position)).subscribe();
    }

    private void updateAndNotifyView() {
        if (view != null) {
            List<SelectableNavigationViewItem> items = createSelectableViewItemsFromModel();
            // An empty list is never pushed, so the view keeps whatever it showed before.
            if (items.size() > 0) {
                view.setNavigationItems(items);

                // If no vehicle is flagged as current, index 0, the first item, is selected.
                final int selectedIdx = findSelectedItemIndex(items);
                view.setSelectedNavigationItem(selectedIdx);
            }
        }
    }

    private int findSelectedItemIndex(List<SelectableNavigationViewItem> items) {
        int idx = 0;
        for (SelectableNavigationViewItem i : items) {
            if (i.isSelected) {
                idx = items.indexOf(i);
            }
        }

        return idx;
    }

    private List<SelectableNavigationViewItem> createSelectableViewItemsFromModel() {
        List<SelectableNavigationViewItem> items = new ArrayList<SelectableNavigationViewItem>();

        for (Vehicle v : vehicleDataObjects) {
            SelectableNavigationViewItem s = createSelectableViewItem(v);
            items.add(s);
        }

        return items;
    }

    private SelectableNavigationViewItem createSelectableViewItem(Vehicle v) {
        final VehicleDescription d = createVehicleDescription(v);
        // Title and subtitle come from a VehicleDescription built from year, model, description,
        // friendly name, nickname and VIN, and the current-vehicle flag becomes the item's
        // selected state.
        final SelectableNavigationViewItem s = new SelectableNavigationViewItem(d.getTitle(), d.getSubtitle(), v.isCurrentVehicle);
        return s;
    }

    private VehicleDescription createVehicleDescription(Vehicle v) {
        VehicleDescription.Builder builder = new VehicleDescription.Builder(resources);

        return builder.setYear(v.year)
                .setModel(v.model)
                .setDescription(v.description)
                .setFriendlyName(v.friendlyName)
                .setNickname(v.nickname)
                .setVin(v.vin).
                        build();
    }

    public static class VehicleComparator implements Comparator<Vehicle> {
        @Override
        public int compare(Vehicle vehicle, Vehicle vehicle2) {
            return VehicleTitleCompareUtil.compare(vehicle, vehicle2, false);
        }
    }
}
