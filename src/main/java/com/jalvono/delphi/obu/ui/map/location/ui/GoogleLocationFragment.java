/*
 * Hosts the vehicle location map: it builds a Google map with rotation, tilt and compass turned
 * off, wraps it in a touch-sensing container with a sliding bottom panel, and draws the vehicle
 * and geofence markers supplied by three injected presenters. The presenters are attached on
 * resume and detached on pause. They receive menu events, marker clicks and request results, and
 * call back through the view interfaces implemented here to redraw overlays, switch panel layouts
 * and move the camera, partly via MapCameraManager. When the arguments turn location services on,
 * a Play services client is built and connected between start and stop, and the map is requested
 * only after that client connects or fails; otherwise the map is requested at once. Two maps keyed
 * by Marker let a tapped marker be traced back to its overlay.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.AbstractSupportMapFragment;
import com.jalvono.delphi.obu.ui.map.TouchableWrapper;
import com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity;
import com.jalvono.delphi.obu.ui.map.overlay.CircularGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.GeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.GoogleVehicleOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.PolygonGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.util.ThemeUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.util.Ln;

/**
 * Implements the map, Play services connection and panel slide callbacks as well as four view
 * interfaces, so one object is the target of all of them; googleMap comes from the base class and
 * is only assigned in onMapReady.
 */
