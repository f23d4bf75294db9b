/*
 * Keeps the screen's trip list in step with RecentTripsProvider updates. It holds raw trips in a
 * cache and pushes only the formatted difference to the attached RecentTripView. Both Rx streams
 * deliver on the injected handler's thread, which is the thread where the cache and view are
 * touched. Only one older-trips paging request is tracked at a time, by its id. Call init once
 * before attach, pair attach with detach, and call destroy to end both subscriptions.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.RecentTripMapper;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripsProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecentTripsPresenterImpl implements RecentTripsPresenter {

    private final Context context;
    private final DelphiRequestHelper requestHelper;
    private final UserConfigurationManager userConfigurationManager;

    private RecentTripsProvider recentTripsProvider;
    private CurrentVehicleProvider currentVehicleProvider;
    private Subscription recentTripsSubscription;
    private Subscription currentVehicleSubscription;

    private RecentTripView view;
    private Handler handler;
    /**
     * Mirrors what the view should show. Comparing its size with an incoming list decides whether
     * the update is an append or a reset.
     */
    private List<RecentTrip> recentTrips;

    /**
     * Holds 0 until requestNewTrips first issues a request; replies with any other id are ignored.
     */
    private int requestId_moreTrips;

    private String userId;
    private String vehicleId;

    @Inject
    public RecentTripsPresenterImpl(final Context context, final DelphiRequestHelper requestHelper,
            final UserConfigurationManager userConfigurationManager, final RecentTripsProvider recentTripsProvider,
            final CurrentVehicleProvider currentVehicleProvider, @MainHandler final Handler handler) {

        this.context = context;
        this.requestHelper = requestHelper;
        this.userConfigurationManager = userConfigurationManager;
        this.recentTripsProvider = recentTripsProvider;
        this.currentVehicleProvider = currentVehicleProvider;
        this.recentTrips = new ArrayList<RecentTrip>();
        this.handler = handler;
    }

    @Override
    public void init(Bundle arguments) {
        loadArguments(arguments);

        // Called before subscribing, with the argument vehicleId, so the first trip update belongs
        // to that vehicle.
        recentTripsProvider.monitor(vehicleId);

        // Work is subscribed on a new thread but observed on the handler's thread, so the cache
        // and view calls in CreateFormattedTripsAndNotifyView run there.
        recentTripsSubscription = recentTripsProvider.getRecentTripUpdates().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.handlerThread(handler)).doOnNext(new CreateFormattedTripsAndNotifyView())
                .subscribe();

        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler)).doOnNext(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // A vehicle change re-points the provider and drops the cached trips, so
                        // the next list arrives in full.
                        if (vehicleId == null || !vehicleId.equals(vehicle.vehicleId)) {
                            clearTrips();
                        }
                        vehicleId = vehicle.vehicleId;
                        recentTripsProvider.monitor(vehicleId);
                    }
                }).subscribe();
    }

    @Override
    public void attach(RecentTripView view) {
        this.view = view;

        // The view's request manager receives request results, and the fragment forwards them to
        // onRequestSuccessful and onRequestFailed.
        requestHelper.addOnRequestFinishedListener(this.view.getRequestManager());
        // The whole cache is sent first, so addTrips does not clear the loading state set below.
        if (!recentTrips.isEmpty()) {
            this.view.clearTrips();
            this.view.addTrips(createFormattedTrips(recentTrips));
        }

        // Restores the footer spinner if a paging request started earlier is still running.
        boolean tripRequestInProgress = requestHelper.isRequestInProgress(requestId_moreTrips);
        this.view.setListViewLoadInProgress(tripRequestInProgress);
    }

    @Override
    public void detach() {
        // Needs an attached view; calling it before attach throws NullPointerException.
        requestHelper.removeOnRequestFinishedListener(this.view.getRequestManager());

        view = null;
    }

    @Override
    public void destroy() {
        // The null checks let destroy run more than once.
        if (recentTripsSubscription != null) {
            recentTripsSubscription.unsubscribe();
            recentTripsSubscription = null;
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    @Override
    public void onRecentTripClicked(int recentTripId) {
        final Bundle bundle = new Bundle();
        // The trip id is sent as a string extra, for example 42 becomes "42".
        bundle.putString("ignitionCycleId", String.valueOf(recentTripId));
        final Intent intent = new Intent(this.context, RecentTripDetailsActivity.class);
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }

    @Override
    public void requestNewTrips() {
        // While the last paging request is running, further calls are ignored. Long.valueOf throws
        // NumberFormatException for a null or non-numeric userId or vehicleId. The request passes
        // the provider's earliest trip timestamp and 10.
        if (!requestHelper.isRequestInProgress(requestId_moreTrips)) {
            requestId_moreTrips = requestHelper.getRecentTrips(Long.valueOf(userId), Long.valueOf(vehicleId),
                    recentTripsProvider.getEarliestTripTimestamp(), 10, false);
        }
    }

    @Override
    public void onRequestSuccessful(int requestId, int requestReplyCode, Bundle resultData) {
        if (requestId == requestId_moreTrips) {
            view.setListViewLoadComplete();
            // getBoolean returns false for a missing key, so a reply without "newTripsAdded" also
            // marks the list as fully loaded.
            final boolean newTripsAdded = resultData.getBoolean("newTripsAdded");
            if (!newTripsAdded) {
                view.displayAllTripsLoaded();
            }
        }
    }

    @Override
    public void onRequestFailed(int requestId, int requestReplyCode, Bundle resultData) {
        if (requestId == requestId_moreTrips) {
            view.setListViewLoadError();
        }
    }

    private void loadArguments(Bundle arguments) {
        // Uses the same rules as the fragment: a null Bundle leaves both ids null, and a missing
        // id throws.
        if (arguments != null) {
            userId = arguments.getString("userId");
            if (userId == null) {
                throw new IllegalStateException("Please provide a valid userId");
            }

            vehicleId = arguments.getString("vehicleId");
            if (vehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
        }
    }

    private void createFormattedTripsAndNotifyView(final List<RecentTrip> recentTrips) {

        // With a cache of 5 trips, an update of 8 appends items 5 to 7, while an update of 3
        // clears the cache and view and reloads those 3. An update of 5 pushes nothing, even if
        // the trips differ, and an empty update clears everything and shows the empty state.
        if (recentTrips.isEmpty()) {
            clearTrips();
            if (view != null) {
                view.displayNoTripsAvailable();
            }
        } else {
            List<RecentTripFormatted> pushToView = new ArrayList<RecentTripFormatted>();

            if (recentTrips.size() > this.recentTrips.size()) {
                List<RecentTrip> newTrips = getNewTrips(recentTrips);
                this.recentTrips.addAll(newTrips);
                pushToView = createFormattedTrips(newTrips);
            } else if (recentTrips.size() < this.recentTrips.size()) {
                clearTrips();
                this.recentTrips.addAll(recentTrips);
                pushToView = createFormattedTrips(recentTrips);
            }

            displayNewTrips(pushToView);
        }
    }

    private List<RecentTrip> getNewTrips(final List<RecentTrip> unformattedTrips) {
        // Assumes the incoming list begins with the cached trips in the same order. With an empty
        // cache, the whole list counts as new.
        List<RecentTrip> newTrips = unformattedTrips;

        if (!this.recentTrips.isEmpty()) {
            int curIndex = this.recentTrips.size();
            // subList is a view over the incoming list, so addAll in the caller copies its
            // elements into the cache.
            newTrips = unformattedTrips.subList(curIndex, unformattedTrips.size());
        }

        return newTrips;
    }

    private void displayNewTrips(final List<RecentTripFormatted> newTripsForView) {
        // Trips are not sent while no view is attached, yet they stay in the cache, so later
        // updates do not resend them; attach sends the whole cache to the view.
        if ((view != null) && !newTripsForView.isEmpty()) {
            view.addTrips(newTripsForView);
        }
    }

    private void clearTrips() {
        // Clears the cache and the attached view together, so the next non-empty update is pushed
        // in full.
        this.recentTrips.clear();
        if (view != null) {
            view.clearTrips();
        }
    }

    private List<RecentTripFormatted> createFormattedTrips(final List<RecentTrip> unformattedTrips) {
        // Reads the time format and measurement system on every call, so a changed setting applies
        // to the next batch.
        final String timeFormat = userConfigurationManager.getTimeFormat();
        final MeasurementSystemType measureSys = userConfigurationManager.getMeasurementSystemType();
        final RecentTripMapper mapper = new RecentTripMapper(timeFormat);
        return mapper.getRecentTripsFromUnformatted(context, measureSys, unformattedTrips);
    }

    /**
     * Adapts the trip stream's Action1 callback to createFormattedTripsAndNotifyView.
     */
    private class CreateFormattedTripsAndNotifyView implements Action1<List<RecentTrip>> {
        @Override
        public void call(List<RecentTrip> recentTrips) {
            createFormattedTripsAndNotifyView(recentTrips);
        }
    }
}
