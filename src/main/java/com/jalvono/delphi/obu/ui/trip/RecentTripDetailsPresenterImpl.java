/*
 * Loads one trip and its start and end locations for the details view, and decides whether the
 * trip map can be opened. init validates the ids, starts a trip load, and asks the location
 * provider to monitor the trip, then subscribes to the provider's formatted location lists on the
 * main handler. Each list either goes straight to the view and recomputes canShowMap, or starts a
 * single reverse geocode request and a progress dialog when a point with nonzero coordinates has
 * no city/state address. View calls happen only while a view is attached, and destroy stops
 * monitoring.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.RecentTripMapper;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripLocationProvider;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripsProvider;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPoints;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPointsParcelable;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripLocationFormatted;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.status.map.TripDetailMapActivity;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecentTripDetailsPresenterImpl implements RecentTripDetailsPresenter {

    private String userId;
    private String selectedVehicleId;
    private String ignitionCycleId;
    /**
     * Last trip delivered by getRecentTrip; updateView formats it using the user's time format and
     * measurement system.
     */
    private RecentTrip trip;
    private Context context;
    /**
     * Set by attach and cleared by detach; every method that uses it checks for null first.
     */
    private RecentTripDetailsView view;
    private RecentTripsProvider recentTripsProvider;
    private RecentTripLocationProvider recentTripLocationProvider;
    private UserConfigurationManager userConfigurationManager;
    private DelphiRequestHelper requestHelper;
    private Handler handler;
    /**
     * Kept so destroy can cancel the location stream; the trip load's subscription is not stored.
     */
    private Subscription tripLocationSubscription;
    private final ConnectivityStatus connectivityStatus;

    /**
     * Recomputed from each location list that needs no geocoding, and read by onViewTripClicked.
     */
    private boolean canShowMap;
    /**
     * Set when a geocode request starts, so later lists never start another request; only init
     * resets it.
     */
    private boolean hasGeocoderRun;

    @Inject
    public RecentTripDetailsPresenterImpl(Context context, RecentTripsProvider recentTripsProvider, RecentTripLocationProvider recentTripLocationProvider,
                                          UserConfigurationManager userConfigurationManager, DelphiRequestHelper requestHelper,
                                          ConnectivityStatus connectivityStatus, @MainHandler Handler handler) {
        this.context = context;
        this.recentTripsProvider = recentTripsProvider;
        this.recentTripLocationProvider = recentTripLocationProvider;
        this.userConfigurationManager = userConfigurationManager;
        this.requestHelper = requestHelper;
        this.handler = handler;
        this.connectivityStatus = connectivityStatus;
    }

    @Override
    public void onViewTripClicked(Context context, String ignitionCycleId) {
        // The id must parse as a long, or Long.valueOf throws NumberFormatException.
        if (canShowMap) {
            Intent intent = TripDetailMapActivity.getIntent(context, Long.valueOf(ignitionCycleId));
            context.startActivity(intent);
        } else if (view != null) {
            view.showNoStartEndLocationsDialog();
        }
    }

    @Override
    public void init(Bundle bundle) {
        loadArguments(bundle);
        // Both flags are reset before any subscription starts, so each init starts from a clean
        // decision state.
        hasGeocoderRun = false;
        canShowMap = false;
        getRecentTrip();
        // Monitoring starts before the subscription. Updates are subscribed on the io scheduler
        // and delivered on the injected handler, where ProcessLocation changes the fields and the
        // view.
        recentTripLocationProvider.monitor(selectedVehicleId, ignitionCycleId);
        tripLocationSubscription = recentTripLocationProvider.getLocationUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new ProcessLocation())
                .subscribe();
    }

    @Override
    public void attach(RecentTripDetailsView view) {
        this.view = view;
    }

    @Override
    public void detach() {
        this.view = null;
    }

    @Override
    public void destroy() {
        // Ends what init started, so the provider no longer watches the trip or holds this
        // presenter.
        recentTripLocationProvider.stopMonitoring();
        // The null check covers a destroy with no prior init, and clearing the field makes a
        // second destroy skip unsubscribe.
        if (tripLocationSubscription != null) {
            tripLocationSubscription.unsubscribe();
            tripLocationSubscription = null;
        }
    }

    private void loadArguments(Bundle bundle) {
        // A null bundle leaves the ids unchanged, but a non-null bundle must carry all three ids.
        if (bundle != null) {

            this.userId = bundle.getString("userId");
            if (this.userId == null) {
                throw new IllegalStateException("Please provide a valid userId");
            }

            this.selectedVehicleId = bundle.getString("vehicleId");
            if (this.selectedVehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            this.ignitionCycleId = bundle.getString(RecentTripDetailsFragment.BUNDLE_IGNITION_CYCLE_ID);
            if (ignitionCycleId == null) {
                throw new IllegalStateException("Please provide a valid ignitionCycleId");
            }

        }

    }

    private void updateView() {
        if (view != null) {
            // Settings are read again on each update, so a changed time format or unit system
            // appears on the next refresh.
            String timeFormat = userConfigurationManager.getTimeFormat();
            MeasurementSystemType measurementSystem = userConfigurationManager.getMeasurementSystemType();

            RecentTripMapper recentTripMapper = new RecentTripMapper(timeFormat);

            final RecentTripFormatted recentTrip = recentTripMapper.getRecentTripFromUnformatted(context, measurementSystem, trip);

            view.showTrip(recentTrip);
        }
    }

    private void updateViewWithLocations(List<RecentTripLocationFormatted> vehicleLocationFormattedList) {
        if (view != null) {
            view.showTripLocation(vehicleLocationFormattedList);
            // Lists shown directly also close any progress dialog opened earlier by
            // startGeoCoderRequest.
            view.hideProgressDialog();
        }
    }

    private void getRecentTrip() {
        // Loads on a new thread and delivers on the main handler; each emitted trip replaces the
        // stored one and refreshes the view.
        recentTripsProvider.getRecentTrip(ignitionCycleId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new Action1<RecentTrip>() {

                    @Override
                    public void call(RecentTrip recentTrip) {
                        trip = recentTrip;
                        updateView();
                    }

                }).subscribe();
    }


    private void startGeoCoderRequest(RecentTripGeoPoints recentTripGeoPoints) {
        // Set before the request, so lists emitted while it runs do not start another request.
        hasGeocoderRun = true;
        RecentTripGeoPointsParcelable recentTripGeoPointsParcelable = new RecentTripGeoPointsParcelable();
        recentTripGeoPointsParcelable.setRecentTripGeoPoints(recentTripGeoPoints);
        requestHelper.performRecentTripsReverseGeocode(recentTripGeoPointsParcelable);

        // Progress is shown only if a view is attached; a view that attaches later gets no dialog.
        if (view != null) {
            view.showProgressDialog();
        }
    }

    private boolean isOnline() {
        return connectivityStatus.isOnline();
    }

    /**
     * Class for receiving locations from the provider and populating view.
     */
    private class ProcessLocation implements Action1<List<RecentTripLocationFormatted>> {

        @Override
        public void call(List<RecentTripLocationFormatted> vehicleLocationFormattedList) {

            // A null or empty list changes nothing, including canShowMap.
            if (vehicleLocationFormattedList == null || vehicleLocationFormattedList.isEmpty()) {
                return;
            }

            RecentTripGeoPoints recentTripGeoPoints = retrieveGeopointsIfGeocoderShouldBeRun(vehicleLocationFormattedList);
            // Null means no geocoding is needed, so the list is shown as it is. Otherwise a
            // request starts only when online, and a list that arrives offline is neither shown
            // nor geocoded.
            if (recentTripGeoPoints == null) {
                canShowMap = isMapDrawable(vehicleLocationFormattedList);
                updateViewWithLocations(vehicleLocationFormattedList);
            } else if (isOnline()) {
                startGeoCoderRequest(recentTripGeoPoints);
            }

        }

        private RecentTripGeoPoints retrieveGeopointsIfGeocoderShouldBeRun(List<RecentTripLocationFormatted> vehicleLocationFormattedList) {
            // Builds start and end points from every entry, but returns them only if no geocode
            // has run and some entry has nonzero coordinates and no city/state address. For
            // example, a start at (40.1, -83.0) with no address plus an end at (0, 0) gives a
            // non-null result.
            boolean skipGeocoderRequest = true;
            RecentTripGeoPoints recentTripGeoPoints = new RecentTripGeoPoints(selectedVehicleId, ignitionCycleId);
            for (RecentTripLocationFormatted vehicleLocationFormatted : vehicleLocationFormattedList) {

                RecentTripGeoPoints.RecentTripGeoPoint recentTripGeoPoint =
                        new RecentTripGeoPoints.RecentTripGeoPoint(vehicleLocationFormatted.latitude, vehicleLocationFormatted.longitude, vehicleLocationFormatted.locationType);

                if (isStartLocation(vehicleLocationFormatted)) {
                    // A later entry of the same type overwrites an earlier one; entries of other
                    // types set neither point.
                    recentTripGeoPoints.startGeoPoint = recentTripGeoPoint;
                } else if (isEndLocation(vehicleLocationFormatted)) {
                    recentTripGeoPoints.endGeoPoint = recentTripGeoPoint;
                }

                if (!hasGeocoderRun && isLocationValid(vehicleLocationFormatted) && !isAddressPreviouslyGeocoded(vehicleLocationFormatted)) {
                    skipGeocoderRequest = false;
                }
            }

            if (skipGeocoderRequest) {
                recentTripGeoPoints = null;
            }

            return recentTripGeoPoints;
        }

        private boolean isStartLocation(RecentTripLocationFormatted vehicleLocationFormatted) {
            // Throws if locationType is null.
            return vehicleLocationFormatted.locationType.equals("start");
        }

        private boolean isEndLocation(RecentTripLocationFormatted vehicleLocationFormatted) {
            return vehicleLocationFormatted.locationType.equals("end");
        }

        private boolean isAddressPreviouslyGeocoded(RecentTripLocationFormatted recentTripLocationFormatted) {
            // A non-empty city/state field counts as already geocoded.
            return !TextUtils.isEmpty(recentTripLocationFormatted.addressCityState);
        }

        private boolean isLocationValid(RecentTripLocationFormatted vehicleLocationFormatted) {
            // Either coordinate being exactly zero makes the location invalid; for example, (0.0,
            // 12.5) fails.
            return vehicleLocationFormatted.latitude != 0D && vehicleLocationFormatted.longitude != 0D;
        }

        private boolean isMapDrawable(List<RecentTripLocationFormatted> vehicleLocationFormattedList) {
            boolean isMapDrawable = false;
            // A map needs both the start and the end location.
            if (vehicleLocationFormattedList.size() == 2) {
                isMapDrawable = true;
                // Both entries must have nonzero coordinates; their location types are not checked
                // here.
                for (RecentTripLocationFormatted vehicleLocationFormatted : vehicleLocationFormattedList) {
                    if (!isLocationValid(vehicleLocationFormatted)) {
                        isMapDrawable = false;
                    }
                }
            }
            return isMapDrawable;
        }


    }
}
