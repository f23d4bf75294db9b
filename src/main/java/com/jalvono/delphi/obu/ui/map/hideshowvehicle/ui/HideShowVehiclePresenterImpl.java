/*
 * Holds the sorted vehicle list behind the hide/show screen and turns it into view items with
 * checked and disabled states. init starts one background load; results arrive on the main thread,
 * where the maximum visible count is read first and the list is then replaced, sorted and, when
 * forceSave is set, trimmed to the maximum and saved. attach and detach swap the view while the
 * list survives, so a reattached view is redrawn from memory, and every user action edits the list
 * in place and redraws. destroy cancels the load, and the next init loads again.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.model.HideShowVehicleComparator;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.model.HideShowVehicleGateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HideShowVehiclePresenterImpl implements HideShowVehiclePresenter {

    /**
     * Replaced in place on load, so view positions index this list in its sorted order.
     */
    private final List<Vehicle> vehicles = new ArrayList<Vehicle>();
    private final HideShowVehicleGateway hideShowVehicleGateway;
    private final Resources resources;
    private HideShowVehicleView view;
    /**
     * Non-null from the start of a load until destroy; it is what stops init from loading twice.
     */
    private Subscription vehicleSubscription;
    private Subscription currentVehicleSubscription;

    /**
     * Stays 0 until the gateway supplies the configured value during loading.
     */
    private int maxVehicleVisible;
    private boolean forceSave;
    /**
     * One-shot flag: set by a click that leaves exactly the maximum visible, cleared once the
     * message is shown.
     */
    private boolean maxVisibleVehicleNewlyReached;

    @Inject
    HideShowVehiclePresenterImpl(HideShowVehicleGateway hideShowVehicleGateway, Resources resources) {
        this.hideShowVehicleGateway = hideShowVehicleGateway;
        this.resources = resources;
    }

    @Override
    public void init(String userId, boolean forceSave) {
        // forceSave is stored only when a load starts, so a repeated init cannot change it. With
        // init on the main thread, observeOn delivers the list in a later main-thread step, after
        // this assignment.
        if (shouldLoadVehicles()) {
            loadAllVehicles(userId);
            this.forceSave = forceSave;
        }
    }

    private boolean shouldLoadVehicles() {
        return vehicleSubscription == null;
    }

    @Override
    public void attach(HideShowVehicleView view) {
        this.view = view;
        // Redraws at once from the in-memory list, which is still empty if the load has not
        // delivered yet.
        view.setTitle(resources.getString(R.string.obu__page_vehicleLocations_locationControls_hideShowVehicles));
        updateAndNotifyView();
    }

    @Override
    public void detach() {
        this.view = null;
    }

    /**
     * Clearing the fields lets a later init start a fresh load; the save started by onSaveClicked
     * is not held here and is not cancelled.
     */
    @Override
    public void destroy() {
        if (vehicleSubscription != null) {
            vehicleSubscription.unsubscribe();
            vehicleSubscription = null;
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    private void loadAllVehicles(String userId) {
        // The two doOnNext steps run in order on the main thread; the maximum observable has no
        // scheduler, so maxVehicleVisible is set before the list step uses it for trimming and
        // disabling.
        vehicleSubscription = hideShowVehicleGateway.getVehiclesForUserId(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new LoadMaximumVisibleVehicleCount())
                .doOnNext(new UpdateVehicleListAndNotifyView())
                .subscribe();
    }

    /**
     * Items follow the order of vehicles, which keeps a clicked position aligned with the model.
     */
    private List<HideShowVehicleViewItem> createVehicleViewItemsFromModel() {
        List<HideShowVehicleViewItem> vehicleViewItems = new ArrayList<HideShowVehicleViewItem>();
        for (Vehicle vehicle : vehicles) {
            vehicleViewItems.add(createViewItem(vehicle));
        }
        return vehicleViewItems;
    }

    private HideShowVehicleViewItem createViewItem(Vehicle vehicle) {
        VehicleDescription vehicleDescription = createVehicleDescription(vehicle);

        String title = vehicleDescription.getTitle();
        String subtitle = vehicleDescription.getSubtitle();

        String connected = null;
        if (vehicle.isConnected) {
            connected = resources.getString(R.string.obu__common_connected);
        }

        // The current vehicle is shown checked and disabled, so the user can never hide it.
        boolean isChecked = (vehicle.isVisible) || vehicle.isCurrentVehicle;
        boolean isDisabled = vehicle.isCurrentVehicle;

        return new HideShowVehicleViewItem(title, subtitle, connected, isChecked, isDisabled);
    }

    private VehicleDescription createVehicleDescription(Vehicle vehicle) {
        return new VehicleDescription.Builder(resources)
                .setNickname(vehicle.nickname)
                .setYear(vehicle.year)
                .setModel(vehicle.model)
                .setFriendlyName(vehicle.friendlyName)
                .setDescription(vehicle.description)
                .setVin(vehicle.vin)
                .build();
    }

    @Override
    public void onSaveClicked() {
        hideShowVehicleGateway.saveVehiclesVisibility(vehicles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    
                    @Override
                    public void call() {
                        if (view != null) {
                            view.navigateBack();
                        }                        
                    }
                })
                .subscribe();
    }

    @Override
    public void onCancelClicked() {
        if (view != null) {
            view.navigateBack();
        }
    }

    @Override
    public void onShowCurrentVehicleOnly() {
        setAllVehiclesHidden();
    }

    /**
     * Leaves only the current vehicle visible; with no current vehicle, every vehicle is hidden.
     */
    private synchronized void setAllVehiclesHidden() {
        for (Vehicle v : vehicles) {
            if (v.isCurrentVehicle) {
                v.isVisible = true;
            } else {
                v.isVisible = false;
            }
        }
        updateAndNotifyView();
    }

    @Override
    public void onVehicleItemClicked(int position, boolean currentCheckedState) {
        updateVehicleVisibleState(position, currentCheckedState);

        int currentVisibleVehicleCount = getCurrentVisibleVehicleCount();
        maxVisibleVehicleNewlyReached = (currentVisibleVehicleCount == maxVehicleVisible);

        updateAndNotifyView();
    }

    private synchronized void updateVehicleVisibleState(int position, boolean currentCheckedState) {
        Vehicle item = vehicles.get(position);
        item.isVisible = !currentCheckedState;
    }

    /**
     * Does nothing while detached, so changes made then appear on the next attach.
     */
    private void updateAndNotifyView() {
        if (view != null) {
            List<HideShowVehicleViewItem> items = createVehicleViewItemsFromModel();
            disableNonVisibleVehiclesDependingIfMaximumVehicleIsReached(items);
            view.setVehicles(items);
            showQuickMessageIfMaximumVisibleVehicleNewlyReached();
        }
    }    

    private void showQuickMessageIfMaximumVisibleVehicleNewlyReached() {
        // Cleared before displaying, so each time the maximum is reached the message appears once.
        if (maxVisibleVehicleNewlyReached) {
            maxVisibleVehicleNewlyReached = false;
            view.displayQuickMessage(resources.getString(R.string.obu__page_location_multivehicle_dropdown_notification_selectupton_error));
        }
    }

    /**
     * The count is taken from vehicles' isVisible, not item checkmarks. For example, with a
     * maximum of 2 and two visible vehicles, every other unchecked item is disabled; after
     * unchecking one, they are enabled again. While the maximum is still 0, every unchecked item
     * is disabled.
     */
    private void disableNonVisibleVehiclesDependingIfMaximumVehicleIsReached(List<HideShowVehicleViewItem> items) {
        
        int visibleCount = getCurrentVisibleVehicleCount();
        for (HideShowVehicleViewItem i : items) {
            if (isNotAlreadyCheckedOrDisabled(i)) {
                // Unchecked items are disabled when the count reaches or exceeds the maximum and
                // enabled otherwise. Checked items stay enabled so they can be unchecked, and the
                // current vehicle stays disabled.
                i.isDisabled = (visibleCount >= maxVehicleVisible);
            }
        }
    }

    /**
     * True only for unchecked items that are still enabled, which keeps the current vehicle's
     * disabled state untouched.
     */
    private boolean isNotAlreadyCheckedOrDisabled(HideShowVehicleViewItem i) {
        return ((!i.isChecked) && (!i.isDisabled));
    }

    private int getCurrentVisibleVehicleCount() {
        int visibleCount = 0;
        for (Vehicle v : vehicles) {
            if (v.isVisible) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    /**
     * Runs once per load on the main thread with the gateway's list.
     */
    private class UpdateVehicleListAndNotifyView implements Action1<List<Vehicle>> {

        @Override
        public synchronized void call(List<Vehicle> hideShowVehicles) {
            vehicles.clear();
            vehicles.addAll(hideShowVehicles);
            Collections.sort(vehicles, new HideShowVehicleComparator());
            // Cleared after one trim so a later delivery does not trim and save again.
            if (forceSave) {
                selectMaximumNumberOfVisibleVehiclesAndSave();
                forceSave = false;
            }
            updateAndNotifyView();
        }

        private void selectMaximumNumberOfVisibleVehiclesAndSave() {
            // Counts the current vehicle first so it always takes one slot. For example, with a
            // maximum of 2, a current vehicle at position 1 and visible vehicles at 0 and 2,
            // position 0 is kept and position 2 is hidden.
            int visibleCount = 0;
            for (Vehicle vehicle : vehicles) {
                if (vehicle.isCurrentVehicle) {
                    vehicle.isVisible = true;
                    visibleCount++;
                }
            }
            for (Vehicle vehicle : vehicles) {
                if (vehicle.isVisible && !vehicle.isCurrentVehicle) {
                    // Keeps the current vehicle, then the first visible vehicles in sorted order
                    // up to maxVehicleVisible. For example, a maximum of 2 with no current vehicle
                    // and visible vehicles at positions 0, 3 and 5 hides position 5.
                    if (visibleCount >= maxVehicleVisible) {
                        vehicle.isVisible = false;
                    }
                    visibleCount++;
                }
            }
            // Subscribed without schedulers, so the write runs on this thread before the list is
            // drawn, and nothing waits for or reports its outcome.
            hideShowVehicleGateway.saveVehiclesVisibility(vehicles).subscribe();
        }
    }

    private class LoadMaximumVisibleVehicleCount implements Action1<List<Vehicle>> {

        /**
         * The delivered list is ignored; this step only refreshes maxVehicleVisible,
         * synchronously, before the list step runs.
         */
        @Override
        public void call(List<Vehicle> vehicles) {
            hideShowVehicleGateway.getVehicleVisibleMaximum()
                    .subscribe(new Action1<Integer>() {
                        
                        @Override
                        public void call(Integer count) {
                            maxVehicleVisible = count;
                        }
                    });
        }
    }
}
