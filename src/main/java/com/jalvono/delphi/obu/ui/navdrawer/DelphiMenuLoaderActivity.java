/*
 * Base activity that keeps the action bar's list navigation and the current vehicle in step with
 * fragment content for the authenticated user. onCreate starts monitoring the user's current
 * vehicle, subscribes to its updates and initializes the navigation presenter. Each valid vehicle
 * update is packed into a Bundle and handed to the subclass through addFragment. The presenter
 * follows the activity lifecycle: init in onCreate, attach in onResume, detach in onPause and
 * destroy in onDestroy, and it fills and selects the list through the SelectableNavigationView
 * methods here, while list selections are forwarded to it by position.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationAdapter;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationPresenter;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationView;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationViewItem;

import java.util.List;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract  class DelphiMenuLoaderActivity extends DelphiMenuActivity implements ActionBar.OnNavigationListener,
        SelectableNavigationView {
    @Inject
    private CurrentVehicleProvider currentVehicleProvider;
    @Inject
    private SelectableNavigationPresenter selectableNavigationPresenter;


    private String userId;
    private String selectedVehicleId;
    private String selectedVehicleVin;
    private String connectedObuId;
    private String nickname;

    private SelectableNavigationAdapter selectableNavigationAdapter;
    private Subscription currentVehicleUpdateSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is null on first launch; on recreation the keys read here are the ones written by
        // onSaveInstanceState.
        if (savedInstanceState!= null)
        {
            userId = savedInstanceState.getString("userId");
            selectedVehicleId = savedInstanceState.getString("vehicleId");
            selectedVehicleVin = savedInstanceState.getString("vehicleVin");
            connectedObuId = savedInstanceState.getString("obuId");
            nickname = savedInstanceState.getString("nickname");
        }

        // The user id is taken from the authenticated session, so it replaces any restored value
        // before monitoring and presenter setup use it.
        userId = getAuthenticatedUserId();

        //start monitoring the current vehicle for any changes
        currentVehicleProvider.monitor(userId);

        //init subscribers
        this.initializeCurrentVehicleUpdateObsersable();

        //init presenter in preparation for onResume
        this.selectableNavigationPresenter.init(userId);

        // setNavigationItems writes into this adapter, so it must be created and registered here,
        // before onResume attaches the presenter.
        this.selectableNavigationAdapter = new SelectableNavigationAdapter(this);
        getSupportActionBar().setListNavigationCallbacks(selectableNavigationAdapter, this);

        setNavigationList(true);


    }
    private void initializeCurrentVehicleUpdateObsersable(){
        // Work is subscribed on the io scheduler and results are delivered on the main thread so
        // addFragment can touch views; bindActivity ties delivery to this activity, and onDestroy
        // releases the subscription.
        this.currentVehicleUpdateSubscription = AndroidObservable.bindActivity(this, currentVehicleProvider.getCurrentVehicleUpdates())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // The provider's INVALID_VEHICLE marker means there is no usable vehicle,
                        // so no fragment is added for it.
                        if(!CurrentVehicleProvider.INVALID_VEHICLE.equals(vehicle)) {
                            Bundle bundle = createFragmentBundle(vehicle);
                            addFragment(bundle);
                        }
                    }
                });
    }

    /**
     * Builds fragment arguments from the current userId plus the vehicle's fields; the keys match
     * the saved-state keys, with description added only here.
     */
    private Bundle createFragmentBundle(Vehicle vehicle) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("userId", userId);

        fragmentBundle.putString("vehicleId", vehicle.vehicleId);
        fragmentBundle.putString("vehicleVin", vehicle.vin);
        fragmentBundle.putString("obuId", vehicle.connectedObuId);
        fragmentBundle.putString("nickname", vehicle.nickname);
        fragmentBundle.putString("description", vehicle.description);
        return fragmentBundle;
    }

    protected void onResume() {
        super.onResume();

        this.selectableNavigationPresenter.attach(this);
    }

    protected void onPause() {
        super.onPause();

        this.selectableNavigationPresenter.detach();
    }

    protected void onDestroy() {
        super.onDestroy();

        // Unsubscribing and clearing the field stops vehicle updates from reaching addFragment
        // after destruction; the null check covers a subscription that was never created.
        this.selectableNavigationPresenter.destroy();

        if (currentVehicleUpdateSubscription != null)
            currentVehicleUpdateSubscription.unsubscribe();

        currentVehicleUpdateSubscription = null;

    }

    /**
     * Subclasses show content for a vehicle; called on the main thread with the Bundle from
     * createFragmentBundle for each valid vehicle update.
     */
    public abstract void addFragment(Bundle fragmentBundle);

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        this.selectableNavigationPresenter.onNavigationItemSelected(itemPosition);
        return true;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("userId", userId);
        outState.putString("vehicleId", selectedVehicleId);
        outState.putString("vehicleVin", selectedVehicleVin);
        outState.putString("obuId", connectedObuId);
        outState.putString("nickname",  nickname);
    }

    public void setNavigationList(boolean navigationListEnabled) {
        if (navigationListEnabled) {
            // The mode is set only when it differs, so repeated calls leave an active list
            // navigation untouched.
            if (getSupportActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST)
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        } else {
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    @Override
    public void setNavigationItems(List<SelectableNavigationViewItem> items) {
        selectableNavigationAdapter.setItems(items);
    }

    @Override
    public void setSelectedNavigationItem(int position) {
        try {
            getSupportActionBar().setSelectedNavigationItem(position);
        } catch(IllegalStateException ex) {
            // Thrown when not in navigation list mode - ignore the exception
        }
    }
}
