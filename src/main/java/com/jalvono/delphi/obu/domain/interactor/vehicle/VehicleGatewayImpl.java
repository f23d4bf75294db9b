/*
 * Implements the gateway over the user-obu-vehicle content URI. That URI is queried with a
 * "user.userId" or a "vehicle.vehicleId" selection, and each row is turned into a `Vehicle`. The
 * observable methods wrap synchronous queries in `Observable.create`, so a query runs on the
 * subscribing thread, once per subscription. Every cursor opened here is closed in a finally
 * block. A stored VIN of "UNKNOWN_VIN" is swapped for a localized resource string.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class VehicleGatewayImpl implements VehicleGateway {

    private final ContentResolver resolver;
    private final Resources resources;


    @Inject
    VehicleGatewayImpl(ContentResolver resolver, Resources resources) {
        this.resolver = resolver;
        this.resources = resources;
    }


    /*
     * Public APIs
     */

    public Observable<List<Vehicle>> loadVehiclesForUserId(final String userId) {
        return Observable.create(new Observable.OnSubscribe<List<Vehicle>>() {
            @Override
            public void call(Subscriber<? super List<Vehicle>> subscriber) {
                // The query happens at subscribe time, not when `loadVehiclesForUserId` is called.
                List<Vehicle> items = queryAndCreateVehicles(userId);
                if (!subscriber.isUnsubscribed()) {
                    // An empty list is still emitted when the user has no vehicles, followed by
                    // completion.
                    subscriber.onNext(items);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Synchronous form: it returns an empty list when the query yields a null cursor or no rows,
     * never null.
     */
    public List<Vehicle> queryAndCreateVehicles(final String userId) {
        final Cursor cursor = queryVehicles(userId);
        try {
            return createVehiclesFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor queryVehicles(String userId) {
        final Uri URI = DelphiObuContent.UserObuVehicleContent.CONTENT_URI;
        final String[] projection = DelphiObuContent.UserObuVehicleContent.CONTENT_PROJECTION;
        final String selection = "user.userId = ?";
        final String[] selectionArgs = {userId};
        return resolver.query(URI, projection, selection, selectionArgs, null);
    }

    private List<Vehicle> createVehiclesFromCursor(Cursor cursor) {
        final List<Vehicle> items = new ArrayList<>();
        // `moveToFirst` returns false on an empty cursor, which leaves the list empty.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Vehicle v = createVehicleFromCursor(cursor);
                if (v != null) {
                    items.add(v);
                }
                // Rows that produce no vehicle are skipped rather than ending the loop, and every
                // row advances.
                cursor.moveToNext();
            }
        }
        return items;
    }

    public Observable<Vehicle> loadVehicleWithVehicleId(final String vehicleId) {
        return Observable.create(new Observable.OnSubscribe<Vehicle>() {
            @Override
            public void call(Subscriber<? super Vehicle> subscriber) {
                Vehicle v = queryAndCreateVehicle(vehicleId);
                if (!subscriber.isUnsubscribed()) {
                    // A missing vehicle produces completion without `onNext`, so subscribers must
                    // tolerate an empty stream.
                    if (v != null) {
                        subscriber.onNext(v);
                    }
                    subscriber.onCompleted();
                }
            }
        });
    }

    private Vehicle queryAndCreateVehicle(String vehicleId) {
        Vehicle vehicle = null;
        final Cursor cursor = queryVehicle(vehicleId);
        try {
            // Only the first matching row is turned into a vehicle; further rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                vehicle = createVehicleFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vehicle;
    }

    private Cursor queryVehicle(String vehicleId) {
        final Uri URI = DelphiObuContent.UserObuVehicleContent.CONTENT_URI;
        final String[] projection = DelphiObuContent.UserObuVehicleContent.CONTENT_PROJECTION;
        final String selection = "vehicle.vehicleId = ?";
        final String[] selectionArgs = {vehicleId};
        return resolver.query(URI, projection, selection, selectionArgs, null);
    }

    private Vehicle createVehicleFromCursor(Cursor cursor) {
        Vehicle vehicle;
        if (cursor == null) {
            vehicle = null;
        } else {
            String year = cursor.getString(cursor.getColumnIndex("year"));
            String model = cursor.getString(cursor.getColumnIndex("model"));
            String vin = cursor.getString(cursor.getColumnIndex("vin"));
            if("UNKNOWN_VIN".equals(vin))
            {
                // The sentinel VIN is replaced by the localized unknown-VIN text, so callers never
                // see the raw marker.
                vin = resources.getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
            }
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String friendlyName = cursor.getString(cursor.getColumnIndex("friendlyName"));
            String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
            String connectedObuId = cursor.getString(cursor.getColumnIndex("configuredObuId"));
            // The vehicle counts as connected when `configuredObuId` is non-empty: null or ""
            // gives false, and any other value gives true.
            boolean isConnected = (connectedObuId != null && connectedObuId.length() > 0);
            // The integer flags map to booleans as 0 giving false and any other value giving true.
            boolean isCurrentVehicle = cursor.getInt(cursor.getColumnIndex("selected")) != 0;
            boolean isVisible = cursor.getInt(cursor.getColumnIndex("visibility")) != 0;
            vehicle = new Vehicle(model, year, vin, nickname, description, friendlyName, vehicleId,
                    connectedObuId, isConnected, isCurrentVehicle, isVisible);
        }
        return vehicle;
    }

    public VehicleDescription getVehicleDescriptionFromVehicleId(String vehicleId) {
        Vehicle vehicle = queryAndCreateVehicle(vehicleId);
        // With no stored vehicle, the builder's defaults are used, so callers still get a
        // description object rather than null.
        if (vehicle == null) {
            return new VehicleDescription.Builder(resources).build();
        }
        return new VehicleDescription.Builder(resources)
                .setNickname(vehicle.nickname)
                .setYear(vehicle.year)
                .setModel(vehicle.model)
                .setFriendlyName(vehicle.friendlyName)
                .setDescription(vehicle.description)
                .setVin(vehicle.vin)
                .build();
    }
}
