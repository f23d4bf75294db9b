/*
 * Shows a user's vehicles as map markers and keeps a location screen's view in step with three
 * background streams: overlay updates, vehicles whose location is unknown, and changes of the
 * current vehicle. init reads the user and vehicle ids from a bundle, asks for vehicle locations
 * and subscribes to those streams, each observed on the main handler. Each update rewrites the
 * shared lists and fields, then pushes them to the view, which exists only between attach and
 * detach; many view calls check it for null. Marker clicks, map clicks and menu items move the
 * highlighted overlay (bottom panel) and the selected overlay (live tracking). A cursor loader
 * with id 2 tracks snapshot requests for the selected vehicle to drive the in-progress indicator.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationLabelProvider;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.VehicleVisibility;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.VehicleLocationsUnknownDialogFragment;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.model.HideShowVehicleGateway;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui.HideShowVehicleActivity;
import com.jalvono.delphi.obu.ui.map.location.model.VehicleOverlayProvider;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the location screen's presenter and as loader callbacks for the snapshot-request cursor,
 * which is restarted with loader id 2 whenever the current vehicle changes.
 */
public class LocationMarkerPresenterImpl implements LocationMarkerPresenter,
        LoaderManager.LoaderCallbacks<Cursor> {

    private final UserConfigurationManager userConfigurationManager;
    private final DelphiConfigurationManager delphiConfigurationManager;
    private final UserConfigurationLabelProvider userConfigurationLabelProvider;
    private final VehicleOverlayProvider vehicleOverlayProvider;
    private final CurrentVehicleProvider currentVehicleProvider;
    private final HideShowVehicleGateway hideShowVehicleGateway;
    private final ConnectivityStatus connectivityStatus;
    private final DelphiRequestHelper requestHelper;
    private final PubNubManager pubNubManager;
    /**
     * Replaced wholesale by each overlay update; hideHighlightedVehicle also removes an entry
     * locally until the next update replaces the list.
     */
    private final List<VehicleOverlay> vehicleOverlays = new ArrayList<VehicleOverlay>();
    /**
     * Replaced by each unknown-location update; feeds the banner, the unknown-locations dialog and
     * the count that decides whether to force the hide/show screen.
     */
    private final List<Vehicle> unknownVehicles = new ArrayList<Vehicle>();
    /**
     * Vehicle ids of overlays not in the SELECTED state, recomputed on every overlay update and
     * sent to PubNub on each update and on every attach.
     */
    private final List<String> secondaryVehicleIds = new ArrayList<String>();

    /**
     * Null before attach and after detach; the streams keep changing state while it is null, and
     * attach replays that state.
     */
    private LocationMarkerView view;
    /**
     * Doubles as the "already initialised" flag: shouldLoadVehicleOverlays treats a non-null value
     * as init having run.
     */
    private Subscription overlaySubscription;
    private Subscription unknownLocationSubscription;
    private Subscription currentVehicleSubscription;
    private Context context;
    private Resources resources;

    /**
     * Starts from the bundle's vehicleId and is then overwritten by every current-vehicle update;
     * the snapshot request and the loader selection both read it.
     */
    private String selectedVehicleId;
    private String obuId;
    private String userId;

    private VehicleOverlay selectedVehicleOverlay;//live tracking selected vehicle
    private VehicleOverlay highlightedVehicleOverlay;//bottom panel highlighted vehicle

    /**
     * Set when the number of overlays changes and cleared by the single updateAndNotifyView call
     * that consumes it.
     */
    private boolean triggerZoomOnNextUpdate = false;
    /**
     * Holds the id returned by the last startVehicleSnapshotRequest; request callbacks compare
     * against it, so other requests leave the indicator alone.
     */
    private int snapShotRequestId;
    private boolean multiVehicleEnabled;
    /**
     * True from init until the first non-empty overlay list arrives, so the first-time
     * multi-vehicle dialog is considered only once per init.
     */
    private boolean initialVehicleLoad;

    private SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;
    private Handler handler;

    @Inject
    public LocationMarkerPresenterImpl(
            final Context context,
            final Resources localResources,
            final DelphiRequestHelper requestHelper,
            final VehicleOverlayProvider vehicleOverlayProvider,
            final CurrentVehicleProvider currentVehicleProvider,
            final HideShowVehicleGateway hideShowVehicleGateway,
            final UserConfigurationManager userConfigurationManager,
            final DelphiConfigurationManager delphiConfigurationManager,
            final UserConfigurationLabelProvider userConfigurationLabelProvider,
            final PubNubManager pubNubManager,
            final ConnectivityStatus connectivityStatus,
            final SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher,
            @MainHandler Handler handler) {

        this.context = context;
        this.resources = localResources;
        this.requestHelper = requestHelper;
        this.vehicleOverlayProvider = vehicleOverlayProvider;
        this.currentVehicleProvider = currentVehicleProvider;
        this.hideShowVehicleGateway = hideShowVehicleGateway;
        this.userConfigurationManager = userConfigurationManager;
        this.delphiConfigurationManager = delphiConfigurationManager;
        this.userConfigurationLabelProvider = userConfigurationLabelProvider;
        this.pubNubManager = pubNubManager;
        this.connectivityStatus = connectivityStatus;
        this.snapshotStatusMsgDispatcher = snapshotStatusMsgDispatcher;
        this.handler = handler;

    }

    @Override
    public void init(final Bundle bundle) {
        // Runs only before the first init or after destroy has cleared the subscriptions, so a
        // repeated init does not subscribe twice.
        if (shouldLoadVehicleOverlays()) {

            loadFragmentBundleArguments(bundle);

            multiVehicleEnabled = delphiConfigurationManager.isMultiVehicleSupported();
            initialVehicleLoad = true;
            // The bundle must supply a userId that parses as a long; Long.parseLong throws
            // NumberFormatException otherwise, including when userId is still null.
            requestHelper.getVehicleLocations(Long.parseLong(userId));
            vehicleOverlayProvider.monitor(userId);

            // Updates are produced on a new thread but observed on the main handler, so the list
            // and field changes and the view calls in the actions all run on that handler's
            // thread.
            overlaySubscription = vehicleOverlayProvider.getVehicleOverlayUpdates()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.handlerThread(handler))
                    .doOnNext(new CreateMarkersAndNotifyView())
                    .doOnNext(new SubscribeToChannelsIfNecessary())
                    .subscribe();

            unknownLocationSubscription = vehicleOverlayProvider.getUnknownLocationUpdates()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.handlerThread(handler))
                    .doOnNext(new SetUnknownLocationsAndNotifyView())
                    .subscribe();

            currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.handlerThread(handler))
                    .doOnNext(new SelectedVehicleUpdated())
                    .subscribe();
        }
    }

    /**
     * Only the tracked snapshot request clears the indicator; other request ids, such as the
     * location refresh, are ignored.
     */
    @Override
    public void onRequestSuccessful(final int requestId, final int responseType,
                                    final Bundle resultData) {
        if (requestId == snapShotRequestId) {
            setSnapShotInProgress(false);
        }
    }

    /**
     * A failed snapshot also ends the in-progress state, so the indicator never stays on after
     * either outcome.
     */
    @Override
    public void onRequestFailed(final int requestId, final int responseType,
                                final Bundle resultData) {
        if (requestId == snapShotRequestId) {
            setSnapShotInProgress(false);
        }
    }

    /**
     * A null bundle leaves the ids as they were; a bundle missing userId or vehicleId throws
     * IllegalStateException, while obuId may be absent and stay null.
     */
    private void loadFragmentBundleArguments(final Bundle bundle) {
        if (bundle != null) {
            this.userId = bundle.getString("userId");
            if (this.userId == null) {
                throw new IllegalStateException("Please provide a valid userId");
            }
            this.selectedVehicleId = bundle.getString("vehicleId");
            if (this.selectedVehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            this.obuId = bundle.getString("obuId");
        }
    }

    private void enableEmergencyCallMenuItem() {
            view.enableEmergencyCallMenuItem(delphiConfigurationManager.isEmergecyCallButtonSupported(),
                    userConfigurationLabelProvider.getEmergencyNumberLabel());
            view.refreshOverflowMenu();
    }

    /**
     * True before the first init and again after destroy has set the subscription back to null.
     */
    private boolean shouldLoadVehicleOverlays() {
        return overlaySubscription == null;
    }

    @Override
    public void attach(final LocationMarkerView view) {
        // Order matters: the view must be set before the menu and map updates, which call it, and
        // the overlays gathered while detached are replayed here.
        this.view = view;

        enableEmergencyCallMenuItem();
        updateAndNotifyView();

        // Reuses the secondary ids computed from the last overlay update, restoring the channels
        // that detach dropped.
        subscribeToPubNubSecondaryChannels();
    }

    @Override
    public void detach() {
        // The streams keep running after detach; only the PubNub channels and the view reference
        // are released.
        unsubscribeFromPubNubSecondaryChannels();
        this.view = null;
    }

    @Override
    public void destroy() {
        // Each subscription is nulled after unsubscribing so shouldLoadVehicleOverlays lets a
        // later init subscribe afresh.
        if (overlaySubscription != null) {
            overlaySubscription.unsubscribe();
            overlaySubscription = null;
        }
        if (unknownLocationSubscription != null) {
            unknownLocationSubscription.unsubscribe();
            unknownLocationSubscription = null;
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    private void updateAndNotifyView() {
        if (view != null) {
            view.addVehicleOverlaysToMap(vehicleOverlays);
            // The zoom flag is consumed here, so a count change triggers exactly one zoom even if
            // several updates follow.
            if (triggerZoomOnNextUpdate) {
                view.zoomToVehiclesOnNextUpdate();
                triggerZoomOnNextUpdate = false;
            }

            view.updateCamera(vehicleOverlays, selectedVehicleOverlay);

            // The banner appears only in multi-vehicle mode with at least one unknown vehicle; it
            // receives the provider's total vehicle count alongside the unknown list.
            if (!unknownVehicles.isEmpty() && multiVehicleEnabled) {
                view.showUnknownLocationBanner(unknownVehicles, vehicleOverlayProvider.getVehicles().size());
            } else {
                view.hideUnknownLocationBanner();
            }
        }

    }

    /**
     * Clears the highlighted overlay only while a view is attached; with no view the reference is
     * kept.
     */
    protected void closeMapMarkerPanel() {
        if (view != null) {
            highlightedVehicleOverlay = null;
            view.closeSlidingPanel();
        }
    }

    /**
     * A null overlay means the tap hit no marker: any highlight is cleared, the panel closes and
     * true is returned. Otherwise false is returned.
     */
    @Override
    public boolean onVehicleMarkerClick(final VehicleOverlay clickedMarkerOverlay) {

        boolean result = false;
        if (clickedMarkerOverlay == null) {
            changeHighlightingState(VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
            closeMapMarkerPanel();
            result = true;
        } else {
            // Tapping the marker that is already highlighted does nothing, so the panel is not
            // rebuilt or re-expanded.
            if (!clickedMarkerOverlay.equals(highlightedVehicleOverlay)) {
                // The old highlight must be cleared before the field is reassigned, because
                // changeHighlightingState acts on the current highlightedVehicleOverlay.
                changeHighlightingState(VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
                reconfigureSlidingPanel(clickedMarkerOverlay);

                view.setSlidingPanelText(clickedMarkerOverlay.getName(),
                        clickedMarkerOverlay.getDescription(),
                        clickedMarkerOverlay.getAddress());


                highlightedVehicleOverlay = clickedMarkerOverlay;
                changeHighlightingState(VehicleOverlay.VehicleHighlightingState.HIGHLIGHTED);


                view.expandSlidingPanel();
                // Opening a marker's panel turns follow mode off, so the camera stops tracking the
                // vehicle while the user inspects another marker.
                view.setFollowVehicleMode(false);
            }

        }
        return result;
    }

    /**
     * Picks the panel type: the selected vehicle gets the live-tracking panel when its state is
     * LIVETRACKING and the selected panel otherwise, and any other vehicle gets the unselected
     * panel. A null overlay leaves the panel unchanged.
     */
    public void reconfigureSlidingPanel(final VehicleOverlay markerOverlay) {
        if (markerOverlay != null) {
            if (selectedVehicleOverlay != null && markerOverlay.equals(selectedVehicleOverlay)) {

                if (markerOverlay.getVehicleHighlightingState() ==
                        VehicleOverlay.VehicleHighlightingState.LIVETRACKING) {
                    view.showLiveTrackingPanel();
                } else {
                    view.showSelectedVehiclePanel();
                }
            } else {
                view.showUnselectedVehiclePanel();
            }
        }
    }

    /**
     * Acts only on the highlighted overlay and skips one in the LIVETRACKING state, so a click or
     * map tap never overwrites the live-tracking marker.
     */
    private void changeHighlightingState(
            final VehicleOverlay.VehicleHighlightingState highlightingState) {
        if (view != null &&
                highlightedVehicleOverlay != null &&
                highlightedVehicleOverlay.getVehicleHighlightingState() !=
                        VehicleOverlay.VehicleHighlightingState.LIVETRACKING) {

            highlightedVehicleOverlay.setVehicleHighlightingState(highlightingState);
            view.changeHighlightingState(highlightedVehicleOverlay, highlightingState);
        }
    }

    /**
     * Sets the selected overlay's state directly, bypassing the LIVETRACKING guard in
     * changeHighlightingState. Example: inLiveTracking false while the selected vehicle is also
     * the highlighted one gives HIGHLIGHTED; if another vehicle is highlighted it gives
     * NON_HIGHLIGHTED.
     */
    @Override
    public void showLiveTrackingMarker(boolean inLiveTracking) {
        if (selectedVehicleOverlay != null) {
            VehicleOverlay.VehicleHighlightingState highlightingState;
            if (inLiveTracking) {
                highlightingState = VehicleOverlay.VehicleHighlightingState.LIVETRACKING;
            } else if (highlightedVehicleOverlay != null &&
                    selectedVehicleOverlay.equals(highlightedVehicleOverlay)) {
                highlightingState = VehicleOverlay.VehicleHighlightingState.HIGHLIGHTED;
            } else {
                highlightingState = VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED;
            }

            selectedVehicleOverlay.setVehicleHighlightingState(highlightingState);

            updateAndNotifyView();
        }
    }

    @Override
    public void onMapClick() {
        Ln.d("onMapClick callback. Close sliding panel");

        // With nothing highlighted a map tap leaves the panel as it is.
        if (highlightedVehicleOverlay != null) {
            changeHighlightingState(VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
            closeMapMarkerPanel();
        }
    }

    @Override
    public void hideHighlightedVehicle() {
        // Steps run in this order because closeMapMarkerPanel nulls highlightedVehicleOverlay,
        // which the earlier steps still read.
        if (highlightedVehicleOverlay != null) {
            changeHighlightingState(VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
            setHighlightedVehicleStateHidden();
            removeHighlightedVehicleMarker();
            closeMapMarkerPanel();
        }
    }

    private void setHighlightedVehicleStateHidden() {
        // The local removal hides the marker at once; the saved visibility is what keeps it hidden
        // once the next overlay update replaces the list.
        vehicleOverlays.remove(highlightedVehicleOverlay);
        hideShowVehicleGateway
                .saveVehicleVisibility(
                        new VehicleVisibility(highlightedVehicleOverlay.getVehicleId(), false)).subscribe();
    }

    private void removeHighlightedVehicleMarker() {
        view.removeHighlightedOverlay(highlightedVehicleOverlay);
    }

    /**
     * Describes the unknown vehicles as they stand at the moment of the call; later updates do not
     * change an open dialog.
     */
    @Override
    public void showUnknownVehicleLocationsDialog() {
        DialogFragment alert = VehicleLocationsUnknownDialogFragment
                .newInstance(createVehicleDescriptionList(unknownVehicles));

        view.showDialog(alert, "UnknownLocationsDialog");
    }

    /**
     * Produces one description per vehicle in the same order; an empty list yields an empty list.
     */
    ArrayList<VehicleDescription> createVehicleDescriptionList(List<Vehicle> vehicles) {
        ArrayList<VehicleDescription> vehicleDescriptionsList = new ArrayList<VehicleDescription>();

        for (Vehicle vehicle : vehicles) {
            vehicleDescriptionsList.add(createVehicleDescription(vehicle));
        }

        return vehicleDescriptionsList;
    }

    private VehicleDescription createVehicleDescription(final Vehicle vehicle) {
        return new VehicleDescription.Builder(resources)
                .setNickname(vehicle.nickname)
                .setYear(vehicle.year)
                .setModel(vehicle.model)
                .setFriendlyName(vehicle.friendlyName)
                .setDescription(vehicle.description)
                .setVin(vehicle.vin)
                .build();
    }

    /**
     * Does not change selectedVehicleOverlay itself; the change comes back through the
     * current-vehicle stream and the next overlay update.
     */
    @Override
    public void selectHighlightedVehicle() {
        if (highlightedVehicleOverlay != null) {
            setSelectedVehicle(highlightedVehicleOverlay.getVehicleId());
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Directions are enabled only when the selected vehicle has a location and the view
        // reports the device's own location.
        final MenuItem directionsToVehicle = menu.findItem(R.id.obu__location_menuitem_directions_to_vehicle);
        if (directionsToVehicle != null && view!=null) {
            directionsToVehicle.setEnabled(isSelectedVehicleLocationAvailable() && view.isMyLocationAvailable());
        }

        final MenuItem hideShowVehicles = menu.findItem(R.id.obu__location_hide_show_vehicles);
        if (hideShowVehicles != null) {
            hideShowVehicles.setVisible(multiVehicleEnabled);
        }

        final MenuItem zoomToVehicle = menu.findItem(R.id.obu__location_menuitem_zoom_to_vehicle);
        if (zoomToVehicle != null) {
            // Zoom-to-vehicle requires a selected overlay; zoom-all below requires at least one
            // overlay and, like hide/show, is shown only in multi-vehicle mode.
            zoomToVehicle.setEnabled(selectedVehicleOverlay != null);
        }

        final MenuItem zoomAllVehicles = menu.findItem(R.id.obu__location_menuitem_zoom_all_vehicles);
        if (zoomAllVehicles != null) {
            zoomAllVehicles.setEnabled(!vehicleOverlays.isEmpty());
            zoomAllVehicles.setVisible(multiVehicleEnabled);
        }

    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // Returns false for ids not handled here so the caller can pass the item on.
        boolean result = true;
        switch (itemId) {
            case R.id.obu__location_menuitem_refresh:
                startSnapshot();
                break;
            case R.id.obu__location_menuitem_directions_to_vehicle:
                if(selectedVehicleOverlay!=null) {
                    view.startNavigateToVehicleActivity(selectedVehicleOverlay.getLocation());
                }
                break;
            case R.id.obu__location_menuitem_zoom_to_vehicle:
                view.setFollowVehicleModeAndUpdate(true);
                break;
            case R.id.obu__location_menuitem_zoom_all_vehicles:
                view.setFollowVehicleModeAndUpdate(false);
                break;
            case R.id.obu__location_hide_show_vehicles:
                startHideShowVehicleActivity();
                break;
            case R.id.obu__livetracking_menuitem_call911:
                performEmergencyCall();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private boolean isSelectedVehicleLocationAvailable() {
        return selectedVehicleOverlay != null && selectedVehicleOverlay.getLocation() != null;
    }

    private void startHideShowVehicleActivity() {
        final Intent intent = setupHideShowVehicleIntent();
        context.startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer prefilled with the configured number rather than placing the
     * call. The intent is started only when some activity resolves it, which avoids
     * ActivityNotFoundException on devices without a dialer.
     */
    protected void performEmergencyCall() {
        final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                userConfigurationManager.getEmergencyNumber()));
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(callIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (activities != null && activities.size() > 0) {
            context.startActivity(callIntent);
        }
    }

    /**
     * Offline, only a toast is shown. Online, it starts a snapshot for the current vehicle and
     * OBU, keeps the request id for the callbacks, refreshes all locations and turns on the
     * indicator until a callback or the loader clears it.
     */
    private void startSnapshot() {
        if (isOnline()) {
            snapShotRequestId = requestHelper.startVehicleSnapshotRequest(selectedVehicleId,
                    userId, obuId);
            requestHelper.getVehicleLocations(Long.parseLong(userId));
            setSnapShotInProgress(true);
        } else {
            view.showToast(R.string.obu__dialog_location_livetracking_enabledNoConnectivity,
                    Toast.LENGTH_LONG);
        }
    }

    private void setSnapShotInProgress(final boolean inProgress) {
        if (view != null) {
            view.setSnapShotInProgress(inProgress);
        }
    }

    private boolean isOnline() {
        return connectivityStatus.isOnline();
    }

    /**
     * Takes the first overlay in the SELECTED state; if no overlay is selected the field becomes
     * null, which disables the zoom and directions items.
     */
    private void setSelectedVehicleOverlay() {
        selectedVehicleOverlay = null;
        for (VehicleOverlay overlay : vehicleOverlays) {
            if (overlay.getVehicleSelectionState().equals(VehicleOverlay.VehicleSelectionState.SELECTED)) {
                selectedVehicleOverlay = overlay;
                break;
            }
        }
    }

    private class SelectedVehicleUpdated implements Action1<Vehicle> {

        @Override
        public void call(final Vehicle vehicle) {
            // When the current vehicle changes, any highlight is cleared and the panel is closed
            // so it does not keep showing the previous selection.
            if (!selectedVehicleId.equals(vehicle.vehicleId)) {
                changeHighlightingState(VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED); // for a secondary selected
                closeMapMarkerPanel();
            }
            selectedVehicleId = vehicle.vehicleId;
            obuId = vehicle.connectedObuId;

            ((DelphiMenuActivity) context)
                    .getSupportLoaderManager()
                    .restartLoader(2, null, LocationMarkerPresenterImpl.this);

        }
    }

    /**
     * Replaces the unknown-vehicle list with each emission and redraws, so the banner follows the
     * latest update.
     */
    private class SetUnknownLocationsAndNotifyView implements Action1<List<Vehicle>> {

        @Override
        public void call(List<Vehicle> vehicles) {
            unknownVehicles.clear();
            unknownVehicles.addAll(vehicles);

            updateAndNotifyView();
        }
    }

    /**
     * Runs after CreateMarkersAndNotifyView on the same emission; it subscribes whenever at least
     * one overlay is not selected.
     */
    private class SubscribeToChannelsIfNecessary implements Action1<List<VehicleOverlay>> {
        @Override
        public void call(List<VehicleOverlay> vehicleOverlays) {
            findSecondaryVehicleIds(vehicleOverlays);
            subscribeToPubNubSecondaryChannels();
        }

        /**
         * The emitted list is read rather than the presenter's field, and the id list is cleared
         * first so vehicles that became selected or disappeared drop out.
         */
        private void findSecondaryVehicleIds(List<VehicleOverlay> vehicleOverlays) {

            secondaryVehicleIds.clear();
            for (VehicleOverlay overlay : vehicleOverlays) {
                if (!overlay.getVehicleSelectionState().equals(VehicleOverlay.VehicleSelectionState.SELECTED)) {
                    secondaryVehicleIds.add(overlay.getVehicleId());
                }
            }
        }
    }

    /**
     * Per update: replace the overlays, find the selected one, refresh speed and heading if it is
     * live tracking, redraw, then handle the first load.
     */
    private class CreateMarkersAndNotifyView implements Action1<List<VehicleOverlay>> {

        @Override
        public void call(List<VehicleOverlay> vehicleOverlays) {

            addVehicleOverlays(vehicleOverlays);

            setSelectedVehicleOverlay();

            if (selectedVehicleOverlay != null &&
                    selectedVehicleOverlay.isLiveTracking()) {
                updateVehicleSpeedHeading();
            }

            updateAndNotifyView();

            handleFirstLoadOfMarkers();
        }

        private void addVehicleOverlays(List<VehicleOverlay> vehicleOverlays) {
            triggerZoomIfVehicleVisibilityChanged(vehicleOverlays);
            LocationMarkerPresenterImpl.this.vehicleOverlays.clear();
            LocationMarkerPresenterImpl.this.vehicleOverlays.addAll(vehicleOverlays);
        }

        /**
         * Compares the old list size with the new one, so it must run before the list is cleared.
         * Example: 3 overlays followed by 2 after a vehicle is hidden sets the zoom flag; swapping
         * one vehicle for another at the same count does not.
         */
        private void triggerZoomIfVehicleVisibilityChanged(List<VehicleOverlay> vehicleOverlays) {
            if (LocationMarkerPresenterImpl.this.vehicleOverlays.size() != vehicleOverlays.size()) {
                LocationMarkerPresenterImpl.this.triggerZoomOnNextUpdate = true;
            }
        }
    }

    private String getIntercardinalDirection(final float heading) {
        final int resId = MapUtil.getIntercardinalDirectionResId(heading);
        // A resource id of 0 or less yields an empty heading label.
        return resId > 0 ? context.getString(resId) : "";
    }

    /**
     * Builds a label such as "<speed text>: 42 <unit>", where the unit string is km/h-style for
     * METRIC and miles-per-hour otherwise; the heading becomes an intercardinal direction name.
     */
    private void updateVehicleSpeedHeading() {
        if (view != null && selectedVehicleOverlay != null) {

            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.obu__common_speed)).append(": ")
                    .append(selectedVehicleOverlay.getSpeed()).append(" ");
            if (userConfigurationManager.getMeasurementSystemType() ==
                    MeasurementSystemType.METRIC) {
                sb.append(context.getString(R.string.obu__unit_kph));
            } else {
                sb.append(context.getString(R.string.obu__unit_milesPerHour));
            }

            final String heading = getIntercardinalDirection(selectedVehicleOverlay.getHeading());

            view.setSpeedLabel(sb.toString());
            view.setHeadingLabel(heading);
        }
    }

    private void subscribeToPubNubSecondaryChannels() {
        // With no secondary vehicles no subscribe call is made.
        if (!secondaryVehicleIds.isEmpty()) {
            pubNubManager.subscribeToSecondaryVehicleChannels(secondaryVehicleIds.toArray(new String[secondaryVehicleIds.size()]));
        }
    }

    private void unsubscribeFromPubNubSecondaryChannels() {
        pubNubManager.unsubscribeFromSecondaryVehicleChannels();
    }

    /**
     * Subscribed without handlers; the outcome arrives through getCurrentVehicleUpdates, handled
     * by SelectedVehicleUpdated.
     */
    public void setSelectedVehicle(final String vehicleId) {

        currentVehicleProvider.setCurrentVehicle(vehicleId).subscribe();
    }

    private void handleFirstLoadOfMarkers() {
        // Empty lists do not count as the first load, so the check waits for the first update with
        // at least one marker; the dialog itself also needs multi-vehicle mode and the stored
        // first-time flag.
        if (initialVehicleLoad && vehicleOverlays.size() > 0) {
            if (multiVehicleEnabled && userConfigurationManager.getShowMultiVehicleFirstTimeDialog()) {
                showMultiVehiclesDialog();
            }
            initialVehicleLoad = false;
        }
    }

    private void showMultiVehiclesDialog() {
        // With no view attached the dialog is skipped, yet the first load is still marked done and
        // the stored flag stays set.
        if (view != null && context != null) {
            showOkDialog(R.string.obu__dialog_location_multiVehicleFirstTimeTitle,
                    context.getString(R.string.obu__dialog_location_multiVehicleFirstTime),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored flag is cleared only when OK is pressed; cancelling
                            // leaves it set for a later first load.
                            disableMultiVehicleFirstTimeDialog();
                            if (shouldForceHideShowActivity()) {
                                forceNavigateToHideShowVehicleActivity();
                            }
                        }

                        // Counts both mapped and unknown vehicles. Example: 4 overlays plus 2
                        // unknown is 6, which exceeds a maximum of 5 and forces the hide/show
                        // screen.
                        private boolean shouldForceHideShowActivity() {
                            return (vehicleOverlays.size() + unknownVehicles.size()) >
                                    userConfigurationManager.getMaxVehiclesToShowOnMap();
                        }
                    }
            );

        }
    }

    /**
     * The dialog is cancellable with no cancel listener, so dismissing it skips the OK handling.
     */
    private void showOkDialog(final int titleId, final String msg,
                              final DialogInterface.OnClickListener okListener) {
        view.showDialog(AlertDialogFragment.builder(context).title(titleId).message(msg)
                        .positive(R.string.obu__common_ok, okListener)
                        .cancellable(true, null).build(), "ALERT_DIALOG");
    }

    private void disableMultiVehicleFirstTimeDialog() {
        userConfigurationManager.setShowMultiVehicleFirstTimeDialog(false);
    }

    private void forceNavigateToHideShowVehicleActivity() {
        final Intent intent = setupHideShowVehicleIntent();
        // The force-save extra is added only on this path; the menu entry opens the same screen
        // without it.
        intent.putExtra(HideShowVehicleActivity.EXTRA_FORCE_SAVE, true);
        context.startActivity(intent);
    }

    /**
     * Passes userId as the "user_id" extra; the menu path and the forced path both use it.
     */
    private Intent setupHideShowVehicleIntent() {
        final Intent intent = new Intent(context, HideShowVehicleActivity.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Returns null for a missing context and for any id other than 2.
        if (context == null) {
            return null;
        }

        final CursorLoader loader = new CursorLoader(context);

        switch (id) {
            case 2:
                loader.setUri(DelphiObuContent.SnapshotRequestContent.CONTENT_URI);
                loader.setProjection(DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION);
                // The selection argument is read when the loader is created, which is why
                // SelectedVehicleUpdated restarts it after changing the id.
                loader.setSelection("vehicleId = ?");
                loader.setSelectionArgs(new String[]{selectedVehicleId});
                break;
            default:
                return null;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        switch (loader.getId()) {
            case 2:
                // When no snapshot is in progress, the status message for the selected vehicle is
                // dispatched; context must be a DelphiMenuLoaderActivity for that cast.
                boolean isSnapshotRequestInProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(requestHelper, cursor);
                setSnapShotInProgress(isSnapshotRequestInProgress);
                if (!isSnapshotRequestInProgress) {
                    snapshotStatusMsgDispatcher.dispatch((DelphiMenuLoaderActivity) context, cursor, selectedVehicleId);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Nothing to do here
    }
}
