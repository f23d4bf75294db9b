/*
 * Shows one trip on a Google map: start and end pins, a path through the breadcrumbs, and
 * breadcrumb markers that appear only above zoom level 12. Once the map is ready, a first loader
 * reads the trip's start and end rows; they give the camera bounds and the start and end times,
 * and those times drive a second loader for locally stored breadcrumbs. If none are stored, a
 * download is requested through the injected fetcher, and the progress spinner stays on until a
 * finished request matches breadcrumbsRequestId. The fields tripStart, tripEnd, tripStartEndTime
 * and breadcrumbMarkers carry state between these steps.
 */
package com.jalvono.delphi.obu.ui.status.map;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.AbstractSupportMapFragment;
import com.jalvono.delphi.obu.util.LatLonUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class TripDetailMapFragment extends AbstractSupportMapFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback {

    /**
     * Values of the locationType column, matched after the stored string is upper-cased.
     */
    public enum LocationType {
        START, END
    }

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private TripBreadcrumbFetcher tripBreadcrumbFetcher;

    /**
     * Id of the last breadcrumb download; it is saved with the instance state so onResume can
     * restore the spinner for a request still in progress.
     */
    private int breadcrumbsRequestId;

    private long userId;

    private long tripId;

    private int vehicleId;

    private static final int TRIP_DETAILS_LOADER_ID = 1;

    private static final int TRIP_BREADCRUMBS_LOADER_ID = 2;

    private static final String REQUEST_ID_BREADCRUMBS = "REQUEST_ID_BREADCRUMBS";

    /**
     * Breadcrumb markers on the map; they are added and their visibility is toggled only while
     * holding this list's lock.
     */
    private final List<Marker> breadcrumbMarkers = new ArrayList<>();

    private Marker tripStart;

    private Marker tripEnd;

    /**
     * Whether breadcrumbs are shown now, so camera-idle events touch the markers only when the
     * zoom crosses the threshold; new markers start with this value.
     */
    private boolean breadcrumbsVisible;

    /**
     * Filled from the START and END rows; the breadcrumbs loader URI and the download request both
     * need it.
     */
    private TripStartEndTime tripStartEndTime;

    public TripDetailMapFragment() {
        super();
    }

    /**
     * Creates the fragment with the given extras bundle as arguments
     */
    public static TripDetailMapFragment newInstance(Bundle args) {
        // A null argument becomes an empty bundle, which onCreate then rejects for lacking a
        // userId.
        if (args == null) {
            args = new Bundle();
        }
        // Supply map configuration options as a Bundle
        GoogleMapOptions options = new GoogleMapOptions();
        // Rotation, tilt and the compass are turned off, so the map stays north-up and flat.
        options.rotateGesturesEnabled(false);
        options.compassEnabled(false);
        options.tiltGesturesEnabled(false);
        bundleGoogleMapOptions(args, options);

        TripDetailMapFragment f = new TripDetailMapFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Arguments are checked here, so a bad trip fails at creation and not later, when the map
        // is ready.
        loadSavedInstanceState(savedInstanceState);
        loadBundleArguments();

        getMapAsync(this);
    }

    private void loadBundleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userIdStr = bundle.getString("userId");
            // Ids arrive as strings: a missing userId becomes 0 and is rejected, and a non-numeric
            // one throws NumberFormatException from parseLong.
            userId = userIdStr == null ? 0L : Long.parseLong(userIdStr);
            if (userId == 0) {
                throw new IllegalArgumentException("Invalid userId " + userId);
            }

            String vehicleIdStr = bundle.getString("vehicleId");
            // Same scheme as userId: a missing vehicleId becomes 0 and is rejected.
            vehicleId = vehicleIdStr == null ? 0 : Integer.parseInt(vehicleIdStr);
            if (vehicleId == 0) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }

            // tripId is a long argument, not a string; 0, the activity's default when the extra is
            // missing, and negative values both fail.
            tripId = getArguments().getLong("tripId");
            if (tripId <= 0) {
                throw new IllegalArgumentException("Please provide valid tripId: " + tripId);
            }
        }
    }

    private void loadSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key gives -1; without saved state the id keeps its default of 0.
            breadcrumbsRequestId = savedInstanceState.getInt(REQUEST_ID_BREADCRUMBS, -1);
        }
    }

    @Override
    public void onMapReady(GoogleMap newGoogleMap) {
        newGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        // The listener reads the googleMap field rather than the parameter; the field is assigned
        // a few lines below, in this same callback.
        newGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                refreshBreadcrumbVisibility(googleMap.getCameraPosition());
            }
        });

        googleMap = newGoogleMap;

        // restartLoader drops any earlier details loader, so the rows are read again for this map.
        getLoaderManager().restartLoader(TRIP_DETAILS_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for finished requests while visible, and shows the spinner if the download held
        // in breadcrumbsRequestId is still running.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(requestHelper.isRequestInProgress(breadcrumbsRequestId));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listening while paused; onResume registers again.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(REQUEST_ID_BREADCRUMBS, breadcrumbsRequestId);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        requestFinished(requestId);
    }

    private void requestFinished(int requestId) {
        // Only the breadcrumb download matters here; other request ids leave the spinner and the
        // listener alone. Success and failure are handled the same way.
        if (requestId == breadcrumbsRequestId) {
            ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        requestFinished(requestId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader;
        // With no attached activity there is no Context for a CursorLoader, so null is returned.
        if (getActivity() == null) {
            loader = null;
        } else {
            CursorLoader cursorLoader = new CursorLoader(getActivity());
            switch (id) {
                case TRIP_DETAILS_LOADER_ID:
                    cursorLoader
                            .setUri(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI);
                    cursorLoader
                            .setProjection(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_PROJECTION);
                    // Rows are matched on vehicleId and ignitionCycleId, with tripId used as the
                    // ignition cycle id.
                    cursorLoader
                            .setSelection("vehicleId = ? AND ignitionCycleId = ?");
                    cursorLoader.setSelectionArgs(new String[] {
                        String.valueOf(vehicleId), String.valueOf(tripId)
                    });
                    break;
                case TRIP_BREADCRUMBS_LOADER_ID:
                    // Reads tripStartEndTime, so this loader may start only after loadTripDetails
                    // has filled it, which is the only place it is started.
                    long tripVehicleId = vehicleId;
                    long tripStartTime = tripStartEndTime.startTime;
                    long tripEndTime = tripStartEndTime.endTime;
                    Uri contentUri = DelphiObuContent.TripBreadcrumbLocation
                            .buildStartEndTimeUri(tripVehicleId, tripStartTime, tripEndTime);
                    cursorLoader.setUri(contentUri);
                    cursorLoader.setProjection(DelphiObuContent.TripBreadcrumbLocation.PROJECTION);
                    // Ascending observation time keeps the breadcrumbs in driving order, which the
                    // path relies on.
                    cursorLoader.setSortOrder("date_observed ASC");
                    break;
                default:
                    break;
            }
            loader = cursorLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        switch (objectLoader.getId()) {
            case TRIP_DETAILS_LOADER_ID:
                loadTripDetails(cursor);
                // Destroyed after one delivery, because each call to loadTripDetails adds new pins
                // and would duplicate them on a reload.
                getLoaderManager().destroyLoader(TRIP_DETAILS_LOADER_ID); // Load only once
                break;
            case TRIP_BREADCRUMBS_LOADER_ID:
                // A null cursor, or no map library, drops the result and draws nothing.
                if (cursor != null && isMapLibraryAvailable()) {
                    // Rows found are drawn once and the loader is destroyed; an empty cursor
                    // starts a server download and leaves the loader running, so every empty
                    // delivery asks for another download.
                    if (cursor.moveToFirst()) {
                        addBreadcrumbsToMap(tripBreadcrumbFetcher.loadBreadcrumbLocations(cursor));
                        getLoaderManager().destroyLoader(TRIP_BREADCRUMBS_LOADER_ID); // Load only once
                    } else {
                        //if our initial loading found no breadcrumbs,
                        //go and download some from the server
                        downloadTripBreadcrumbs();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {
        // Only a reset of the details loader clears the map, which removes every marker and the
        // path.
        if (objectLoader.getId() == TRIP_DETAILS_LOADER_ID) {
            if (isMapLibraryAvailable()) {
                googleMap.clear();
            }
        }
    }

    private void refreshBreadcrumbVisibility(CameraPosition cameraPosition) {
        // Zoom 12 is the threshold: at 12 or below breadcrumbs hide, above it they show. For
        // example, zooming from 11 to 13 shows them once, and later moves between 13 and 15 change
        // nothing.
        if (breadcrumbsVisible && cameraPosition.zoom <= 12) {
            breadcrumbsVisible = false;
            setBreadcrumbsVisible(false);
        } else if (!breadcrumbsVisible && cameraPosition.zoom > 12) {
            breadcrumbsVisible = true;
            setBreadcrumbsVisible(true);
        }
    }

    private void setBreadcrumbsVisible(boolean visible) {
        Ln.d("set breadcrumbs visibility '%s'", visible);
        // Holds the same lock that addBreadcrumbsToMap holds while adding markers.
        synchronized (breadcrumbMarkers) {
            for (Marker breadcrumb : breadcrumbMarkers) {
                breadcrumb.setVisible(visible);
            }
        }
    }

    private void loadTripDetails(Cursor cursor) {
        // Needs at least one row and a map; otherwise no pins are drawn and the breadcrumbs loader
        // never starts.
        if (cursor != null && cursor.moveToFirst() && isMapLibraryAvailable()) {
            int markers = 0;
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            tripStartEndTime = new TripStartEndTime();
            tripStartEndTime.vehicleId = vehicleId;
            while (!cursor.isAfterLast()) {
                LocationType type = getLocationType(cursor);
                double latitude = getLatitude(cursor);
                double longitude = getLongitude(cursor);
                String address = getAddress(cursor);

                // Times are taken from every START and END row, even one whose coordinate is
                // invalid, so breadcrumbs can still load for a trip whose pins aren't drawn.
                switch (type) {
                    case START:
                        //Breadcrumb loading requires a start time
                        tripStartEndTime.startTime = getDateObserved(cursor);
                        break;
                    case END:
                        //Breadcrumb loading requires an end time
                        tripStartEndTime.endTime = getDateObserved(cursor);
                        break;
                    default:
                        break;
                }

                // Only valid coordinates get a pin and count toward the bounds; for example, a
                // valid START with an invalid END gives markers = 1 and bounds around the start
                // alone.
                if (LatLonUtil.isValidCoordinate(new LatLon(latitude, longitude))) {
                    // Add markers to indicate the start and end of the trip on the map
                    if (LocationType.START.equals(type)) {
                        tripStart = googleMap
                                .addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_tripmap_green))
                                        .title(getString(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapStartTrip))
                                        .snippet(address)
                                        .visible(true)
                                        .draggable(false));
                    } else if (LocationType.END.equals(type)) {
                        tripEnd = googleMap
                                .addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_tripmap_red))
                                        .title(getString(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapEndTrip))
                                        .snippet(address)
                                        .visible(true)
                                        .draggable(false));
                    }
                    boundsBuilder.include(new LatLng(latitude, longitude));
                    markers++;
                }
                cursor.moveToNext();
            }

            //only move and zoom the map if we actually added points to the map
            if (markers > 0) {
                try {
                    // newLatLngBounds with padding throws IllegalStateException if the map view
                    // has not been laid out yet; 150 is the padding in pixels.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));
                } catch (IllegalStateException e) {
                    //the camera is left where it is
                }
            }

            // Load the trip's breadcrumbs
            if (tripStartEndTime.isValid()) {
                // isValid decides whether the recorded times are enough to start the breadcrumbs
                // loader.
                getLoaderManager().restartLoader(TRIP_BREADCRUMBS_LOADER_ID, null, this);
            }
        }
    }

    private void addBreadcrumbsToMap(List<LatLon> breadcrumbLocations) {
        // These bounds cover only the breadcrumbs, not the start and end pins.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        BitmapDescriptor breadcrumbIconDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_breadcrumb);

        // Geodesic segments follow the earth's curvature, and zIndex 5 sets the path's drawing
        // order among the map's overlays.
        PolylineOptions path = new PolylineOptions();
        path.color(getResources().getColor(R.color.obu__breadcrumbs_path_color));
        path.visible(true);
        path.geodesic(true);
        path.zIndex(5);

        // The path runs start pin, then breadcrumbs, then end pin; a missing pin leaves that end
        // off the line.
        if (tripStart != null) {
            path.add(tripStart.getPosition());
        }

        synchronized (breadcrumbMarkers) {
            // A breadcrumb within one metre of the breadcrumb before it is left off the path but
            // still gets a marker; (0,0) is the comparison point for the first breadcrumb.
            LatLon previousLocation = new LatLon(0d, 0d);
            for (LatLon location : breadcrumbLocations) {
                final LatLng locationLatLng = new LatLng(location.latitude, location.longitude);
                builder.include(locationLatLng);

                if (LatLonUtil.isMoreThanOneMetreApart(location, previousLocation)) {
                    path.add(locationLatLng);
                }
                MarkerOptions breadcrumb = new MarkerOptions();
                breadcrumb.position(locationLatLng);
                // New markers follow the current zoom-based visibility rather than always showing.
                breadcrumb.visible(breadcrumbsVisible);
                breadcrumb.draggable(false);
                breadcrumb.icon(breadcrumbIconDescriptor);
                breadcrumb.anchor(0.5f, 0.5f);

                breadcrumbMarkers.add(googleMap.addMarker(breadcrumb));
                previousLocation = location;
            }
        }

        if (tripEnd != null) {
            path.add(tripEnd.getPosition());
        }

        googleMap.addPolyline(path);

        // This animated move replaces the framing on the start and end pins with bounds around the
        // breadcrumbs, padded by a dimension resource.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                (int) getResources().getDimension(R.dimen.obu__map_bounds_padding)));
    }

    private void downloadTripBreadcrumbs() {
        // The id is stored before anything else, so requestFinished can match it; then the
        // listener is registered, the spinner turned on and a short toast shown.
        breadcrumbsRequestId = tripBreadcrumbFetcher.downloadTripBreadcrumbs(userId, tripStartEndTime);
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        showToast(R.string.obu__page_tripdetail_downloadBreadcrumbs, Toast.LENGTH_SHORT);
    }

    private String getAddress(Cursor cursor) {

        // Joins street and city/state with ", " and skips empty parts; for example, "1 Main St"
        // and "Springfield, IL" give "1 Main St, Springfield, IL", city alone gives "Springfield,
        // IL", and neither gives "".
        String addressCityState = cursor.getString(cursor.getColumnIndex("addressCityState"));
        String addressNumberStreet = cursor.getString(cursor.getColumnIndex("addressNumberStreet"));

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(addressNumberStreet)) {
            sb.append(addressNumberStreet);
        }
        if (!TextUtils.isEmpty(addressCityState)) {
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(addressCityState);
        }

        return sb.toString();
    }

    private long getDateObserved(Cursor cursor) {
        int columnIdx = cursor.getColumnIndex("dateObserved");
        return cursor.getLong(columnIdx);
    }

    private double getLongitude(Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex("longitude"));
    }

    private double getLatitude(Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex("latitude"));
    }

    private LocationType getLocationType(Cursor cursor) {
        // The value is upper-cased before valueOf, so "start" maps to START; an empty value throws
        // here, and any other text that isn't START or END throws IllegalArgumentException from
        // valueOf.
        String s = cursor.getString(cursor.getColumnIndex("locationType"));
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException("Invalid LocationType string loaded from cursor " + s);
        }
        return LocationType.valueOf(s.toUpperCase());
    }

}
