/*
 * Loads a user's vehicles from the vehicle-location content provider and turns them into three
 * lists: map overlays, vehicles with no usable position, and every vehicle. A ContentObserver on
 * the location URI reruns the query on each change, and monitor(userId) sets the user and forces a
 * first run. Each run clears and refills the three shared lists from one cursor. It then pushes
 * the overlay and unknown-location lists into two BehaviorSubjects, which callers read through
 * getVehicleOverlayUpdates and getUnknownLocationUpdates. Nothing is queried until monitor has
 * been called with a non-empty id.
 */
package com.jalvono.delphi.obu.ui.map.location.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class VehicleOverlayProviderImpl implements VehicleOverlayProvider {

    /**
     * Holds overlays for rows with a nonzero position that pass the selected/visible filter. This
     * same list object is what the overlay subject emits, so each later run changes what earlier
     * receivers hold.
     */
    private final List<VehicleOverlay> vehicleOverlays = new ArrayList<VehicleOverlay>();

    private final Context context;
    private final ContentResolver resolver;
    private final ContentObserver observer;
    private final DelphiConfigurationManager configurationManager;

    /**
     * Seeded with the still-empty overlay list, so a subscriber that arrives before the first
     * query gets an empty list at once instead of waiting.
     */
    private BehaviorSubject<List<VehicleOverlay>> overlaySubject;
    /**
     * Stays null until monitor is called, and updateAndNotify does nothing while it is null, so
     * observer callbacks before then are ignored.
     */
    private String userId;    
    private boolean observersRegistered;

    /**
     * Vehicles that are visible or selected but whose latitude or longitude is exactly 0.
     */
    private final List<Vehicle> unknownVehicleLocations = new ArrayList<Vehicle>();
    /**
     * Every row for the user, with no location or visibility filtering.
     */
    private final List<Vehicle> vehicles = new ArrayList<Vehicle>();

    private BehaviorSubject<List<Vehicle>> unknownLocationSubject;

    @Inject
    public VehicleOverlayProviderImpl(Context context, ContentResolver resolver, DelphiConfigurationManager configurationManager, @MainHandler Handler handler) {
        this.context = context;
        this.resolver = resolver;
        this.configurationManager = configurationManager;
        this.overlaySubject = BehaviorSubject.create(vehicleOverlays);
        this.unknownLocationSubject = BehaviorSubject.create(unknownVehicleLocations);
        // The observer is bound to the injected main handler, so onChange, and with it the query
        // and the emissions, runs on that handler's thread.
        this.observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateAndNotify();
            }
        };
        // Registered in the constructor so changes are caught from the start. The guard flag keeps
        // a repeated call from adding the observer twice.
        registerContentOberservers();
    }
    
    private void registerContentOberservers() {
        if (!observersRegistered) {
            // Passing true also reports changes on URIs below the location content URI.
            resolver.registerContentObserver(DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI, true, observer);
            observersRegistered = true;
        }
    }

    /**
     * The lists must be refilled before emitting, because both observables below hand out the
     * shared lists as they stand at subscription time.
     */
    private void updateAndNotify() {
        if (userId != null) {
            queryAndCreateProviderObjects(userId);
            // The observable emits synchronously and completes, so this subscription forwards the
            // freshly built list into the long-lived subject right away.
            getVehicleOverlayForUserId().subscribe(new Action1<List<VehicleOverlay>>() {
                @Override
                public void call(List<VehicleOverlay> overlays) {
                    overlaySubject.onNext(overlays);
                }
            });
            getUnknownVehicleLocationsForUserId().subscribe(new Action1<List<Vehicle>>() {
                @Override
                public void call(List<Vehicle> vehicles) {
                    unknownLocationSubject.onNext(vehicles);
                }
            });
        }        
    }
    
    @Override
    public Observable<List<VehicleOverlay>> getVehicleOverlayUpdates() {
        return overlaySubject.asObservable();
    }
    
    @Override
    public Observable<List<Vehicle>> getUnknownLocationUpdates() {
        return unknownLocationSubject.asObservable();
    }
    
    @Override
    public List<Vehicle> getVehicles() {
        // Returns the internal list itself, which reflects the last completed run and is empty
        // before the first one.
        return vehicles;
    }

    @Override
    public void monitor(String userId) {
        // Calling again with the same id does nothing, and a null or empty id throws. Example:
        // monitor("a") queries, a second monitor("a") is a no-op, and monitor("b") queries again.
        if (isNewUserId(userId)) {
            this.userId = userId;
            // dispatchChange goes through the observer's handler, so the refresh is posted and
            // runs after monitor returns, not inside it.
            observer.dispatchChange(true);
        }
    }
    
    private boolean isNewUserId(String userId) {
        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("invalid userId: " + userId);
        } else {
            return !userId.equals(this.userId);
        }
    }   

    private Observable<List<VehicleOverlay>> getVehicleOverlayForUserId() {
        return Observable.create(new Observable.OnSubscribe<List<VehicleOverlay>>() {

            @Override
            public void call(Subscriber<? super List<VehicleOverlay>> subscriber) {
                // Skips emitting to a subscriber that has already unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(vehicleOverlays);
                    subscriber.onCompleted();
                }
            }
        });
    }
    
    private void queryAndCreateProviderObjects(String userId) {
        // The query runs before the lists are cleared, so if it throws, the previous contents are
        // left untouched.
        Cursor cursor = queryVehicles(userId);
        vehicleOverlays.clear();
        unknownVehicleLocations.clear();
        vehicles.clear();
        // Each helper starts with moveToFirst, so all three can walk the same cursor in turn
        // regardless of where the previous one left it.
        try {
            vehicleOverlays.addAll(vehicleOverlaysFromCursor(cursor));
            unknownVehicleLocations.addAll(retrieveUnknownVehiclesFromCursor(cursor));
            vehicles.addAll(retrieveVehiclesFromCursor(cursor));
        } finally {
            // resolver.query may return null. Every helper treats null as no rows, which leaves
            // all three lists empty.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    private Cursor queryVehicles(String userId) {
        Uri uri = DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI;
        String[] projection = DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_PROJECTION;
        // The user id is bound as a selection argument rather than concatenated into the SQL.
        String selection = "user.userId = ?";
        String[] selectionArgs = new String[]{userId};
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    private List<VehicleOverlay> vehicleOverlaysFromCursor(Cursor cursor) {        
        List<VehicleOverlay> items = new ArrayList<VehicleOverlay>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
                boolean isSelectedVehicle;
                if ((cursor.getInt(cursor.getColumnIndex("selected")) > 0)) {
                    isSelectedVehicle = true;
                } else {
                    isSelectedVehicle = false;
                }
                boolean isVisibleVehicle = (cursor.getInt(cursor.getColumnIndex("visibility")) > 0);
                double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                // Selected vehicles always qualify. Others qualify only when the configuration
                // supports multiple vehicles and their visibility flag is set. Example: with
                // multi-vehicle off, a visible but unselected vehicle gets no overlay.
                if (isSelectedVehicle || (isMultiVehicleEnabled() && isVisibleVehicle)) {
                    Address address = DelphiObuContent.UserVehicleInfoLocationContent.getVehicleAddress(cursor);
                    // An empty Address stands in for a missing one so that generateVehicleOverlay
                    // can read its fields without a null check.
                    if (address == null) {
                        address = new Address();
                    }
                    // Rows with a zero coordinate get no overlay. They appear in the
                    // unknown-location list instead, provided they are visible or selected.
                    if (isValidLocation(latitude, longitude)) {
                        items.add(generateVehicleOverlay(vehicleId, cursor, address, isSelectedVehicle));
                    }
                }
                cursor.moveToNext();
            }
        }
        return items;
    }
    
    private VehicleOverlay generateVehicleOverlay(String vehicleId, Cursor cursor, Address address, boolean isSelectedVehicle) {
        boolean liveTrackingEnabled = false;
        if (isSelectedVehicle) {
            //only care about live tracking for selected vehicle
            liveTrackingEnabled = isLiveTrackingEnabled(vehicleId);
        }
        VehicleOverlay.VehicleSelectionState selectionState = isSelectedVehicle ? VehicleOverlay.VehicleSelectionState.SELECTED : VehicleOverlay.VehicleSelectionState.NON_SELECTED;
        // A vehicle is highlighted as LIVETRACKING only if it is selected and its live-tracking
        // alert is enabled. Every other vehicle is NON_HIGHLIGHTED.
        VehicleOverlay.VehicleHighlightingState state = (isSelectedVehicle && liveTrackingEnabled ? VehicleOverlay.VehicleHighlightingState.LIVETRACKING : VehicleOverlay.VehicleHighlightingState.NON_HIGHLIGHTED);
        String name = DelphiObuContent.UserVehicleInfoLocationContent.getVehicleName(cursor);
        String description = DelphiObuContent.UserVehicleInfoLocationContent.getVehicleDescription(cursor);
        float heading = cursor.getFloat(cursor.getColumnIndex("heading"));
        int speed = cursor.getInt(cursor.getColumnIndex("speed"));
        // The precision radius is taken only from the yUncertainty column.
        int precisionRadius = cursor.getInt(cursor.getColumnIndex("yUncertainty"));
        String addressString = formatAddress(address.addressNumberStreet, address.addressCityState);
        // The cursor has not moved since the caller read these columns, so this re-read returns
        // the same row's coordinates.
        double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        
        return new VehicleOverlay(vehicleId, selectionState, state, name, description, latitude, longitude, addressString, speed, heading, precisionRadius, liveTrackingEnabled);
    }

    /**
     * Joins the two parts with a comma when both are non-empty. Example: ("street", "city") gives
     * "street, city", (null, "city") gives "city", and two empty parts give the localized
     * unknown-address string.
     */
    private String formatAddress(String addressNumberStreet, String addressCityState) {
        StringBuilder addressBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(addressNumberStreet)) {
            addressBuilder.append(addressNumberStreet);
        }
        if(!TextUtils.isEmpty(addressCityState)) {
            if(addressBuilder.length() > 0) {
                addressBuilder.append(", ");
            }
            addressBuilder.append(addressCityState);
        }
        if(addressBuilder.length() == 0) {
            addressBuilder.append(context.getString(R.string.obu__dialog_common_vehicleUnknownAddress));
        }
        return addressBuilder.toString();
    }
    
    private boolean isLiveTrackingEnabled(String vehicleId) {
        return queryLiveTrackingEnabled(vehicleId);
    }

    /**
     * Runs a separate alert-configuration query and closes its cursor even if reading it throws.
     */
    private boolean queryLiveTrackingEnabled(String vehicleId) {
        Cursor cursor = getLiveTrackingAlertConfigurationCursor(vehicleId);
        try {
            return getLiveTrackingStatusFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor getLiveTrackingAlertConfigurationCursor(String vehicleId) {
        Uri uri = DelphiObuContent.AlertConfigurationContent.CONTENT_URI;
        String[] projection = DelphiObuContent.AlertConfigurationContent.CONTENT_PROJECTION;
        // The alert type is a literal in the selection, and only the vehicle id is bound.
        String selection = "vehicleId = ? AND alertType = 'LIVETRACKING'";
        String[] selectionArgs = new String[]{vehicleId};
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    private boolean getLiveTrackingStatusFromCursor(Cursor cursor) {
        boolean enabled = false;
        // Only the first matching row is read. A null cursor or no rows means false, and any
        // nonzero enabled value means true.
        if (cursor != null && cursor.moveToFirst()) {
            int enabledColIdx = cursor.getColumnIndex("enabled");
            if (cursor.getInt(enabledColIdx) != 0) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        return enabled;
    }
    
    private boolean isValidLocation(double latitude, double longitude) {
        // A position with either coordinate exactly 0 counts as unknown. Example: (0.0, 45.2) is
        // rejected, and (12.5, 45.2) is accepted.
        return (latitude != 0 && longitude != 0);
    }
    
    /**
     * Overload used by the unknown-location path, which reads coordinates into a LatLon first.
     */
    private boolean isValidLocation(LatLon location) {
        return isValidLocation(location.latitude, location.longitude);
    }

    private boolean isMultiVehicleEnabled() {
        return this.configurationManager.isMultiVehicleSupported();
    }
    
    /*
     * Unknown locations
     */

    private Observable<List<Vehicle>> getUnknownVehicleLocationsForUserId() {
        return Observable.create(new Observable.OnSubscribe<List<Vehicle>>() {

            @Override
            public void call(Subscriber<? super List<Vehicle>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(unknownVehicleLocations);
                    subscriber.onCompleted();
                }
            }
        });
    }
    
    /**
     * Applies the opposite location test from vehicleOverlaysFromCursor, keeping only visible or
     * current vehicles. Unlike the overlay filter, it does not check the multi-vehicle setting.
     */
    private List<Vehicle> retrieveUnknownVehiclesFromCursor(Cursor cursor) {
        List<Vehicle> vehicles = new ArrayList<Vehicle>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (!isValidLocation(
                    getVehicleLocationFromCursor(cursor))) {
                    Vehicle vehicle = createVehicleFromCursor(cursor);
                    // The vehicle is non-null here, because createVehicleFromCursor returns null
                    // only for a null cursor, which the loop condition already excludes.
                    if (vehicle.isVisible || vehicle.isCurrentVehicle) {
                        vehicles.add(vehicle);
                    }
                }
                cursor.moveToNext();
            }
        }
        return vehicles;
    }

    /**
     * Builds one Vehicle per row in cursor order, with no filtering.
     */
    private List<Vehicle> retrieveVehiclesFromCursor(Cursor cursor) {
        List<Vehicle> vehicles = new ArrayList<Vehicle>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Vehicle vehicle = createVehicleFromCursor(cursor);
                vehicles.add(vehicle);
                cursor.moveToNext();
            }
        }
        return vehicles;
    }
    
    private LatLon getVehicleLocationFromCursor(Cursor cursor) {
        int latitudeIdx = cursor.getColumnIndex("latitude");
        int longitudeIdx = cursor.getColumnIndex("longitude");
        double latitude = cursor.getDouble(latitudeIdx);
        double longitude = cursor.getDouble(longitudeIdx);
        return new LatLon(latitude, longitude);
    }
    
    /**
     * Returns null only when the cursor is null. Otherwise it reads the current row without moving
     * the cursor.
     */
    private Vehicle createVehicleFromCursor(Cursor cursor) {
        Vehicle vehicle = null;
        if (cursor != null) {
            String year = cursor.getString(cursor.getColumnIndex("year"));
            String model = cursor.getString(cursor.getColumnIndex("model"));
            String vin = cursor.getString(cursor.getColumnIndex("vin"));
            // The placeholder VIN value is replaced with localized display text. Any other value,
            // including null, is kept as read.
            if ("UNKNOWN_VIN".equals(vin)) {
                vin = context.getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
            }
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String friendlyName = cursor.getString(cursor.getColumnIndex("friendlyName"));
            String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
            // Any nonzero value in the selected or visibility column counts as true.
            boolean isCurrentVehicle = cursor.getInt(cursor.getColumnIndex("selected")) != 0;
            boolean isVisible = cursor.getInt(cursor.getColumnIndex("visibility")) != 0;

            vehicle = new Vehicle(model, year, vin, nickname, description, friendlyName, vehicleId, 
                null, false, isCurrentVehicle, isVisible);
        }
        return vehicle;
    }
}