public class GoogleLocationFragment extends AbstractSupportMapFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, CameraUpdaterView, GeofenceMarkerView, LiveTrackingView, LocationMarkerView, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Each presenter uses this fragment as its view between onResume and onPause, and is
     * initialised with a copy of the arguments once the map is ready.
     */
    @Inject
    private GeofenceMarkerPresenter geofenceMarkerPresenter;
    @Inject
    private LiveTrackingPresenter liveTrackingPresenter;
    @Inject
    private LocationMarkerPresenter locationMarkerPresenter;
    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private UserConfigurationManager userConfigurationManager;

    /**
     * Last menu passed to onCreateOptionsMenu; null until the menu is first created, which
     * setSnapShotInProgress checks for.
     */
    private Menu actionBarMenu;
    /**
     * Attached in onMapReady and detached in onDestroy; most camera requests from the presenters
     * pass through it.
     */
    @Inject
    private MapCameraManager mapCameraManager;
    /**
     * Built only when location services are on and stays null otherwise, so each use first checks
     * the flag or null.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Maps Vehicle markers to VehicleOverlays.
     */
    private Map<Marker, GoogleVehicleOverlay> vehicleMarkers = new HashMap<Marker, GoogleVehicleOverlay>();

    /**
     * Maps Geofence markers to GeofenceOverlays.
     */
    private Map<Marker, GeofenceOverlay> geofenceMarkers = new HashMap<Marker, GeofenceOverlay>();
    @Inject
    private Tracker tracker;
    /**
     * Set by addSlidingPanel during onCreateView; the panel open and close methods below rely on
     * it being set.
     */
    private SlidingUpPanelLayout slidingLayout;

    /***
     * Stores the map view object
     */
    private View mapView;

    /**
     * Determines whether the Google API client and the my-location layer are used
     */
    private boolean isLocationServiceEnabled;

    /**
     * Determines whether the emergency menu item is enabled or disabled
     */
    private boolean emergencyCallEnabled = false;

    /**
     * Button label for the emergency menu option
     */
    private String emergencyCallLabel = "";

    // Mandatory Empty constructor for the fragment manager to instantiate the fragment (e.g.
    // upon screen orientation changes).
    public GoogleLocationFragment() {
        super();
    }

    /**
     * @param args fragment arguments, may be null
     */
    public static GoogleLocationFragment newInstance(Bundle args) {
        // ensure there is a bundle to hold the map options
        if (args == null) {
            // A null bundle is replaced so the map options have somewhere to go and the bundle can
            // become the fragment arguments.
            args = new Bundle();
        }

        // Rotation, tilt and the compass are disabled so the map stays flat and north-up; the
        // options and args go to the base class's bundleGoogleMapOptions before the bundle is set
        // as the arguments.
        GoogleMapOptions options = new GoogleMapOptions();
        options.rotateGesturesEnabled(false);
        options.compassEnabled(false);
        options.tiltGesturesEnabled(false);
        bundleGoogleMapOptions(args, options);

        GoogleLocationFragment f = new GoogleLocationFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One screen-view event is sent each time the fragment is created, including re-creation
        // by the fragment manager.
        tracker.send(new AppView("Location Screen"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get the map which is a SupportMapFragment
        View view = addMapView(inflater, container, savedInstanceState);

        // find the Sliding Up Panel Layout and set its parameters
        addSlidingPanel(view);

        // add button click listeners
        addPanelButtonClickListers(view);

        // The banner lives inside the inflated layout, so its listener is wired before the layout
        // is wrapped.
        addUnknownLocationBannerClickListener(view);

        // The returned root is the touch wrapper, with the inflated layout as its child, so
        // single-finger gestures on the map can be detected.
        return getTouchableWrapper(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle incomingBundle = getArguments();

        if (incomingBundle != null) {
            // A missing key reads as false, so location services stay off unless the caller puts
            // LocationOptions as true.
            this.isLocationServiceEnabled = incomingBundle.getBoolean("LocationOptions");
        }
        // With location on, the map request waits for onConnected or onConnectionFailed; the
        // client must be built here, because onStart, which runs after this, calls connect on it.
        if (isLocationServiceEnabled) {
            setUpGoogleApiClient();
        } else {
            getMapAsync(this);
        }

    }

    /**
     * Wraps the view in a TouchableWrapper whose callback reports the pointer count after a user
     * interaction; a one-finger interaction such as a pan turns follow-vehicle mode off, while two
     * or more pointers, as in a pinch zoom, leave it on.
     */
    public TouchableWrapper getTouchableWrapper(View view) {
        TouchableWrapper touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.setUpdateMapAfterUserInteractionListener(new TouchableWrapper.UpdateMapAfterUserInteractionListener() {

            @Override
            public void onUpdateMapAfterUserInteraction(int numPointers) {
                if (numPointers < 2) {
                    onMapPanned();
                }
            }
        });

        touchableWrapper.addView(view);
        return touchableWrapper;
    }

    /**
     * user map interaction resets vehicle follow mode
     */
    private void onMapPanned() {
        mapCameraManager.setFollowVehicleMode(false);
    }

    /**
     * Swaps the refresh item's action view for a progress layout while a snapshot runs and clears
     * it afterwards; does nothing before the menu exists or when the item is absent.
     */
    @Override
    public void setSnapShotInProgress(boolean inProgress) {
        if(actionBarMenu != null) {
            MenuItem menuItem = actionBarMenu.findItem(R.id.obu__location_menuitem_refresh);
            if (menuItem != null) {
                if (inProgress) {
                    MenuItemCompat.setActionView(menuItem, R.layout.action_bar_progress);
                } else {
                    MenuItemCompat.setActionView(menuItem, null);
                }
            }
        }
    }

    @Override
    public void showProgressBar(final boolean visible)
    {
        // Posted to the UI thread so callers on other threads can use it; the activity is fetched
        // again inside the runnable and null-checked there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatActivity sfAct = (AppCompatActivity) getActivity();
                if (sfAct != null) {
                    sfAct.setSupportProgressBarIndeterminateVisibility(visible);
                }
            }
        });
    }

    /**
     * Nests the base class's map view inside the location_fragment layout's map_container and
     * keeps it in mapView, whose width animateCameraToVehicles later reads.
     */
    private View addMapView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get the SupportMapFragment map destination
        mapView = super.onCreateView(inflater, container, savedInstanceState);

        // get the root view for the LocationFragment by inflating layout to get the map container
        View view = inflater.inflate(R.layout.location_fragment, container, false);

        if (view != null) {
            ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
            mapContainer.addView(mapView);
        }

        return view;
    }

    /**
     * Stores the panel, applies its fixed settings and registers this fragment so onPanelSlide can
     * pad the map as the panel moves.
     */
    private void addSlidingPanel(View view) {
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        configureSlidingPanel(slidingLayout);
        slidingLayout.setPanelSlideListener(this);
    }

    /**
     * Protected so subclasses can change panel setup; as written, no fade colour covers the map
     * and the user cannot drag the panel, so it only moves through expandSlidingPanel and
     * closeSlidingPanel.
     */
    protected void configureSlidingPanel(SlidingUpPanelLayout slidingLayout){

        this.slidingLayout = slidingLayout;
        slidingLayout.setCoveredFadeColor(0);
        slidingLayout.setSlidingEnabled(false);


    }

    /**
     * The three panel buttons only forward to presenters; which of them is visible is set by
     * setLayoutVisibilities.
     */
    private void addPanelButtonClickListers(View view) {
        view.findViewById(R.id.obu__location_hide_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                locationMarkerPresenter.hideHighlightedVehicle();
            }
        });
        view.findViewById(R.id.obu__location_select_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                locationMarkerPresenter.selectHighlightedVehicle();
            }
        });

        view.findViewById(R.id.obu__location_stop_live_tracking_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                liveTrackingPresenter.disableLiveTracking();
            }
        });
    }

    private void addUnknownLocationBannerClickListener(View view){
        view.findViewById(R.id.vehicle_location_unknown_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationMarkerPresenter.showUnknownVehicleLocationsDialog();
            }
        });
    }

    /**
     * The null check makes repeated calls keep the first client; connecting and disconnecting
     * happen in onStart and onStop.
     */
    private void setUpGoogleApiClient() {
        if (isLocationServiceEnabled && googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    public void onMapReady(GoogleMap newGoogleMap) {
        // The my-location layer is turned on only with location services on, while its built-in
        // button and the zoom controls are hidden in every case.
        if (isLocationServiceEnabled) {
            newGoogleMap.setMyLocationEnabled(isLocationServiceEnabled);
        }
        newGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        newGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        newGoogleMap.setInfoWindowAdapter(getInfoWindowAdapter());
        newGoogleMap.setOnMarkerClickListener(this);
        newGoogleMap.setOnMapClickListener(this);

        // googleMap is assigned before the camera manager and presenters receive this view, so the
        // map-backed methods they call find a map.
        googleMap = newGoogleMap;
        mapCameraManager.attach(this);

        // All three presenters share one fresh bundle holding every fragment argument.
        Bundle bundle = bundleArguments();
        geofenceMarkerPresenter.init(bundle);
        locationMarkerPresenter.init(bundle);
        liveTrackingPresenter.init(bundle);
    }

    /**
     * Checks for a user location fix
     *
     * @return True only if the API client is connected, location services are enabled and the fused location
     * provider reports a location as available.
     */
    @Override
    public boolean isMyLocationAvailable() {
        // Short-circuit order matters: the fused provider is queried only once the client is
        // non-null and connected.
        return googleApiClient != null && googleApiClient.isConnected() && isLocationServiceEnabled &&
                LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient).isLocationAvailable();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The menu is rebuilt on connect and on suspension so presenters can re-evaluate
        // location-dependent items in onPrepareOptionsMenu.
        invalidateOptionsMenu();
        // When location is enabled, the map is requested after the location client connects, or
        // after it fails to connect. That way the my-location layer in onMapReady is turned on
        // while a client is available where possible.
        getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Any cause code other than service disconnection is logged as a lost network.
        Ln.d("onConnectionSuspended.  Reason code:  %s", (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED ? "CAUSE_SERVICE_DISCONNECTED" : "CAUSE_NETWORK_LOST"));
        invalidateOptionsMenu();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Ln.d("Play services connection failed.  ConnectionResult.getErrorCode() = %s, ConnectionResult.getErrorMessage() = %s",
                connectionResult.getErrorCode(), connectionResult.getErrorMessage());
        // The map is still requested after a failed connection, so the screen works without a
        // connected client.
        getMapAsync(this);
    }

    /**
     * Returns a new bundle into which all the fragment arguments are copied.
     */
    private Bundle bundleArguments() {
        Bundle bundle = new Bundle();
        bundle.putAll(this.getArguments());
        return bundle;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so setSnapShotInProgress can reach the refresh item after the menu is built.
        actionBarMenu = menu;

        inflater.inflate(R.menu.location_fragment, menu);

        // The emergency item's title and visibility come from fields set by
        // enableEmergencyCallMenuItem, so a change there only shows once this method runs again,
        // for example after invalidateOptionsMenu.
        MenuItem emergencyCallMenuItem = actionBarMenu.findItem(R.id.obu__livetracking_menuitem_call911);
        emergencyCallMenuItem.setTitle(this.emergencyCallLabel);
        emergencyCallMenuItem.setVisible(this.emergencyCallEnabled);

        ThemeUtil.setMenuItemFont(getActivity(), menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each presenter in turn adjusts the same menu every time it is prepared.
        geofenceMarkerPresenter.onPrepareOptionsMenu(menu);
        locationMarkerPresenter.onPrepareOptionsMenu(menu);
        liveTrackingPresenter.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The first handler that accepts the item ends the chain, with the base class last; an
        // item the geofence presenter accepts never reaches the other two. The menu is rebuilt
        // after every selection, handled or not.
        boolean handled = geofenceMarkerPresenter.onOptionsItemSelected(item.getItemId()) ||
                locationMarkerPresenter.onOptionsItemSelected(item.getItemId()) ||
                liveTrackingPresenter.onOptionsItemSelected(item.getItemId()) ||
                super.onOptionsItemSelected(item);

        invalidateOptionsMenu();

        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isLocationServiceEnabled) {
            // Relies on the client built in onActivityCreated, which runs before onStart.
            googleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Presenters act on this view only while the fragment is resumed; the request-finished
        // listener is added in the same window and removed in onPause.
        geofenceMarkerPresenter.attach(this);
        locationMarkerPresenter.attach(this);
        liveTrackingPresenter.attach(this);
        requestHelper.addOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Teardown mirrors onResume: the request listener is removed before the presenters detach.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
        geofenceMarkerPresenter.detach();
        locationMarkerPresenter.detach();
        liveTrackingPresenter.detach();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isLocationServiceEnabled) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters are destroyed and the camera manager detached once, when the fragment itself
        // is destroyed.
        geofenceMarkerPresenter.destroy();
        locationMarkerPresenter.destroy();
        liveTrackingPresenter.destroy();
        mapCameraManager.detach();
    }

    @Override
    public void addVehicleOverlaysToMap(List<VehicleOverlay> vehicleOverlays) {
        // Replaces every vehicle marker: old overlays are removed from the map and the map cleared
        // before the new ones are added, so vehicleMarkers mirrors what is drawn. Nothing changes
        // when the map library is unavailable.
        if (isMapLibraryAvailable()) {
            for (GoogleVehicleOverlay overlay : vehicleMarkers.values()) {
                overlay.remove();
            }
            vehicleMarkers.clear();
            GoogleVehicleOverlay googleVehicleOverlay;
            for (VehicleOverlay overlay : vehicleOverlays) {
                googleVehicleOverlay = createGoogleVehicleOverlay(overlay);
                // The marker returned by add becomes the key that onMarkerClick and
                // activateSelectedMarker use to find this overlay.
                Marker m = googleVehicleOverlay.add(googleMap);
                vehicleMarkers.put(m, googleVehicleOverlay);
            }
        }
    }

    /**
     * Creates a Google map vehicle overlay from a vehicle overlay.
     */
    private GoogleVehicleOverlay createGoogleVehicleOverlay(VehicleOverlay vo) {
        // Copies the vehicle's fields into a Google-specific overlay, converting its LatLon into a
        // LatLng; fill and border take the same colour resource, and every vehicle overlay is
        // built visible.
        return new GoogleVehicleOverlay.Builder()
                .vehicleId(vo.getVehicleId())
                .selectionState(vo.getVehicleSelectionState())
                .highlightingState(vo.getVehicleHighlightingState())
                .name(vo.getName())
                .description(vo.getDescription())
                .location(new LatLng(vo.getLocation().latitude, vo.getLocation().longitude))
                .address(vo.getAddress())
                .heading(vo.getHeading())
                .speed(vo.getSpeed())
                .precisionRadius(vo.getPrecisionRadius())
                .fillColor(getResources().getColor(R.color.obu__vehicleoverlay_radius_fill_color))
                .borderColor(getResources().getColor(R.color.obu__vehicleoverlay_radius_fill_color))
                .visible(true)
                .liveTrackingEnabled(vo.isLiveTracking())
                .build(getActivity());
    }

    @Override
    public void addGeofenceOverlaysToMap(List<Geofence> geofences) {
        // Same replace-everything approach as vehicles, keyed by the marker each geofence overlay
        // returns from add.
        if (isMapLibraryAvailable()) {
            for (GeofenceOverlay overlay : geofenceMarkers.values()) {
                overlay.remove();
            }
            geofenceMarkers.clear();

            List<GeofenceOverlay> geofenceOverlays = buildOverlays(geofences);
            for (GeofenceOverlay overlay : geofenceOverlays) {
                Marker m = overlay.add(googleMap);
                geofenceMarkers.put(m, overlay);
            }
        }
    }

    /**
     * Builds geofence overlays from geofence response data structure
     */
    private List<GeofenceOverlay> buildOverlays(List<Geofence> geofenceList) {

        List<GeofenceOverlay> overlays = new ArrayList<GeofenceOverlay>();

        for (Geofence geofence : geofenceList) {
            GeofenceOverlay overlay = null;

            // A geofence is visible only when it is enabled and the user setting to show geofences
            // is on; the rest are still built and added, with visible set to false.
            boolean isVisible = geofence.enabled && userConfigurationManager.shouldShowGeofencesOnMap();

            // create the appropriate geofence overlay based on type
            switch (geofence.type) {
                // A circle takes its centre from the first outline point and its size from
                // radiusMeters, whereas a polygon takes the whole outline.
                case CIRCLE:
                    overlay = CircularGeofenceOverlay.builder()
                            .id(geofence.geofenceId)
                            .name(geofence.name)
                            .radius(geofence.radiusMeters)
                            .center(MapUtil.convertLatLonToLatLng(geofence.outline.get(0)))
                            .visible(isVisible)
                            .strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
                            .borderColor(getResources().getColor(R.color.obu__geofence_border_color))
                            .fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
                            .pinResourceId(R.drawable.pin_geofence)
                            .build();
                    break;
                case POLYGON:
                    overlay = PolygonGeofenceOverlay.builder()
                            .id(geofence.geofenceId)
                            .add(geofence.outline)
                            .name(geofence.name)
                            .visible(isVisible)
                            .strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
                            .borderColor(getResources().getColor(R.color.obu__geofence_border_color))
                            .fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
                            .pinResourceId(R.drawable.pin_geofence)
                            .build();
                    break;
                // Any other type yields no overlay and is left out of the result.
                default:
                    // No applicable overlay.
                    break;
            }

            // add the overlay to our list of overlays
            if (overlay != null) {
                overlays.add(overlay);
            }

        }

        return overlays;
    }

    @Override
    public void closeSlidingPanel() {
        // These two calls are the only way the panel moves, since sliding by hand is turned off in
        // configureSlidingPanel.
        this.slidingLayout.collapsePane();
    }

    @Override
    public void expandSlidingPanel() {
        this.slidingLayout.expandPaneToAnchor();
    }

    /**
     * Forwards map clicks to the location marker presenter.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // The tapped position is not passed on; the presenter only learns that empty map was
        // tapped.
        locationMarkerPresenter.onMapClick();

    }

    /**
     * Forwards a marker click to the geofence or the vehicle presenter, depending on the marker's kind.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        boolean handled;

        // A geofence tap first sends the same signal as a tap on empty map, then lets the geofence
        // presenter decide; any other marker is looked up as a vehicle overlay. Returning true
        // stops the map's default behaviour of centring on the marker and opening its info window.
        if (isGeofenceOverlay(marker)) {
            locationMarkerPresenter.onMapClick();
            handled = geofenceMarkerPresenter.onGeofenceMarkerClick(marker);
        } else {
            Ln.d("Marker Clicked: %s, %s, %s. ", marker.getId(), marker.getTitle(), marker.getSnippet());
            handled = locationMarkerPresenter.onVehicleMarkerClick(vehicleMarkers.get(marker));
        }

        return handled;
    }

    protected boolean isGeofenceOverlay(Marker marker) {
        // The kind of marker is decided only by whether it is a key in geofenceMarkers.
        return geofenceMarkers.containsKey(marker);
    }

    @Override
    public void setCurrentVehicleLiveTracking(boolean state) {
        locationMarkerPresenter.showLiveTrackingMarker(state);
    }

    @Override
    public void showSelectedVehiclePanel() {
        // The six arguments are, in order, the vehicle button, select button, hide button, address
        // container, live tracking data and stop button; a selected vehicle shows just the vehicle
        // button and the address.
        setLayoutVisibilities(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    @Override
    public void showLiveTrackingPanel() {
        // Live tracking shows only the tracking data and the stop button.
        setLayoutVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
    }

    @Override
    public void showUnselectedVehiclePanel() {
        // An unselected vehicle shows select, hide and the address, but not the vehicle button.
        setLayoutVisibilities(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    }

    @Override
    public void setSlidingPanelText(String name, String description, String address) {
        // Needs the fragment's view to exist; the three text views are looked up on each call.
        TextView nameTextView = ((TextView)getView().findViewById(R.id.vehicle_name));
        nameTextView.setText(name);

        TextView descTextView = ((TextView)getView().findViewById(R.id.vehicle_description));
        descTextView.setText(description);

        TextView addressTextView = ((TextView)getView().findViewById(R.id.address));
        addressTextView.setText(address);
    }

    private void setLayoutVisibilities(int vehicleContainer, int selectButton, int hideButton, int addressContainer, int liveTrackingContainer, int liveTrackingButton) {
        getView().findViewById(R.id.current_vehicle_button).setVisibility(vehicleContainer);
        getView().findViewById(R.id.obu__location_select_button).setVisibility(selectButton);
        getView().findViewById(R.id.obu__location_hide_button).setVisibility(hideButton);
        getView().findViewById(R.id.vehicle_address_container).setVisibility(addressContainer);
        getView().findViewById(R.id.live_tracking_data_container).setVisibility(liveTrackingContainer);
        getView().findViewById(R.id.obu__location_stop_live_tracking_button).setVisibility(liveTrackingButton);
    }

    @Override
    public void showUnknownLocationBanner(List<Vehicle> vehiclesWithUnknownLocation, int vehiclesCount) {
        Button b = (Button) getView().findViewById(R.id.vehicle_location_unknown_banner);
        // The banner text is built from both the vehicles without a location and the total vehicle
        // count.
        b.setText(MapUtil.generateVehicleLocationsUnknownMessage(getActivity(), vehiclesWithUnknownLocation, vehiclesCount));
        b.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUnknownLocationBanner() {
        getView().findViewById(R.id.vehicle_location_unknown_banner).setVisibility(View.GONE);
    }

    @Override
    public void onLiveTrackingStarted(){
        mapCameraManager.liveTrackingStarted();
    }

    @Override
    public void updateCamera(List<VehicleOverlay> vehicleOverlays, VehicleOverlay selectedVehicleOverlay){
        mapCameraManager.updateCamera(vehicleOverlays, selectedVehicleOverlay);
    }

    @Override
    public void setFollowVehicleMode(boolean followVehicleMode) {
        mapCameraManager.setFollowVehicleMode(followVehicleMode);
    }

    @Override
    public void setFollowVehicleModeAndUpdate(boolean followVehicleMode){
        // Following jumps to the current vehicle; otherwise the camera fits all vehicles.
        setFollowVehicleMode(followVehicleMode);
        if( followVehicleMode ){
            mapCameraManager.goToCurrentVehicle();
        }
        else{
            mapCameraManager.goToAllVehicles();
        }
    }

    @Override
    public void zoomToVehiclesOnNextUpdate(){
        // Only flags the camera manager; the zoom itself happens on its next update.
        mapCameraManager.setZoomNecessary();
    }

    @Override
    public void moveCameraToCoordinates(LatLon coords) {
        if (isMapLibraryAvailable()) {
            // Jumps without animation, using the zoom level carried in the LatLon.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coords.latitude, coords.longitude), coords.zoomLevel));
        }
    }

    @Override
    public void animateCameraToVehicles(){
        if(isMapLibraryAvailable()) {
            // The work is deferred to the map-loaded callback so the map view has its size when
            // the zoom is computed; setting the callback again replaces any earlier one.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                /**
                 *
                 * Changes the map view to fit the overall vehicles, zooms in too much if locations land on the same point
                 *
                 */
                @Override
                public void onMapLoaded() {

                    // With no vehicle markers the camera stays where it is.
                    if (!vehicleMarkers.isEmpty()) {

                        // calculate the bounds needed to fit the vehicle map image
                        LatLngBounds bounds = getVehiclesCameraBounds();

                        // gets the correct LatLngBounds to fit the map and does not get NaN if only
                        // one location is returned
                        float zoom =  MapUtil.getBoundsZoomLevel(bounds, mapView.getWidth(), getResources().getDisplayMetrics());
                        // A zoom above 17, or NaN when all vehicles sit on one point, is replaced
                        // by centring on the centroid of the bounds' two corners at zoom 17. For
                        // example, two vehicles a few metres apart give a zoom near 20, so the
                        // camera goes to their centroid at 17 instead.
                        if( Float.isNaN(zoom) || zoom > 17){

                            // centre on the middle of the bounds at a fixed zoom level
                            LatLon[] coords = { MapUtil.convertLatLngToLatLon(bounds.northeast), MapUtil.convertLatLngToLatLon(bounds.southwest)};
                            LatLon centroid = MapUtil.centroid(coords);
                            animateCameraToCoordinates(centroid, 17f);
                        }
                        else {
                            animateCameraToBounds(bounds);
                        }
                    }
                }
            });
        }
    }

    private void animateCameraToBounds(LatLngBounds bounds) {
        if (isMapLibraryAvailable()) {
            // Padding in pixels keeps the outermost markers away from the map edges.
            int padding = getResources().getDimensionPixelOffset(R.dimen.obu__map_bounds_padding);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    private void animateCameraToCoordinates(LatLon coords, float zoomLevel) {
        if (isMapLibraryAvailable()) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MapUtil.convertLatLonToLatLng(coords), zoomLevel));
        }
    }

    @Override
    public void moveCameraToOverlay(VehicleOverlay overlay){
        if (isMapLibraryAvailable()) {
            LatLon coords = overlay.getLocation();
            // Jumps to a fixed zoom of 17, the same level used as the cap for vehicle bounds.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coords.latitude, coords.longitude), 17f));
        }
    }

    @Override
    public void animateCameraToOverlay(VehicleOverlay overlay){
        animateCameraToCoordinates(overlay.getLocation(), 17f);
    }

    @Override
    public void centreCameraOnOverlay(VehicleOverlay overlay){
        // Re-centres on the overlay while keeping the zoom read from getCameraPosition.
        animateCameraToCoordinates(overlay.getLocation(), getCameraPosition().zoomLevel);
    }

    /**
     * Get the bounds for the overall set of vehicle locations.
     *
     * @return LatLngBounds set of vehicle locations
     */
    private LatLngBounds getVehiclesCameraBounds() {
        // Vehicles with no location are skipped, so they do not stretch the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (GoogleVehicleOverlay vehicle : vehicleMarkers.values()) {

            // skip vehicles whose location has never been set
            LatLon latLon = vehicle.getLocation();
            if (latLon != null) {
                builder.include(new LatLng(latLon.latitude, latLon.longitude));
            }
        }
        return builder.build();
    }

    /**
     * Gets the user's current location.
     *
     * @return the location information
     */
    private Location getMyLocation() {

        // Returns the fused provider's last known fix, or null when the client is missing or
        // disconnected or location services are off.
        if (googleApiClient != null && googleApiClient.isConnected() && isLocationServiceEnabled) {
            return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        return null;
    }

    /**
     * Reconstructs the options menu
     */
    @Override
    public void refreshOverflowMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Sets the emergency call menuItem enabled or disabled
     * @param enable
     * @param label
     */
    public void enableEmergencyCallMenuItem(boolean enable, String label) {
        // Only stores the values; they appear the next time onCreateOptionsMenu runs.
        this.emergencyCallEnabled = enable;
        this.emergencyCallLabel = label;
    }

    /**
     * Get the camera position of the map, not the position of the user
     */
    @Override
    public LatLon getCameraPosition(){
        // Converts the map's target and zoom into a LatLon; null when the map library is
        // unavailable.
        LatLon position;
        if(isMapLibraryAvailable()) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            position = new LatLon(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
        }
        else{
            position = null;
        }
        return position;
    }
    @Override
    public void invalidateOptionsMenu() {
        // Only an AppCompatActivity host is asked to rebuild the menu; any other host, or no
        // activity, is skipped.
        if(AppCompatActivity.class.isInstance(getActivity())){
            ((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void startGeofenceListActivity(Bundle arguments) {
        GeofenceListActivity.startActivity(getActivity(), arguments);
    }

    /**
     * The three live tracking labels are looked up in the activity's view hierarchy rather than
     * the fragment's.
     */
    @Override
    public void updateCountdownLabel(String value) {
        ((TextView) getActivity().findViewById(R.id.obu__livetracking_countdown)).setText(value);
    }

    @Override
    public void setSpeedLabel(String speed) {
        ((TextView) getActivity().findViewById(R.id.obu__livetracking_status_speed)).setText(speed);
    }

    @Override
    public void setHeadingLabel(String heading) {
        ((TextView) getActivity().findViewById(R.id.obu__livetracking_status_heading)).setText(heading);
    }

    @Override
    public void activateSelectedMarker(String vehicleId) {
        // Finds the first marker whose overlay has the given vehicle id and handles it as if it
        // were tapped; with no match nothing happens.
        for (Marker m : vehicleMarkers.keySet()) {
            GoogleVehicleOverlay overlay = vehicleMarkers.get(m);
            if(overlay.getVehicleId().equals(vehicleId)) {
                onMarkerClick(m);
                break;
            }
        }
    }

    @Override
    public void startNavigateToVehicleActivity(LatLon vehicleLocation) {
        // Three outcomes: with a fix, opens directions from the user's position to the vehicle;
        // with location services off, a message asks to turn on GPS; otherwise a
        // location-unavailable message is shown.
        if (isMyLocationAvailable()) {

            Location location = getMyLocation();
            double startLatitude = location.getLatitude();
            double startLongitude = location.getLongitude();
            double endLatitude = vehicleLocation.latitude;
            double endLongitude = vehicleLocation.longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + startLatitude + "," + startLongitude + "&daddr=" + endLatitude + "," + endLongitude));
            // Targets the Google Maps app's activity directly rather than letting the system
            // choose a handler.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        } else if (!isLocationServiceEnabled) {
            showToast(R.string.obu__dialog_common_turnOnGPSMsg, Toast.LENGTH_LONG);
        } else {
            showToast(R.string.obu__dialog_location_unavailableTitle, Toast.LENGTH_LONG);
        }
    }

    /**
     * The cast requires the overlay to be a GoogleVehicleOverlay, as every overlay created by
     * createGoogleVehicleOverlay is.
     */
    public void removeHighlightedOverlay(VehicleOverlay highlightedVehicleOverlay) {
        ((GoogleVehicleOverlay)highlightedVehicleOverlay).remove();
    }

    public void changeHighlightingState(VehicleOverlay highlightedVehicleOverlay, VehicleOverlay.VehicleHighlightingState newState) {
        updateOverlayState((GoogleVehicleOverlay) highlightedVehicleOverlay, newState);
    }

    private void updateOverlayState(GoogleVehicleOverlay overlay, VehicleOverlay.VehicleHighlightingState highlightingState) {
        overlay.setVehicleHighlightingState(highlightingState, getActivity());
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

        if (isMapLibraryAvailable()) {

            // Bottom padding shrinks as slideOffset grows; a 400 px panel at offset 0.25 gives
            // round(400 × 0.75) = 300 px, and at offset 1 the padding is 0.
            int pixelsFromBottom = Math.round(panel.getHeight() * (1f - slideOffset));
            googleMap.setPadding(0, 0, 0, pixelsFromBottom);
        }

    }

    /**
     * Collapse, expand and anchor need no work of their own, since padding is set while sliding.
     */
    @Override
    public void onPanelCollapsed(View panel) {
    }

    @Override
    public void onPanelExpanded(View panel) {
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // The base class sees each result first, then the location and live tracking presenters;
        // the geofence presenter is not told.
        super.onRequestSuccessful(requestId, resultCode, payload);
        locationMarkerPresenter.onRequestSuccessful(requestId, resultCode, payload);
        liveTrackingPresenter.onRequestSuccessful(requestId, resultCode, payload);
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        super.onRequestFailed(requestId, resultCode, payload);
        locationMarkerPresenter.onRequestFailed(requestId, resultCode, payload);
        liveTrackingPresenter.onRequestFailed(requestId, resultCode, payload);
    }

    /**
     * Supplies an empty info window for vehicle markers and the default one for geofence markers.
     */
    protected GoogleMap.InfoWindowAdapter getInfoWindowAdapter(){
        // For vehicle markers the empty layout replaces the whole info window frame; for geofence
        // markers both methods return null, so the map falls back to its default window.
        return new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return (isGeofenceOverlay(marker) ? null : getLayoutInflater(null).inflate(R.layout.location_map_empty_info_window_hack, null));
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        };
    }
}
