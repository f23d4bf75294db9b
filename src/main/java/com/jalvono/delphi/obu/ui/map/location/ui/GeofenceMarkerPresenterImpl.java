/*
 * Loads the geofences of one vehicle and hands them to a map view that can come and go. init reads
 * the user and vehicle ids from the arguments, points the provider at the vehicle, subscribes to
 * geofence and current-vehicle updates delivered on the handler's thread, then asks for the first
 * download. Each geofence list received is kept in a cache so that attach can pass it to a newly
 * attached view. detach only drops the view, while destroy ends both subscriptions. The menu
 * toggles the stored show-geofences preference or opens the geofence list, showing a dialog first
 * when no obuId was given.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.Marker;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.location.model.GeofenceProvider;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implementation of the geofence presenter interface.
 */
public class GeofenceMarkerPresenterImpl implements GeofenceMarkerPresenter {
    private final Context context;
    private final DelphiRequestHelper requestHelper;
    private final UserConfigurationManager userConfigurationManager;

    /**
     * Null while detached; geofence updates received then only refresh the cache.
     */
    private GeofenceMarkerView view;

    /**
     * Kept so destroy can unsubscribe; init must run before destroy has anything to end.
     */
    private Subscription geoFenceSubscription;
    private Subscription currentVehicleSubscription;
    private GeofenceProvider geofenceProvider;
    private CurrentVehicleProvider currentVehicleProvider;

    /**
     * Set from the init arguments; selectedVehicleId is also replaced whenever the current vehicle
     * changes.
     */
    private String userId;
    private String selectedVehicleId;
    /**
     * Not checked in init, so it may stay null; manageGeofences branches on that.
     */
    private String selectedVehicleObuId;


    /**
     * Latest geofence list received, replaced as a whole on every update and passed to the view
     * again on attach and on a preference toggle.
     */
    private List<Geofence> geofences;

    /**
     * Both subscriptions observe on this handler's thread, so the cache and view are touched
     * there.
     */
    private Handler handler;

    /**
     * Constructor.
     */
    @Inject
    public GeofenceMarkerPresenterImpl(Context context, DelphiRequestHelper requestHelper,
                                       UserConfigurationManager userConfigurationManager,
                                       GeofenceProvider geofenceProvider,
                                       CurrentVehicleProvider currentVehicleProvider,
                                       @MainHandler Handler handler) {
        this.context = context;
        this.requestHelper = requestHelper;
        this.userConfigurationManager = userConfigurationManager;

        this.geofenceProvider = geofenceProvider;
        this.currentVehicleProvider = currentVehicleProvider;

        this.geofences = new ArrayList<>();
        this.handler = handler;
    }

    @Override
    public void init(Bundle arguments) {
        // Must run first: monitor and downloadGeofences both use selectedVehicleId, which stays
        // null when the bundle is null.
        loadFragmentBundleArguments(arguments);

        /* Now we have the user arguments, we can notify the provider that we want to fetch geofence data. */
        geofenceProvider.monitor(selectedVehicleId);

        // Monitor for geofence changes.
        geoFenceSubscription = geofenceProvider.getGeofenceUpdates()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new CreateMarkersAndNotifyView())
                .subscribe();

        // Monitor for current vehicle changes.
        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // Later downloads and list bundles use this new id, while userId and the
                        // obuId stay as init set them.
                        selectedVehicleId = vehicle.vehicleId;
                        geofenceProvider.monitor(selectedVehicleId);
                    }
                })
                .subscribe();

        // Request the initial geofence update.
        downloadGeofences();
    }

    private class CreateMarkersAndNotifyView implements Action1<List<Geofence>> {
        @Override
        public void call(List<Geofence> geofences) {
            createMarkersAndNotifyView(geofences);
        }
    }

    /**
     * Nothing is returned here; geofences reach this presenter only through the provider's update
     * stream.
     */
    private void downloadGeofences() {
        requestHelper.getGeofences(selectedVehicleId, userId);
    }

    /**
     * Replaces the cache contents: receiving three geofences and then one leaves one cached.
     */
    private void createMarkersAndNotifyView(List<Geofence> geofences) {
        this.geofences.clear();
        this.geofences.addAll(geofences);
        addGeofencesToMap();
    }

    private void addGeofencesToMap() {
        // Does nothing while detached; the cached list waits for the next attach.
        if (view != null) {
            view.addGeofenceOverlaysToMap(geofences);
        }
    }

    /**
     * A null bundle leaves all ids unchanged; a missing userId or vehicleId throws, while a
     * missing obuId is allowed.
     */
    private void loadFragmentBundleArguments(Bundle arguments) {
        if (arguments != null) {
            userId = arguments.getString("userId");
            if (userId == null) {
                throw new IllegalStateException("Please provide a valid userId");
            }
            selectedVehicleId = arguments.getString("vehicleId");
            if (selectedVehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            selectedVehicleObuId = arguments.getString("obuId");
        }
    }

    @Override
    public void attach(GeofenceMarkerView presentable) {
        view = presentable;
        // Hands over the cached geofences at once so the view does not wait for the next update.
        addGeofencesToMap();
    }

    @Override
    public void detach() {
        view = null;
    }

    /**
     * Nulling the fields makes a second call skip the unsubscribe.
     */
    @Override
    public void destroy() {
        if (geoFenceSubscription != null) {
            geoFenceSubscription.unsubscribe();
            geoFenceSubscription = null;
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    @Override
    public boolean onGeofenceMarkerClick(Marker marker) {
        // Returning false lets the map's default marker-click handling run as well.
        closeMapMarkerPanel();
        return false;
    }

    private void closeMapMarkerPanel() {
        // Requires an attached view, since the view field is used without a null check.
        view.closeSlidingPanel();
    }

    private void manageGeofences() {
        // Without an obuId, a dialog explains this and its OK button then opens the list;
        // otherwise the list opens directly.
        if (selectedVehicleObuId == null) {
            showOkDialog(R.string.obu__common_geofences, AppNameUtil.replaceTenantServiceTitleToken(context, R.string.obu__dialog_location_geofence_moduleNotConnected), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    view.startGeofenceListActivity(createGeofenceListBundle());
                }
            });
        } else {
            view.startGeofenceListActivity(createGeofenceListBundle());
        }
    }

    private void showOkDialog(int title, String message, DialogInterface.OnClickListener handler) {
        view.showDialog(AlertDialogFragment.builder(context).title(title).message(message).positive(R.string.obu__common_ok, handler).cancellable(true, null).build(), "ALERT_DIALOG");
    }

    private Bundle createGeofenceListBundle() {
        Bundle arguments = new Bundle();
        arguments.putString("vehicleId", selectedVehicleId);
        arguments.putString("userId", userId);
        arguments.putString("obuId", selectedVehicleObuId);

        // The current camera position goes in the bundle so the list screen can start at the same
        // map location.
        LatLon latLon = view.getCameraPosition();
        arguments.putParcelable("extra_map_camera_location", latLon);
        return arguments;
    }

    /**
     * Stores the flag, then hands the cached geofences to the view again.
     */
    private void updateShowGeofencePreferenceState(boolean show) {
        userConfigurationManager.setShowGeofencesOnMap(show);
        addGeofencesToMap();
    }

    /* Options menu handling. */

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.obu__location_menuitem_show_geofence);
        // The menu may not contain this item, so a missing item is skipped.
        if (menuItem != null) {
            menuItem.setChecked(userConfigurationManager.shouldShowGeofencesOnMap());
        }
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // True for the two geofence items and false for any other id, so the caller can handle the
        // rest.
        boolean result = true;
        switch (itemId) {
            case R.id.obu__location_menuitem_show_geofence:
                // Flips the stored value: shown becomes hidden and hidden becomes shown.
                boolean activated = userConfigurationManager.shouldShowGeofencesOnMap();
                updateShowGeofencePreferenceState(!activated);
                break;
            case R.id.obu__location_menuitem_edit_geofence:
                manageGeofences();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
