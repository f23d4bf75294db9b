/*
 * Reads a user's vehicles through a ContentResolver, marks the selected vehicle as current, and
 * persists visibility flags through VehicleVisibilityDBWriter. Each public method returns a cold
 * Observable built with Observable.create, so no query or write happens until someone subscribes,
 * and the work runs on the subscribing thread. Loading a list takes three lookups: the vehicle
 * rows, a per-row visibility read from the writer, and a second query for the selected vehicle id.
 * The maximum visible count comes from UserConfigurationManager.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.VehicleVisibilityDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.VehicleVisibility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class HideShowVehicleGatewayImpl implements HideShowVehicleGateway {

    private final ContentResolver resolver;
    private final VehicleVisibilityDBWriter dbWriter;
    private final UserConfigurationManager configManager;

    @Inject
    HideShowVehicleGatewayImpl(ContentResolver resolver, VehicleVisibilityDBWriter dbWriter,
            UserConfigurationManager configManager) {
        this.resolver = resolver;
        this.dbWriter = dbWriter;
        this.configManager = configManager;
    }

    @Override
    public Observable<List<Vehicle>> getVehiclesForUserId(final String userId) {
        return Observable.create(new Observable.OnSubscribe<List<Vehicle>>() {

            @Override
            public void call(Subscriber<? super List<Vehicle>> subscriber) {
                // Checked before the query so no database work is done for a subscriber that
                // already left, and checked again after because the query can take long enough for
                // the subscriber to unsubscribe.
                if (subscriber.isUnsubscribed() == false) {
                    List<Vehicle> vehicles = queryAndCreateVehicles(userId);
                    if (subscriber.isUnsubscribed() == false) {
                        subscriber.onNext(vehicles);
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }

    /**
     * The cursor is closed in finally, so it is released even when building a vehicle or looking
     * up the current vehicle throws.
     */
    private List<Vehicle> queryAndCreateVehicles(String userId) {
        List<Vehicle> vehicles;
        Cursor cursor = queryVehicles(userId);
        try {
            vehicles = createVehiclesFromCursor(cursor);
            setCurrentVehicle(vehicles, userId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vehicles;
    }

    private Cursor queryVehicles(String userId) {
        // The placeholder in the selection keeps userId a bound argument; a null sort order leaves
        // row order to the provider, which is why the presenter sorts afterwards.
        Uri uri = DelphiObuContent.VehicleContent.CONTENT_URI;
        String[] projection = DelphiObuContent.VehicleContent.CONTENT_PROJECTION;
        String selection = "userId=?";
        String[] selectionArgs = new String[]{userId};
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    private List<Vehicle> createVehiclesFromCursor(Cursor cursor) {
        List<Vehicle> items = new ArrayList<Vehicle>();
        // A null cursor or an empty result both yield an empty, non-null list.
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                Vehicle v = createVehicleFromCursor(cursor);
                items.add(v);
                cursor.moveToNext();
            }
        }
        return items;
    }

    /**
     * Only the first vehicle whose id matches the selected id is marked, and it is forced visible
     * regardless of its stored flag; when no selected id is found, nothing is marked.
     */
    private void setCurrentVehicle(List<Vehicle> items, String userId) {
        String id = getSelectedVehicleIdForUserId(userId);
        for (Vehicle v : items) {
            if (v.vehicleId.equals(id)) {
                v.isCurrentVehicle = true;
                v.isVisible = true;
                break;
            }
        }
    }

    /**
     * This will return the vehicleId for the selected vehicle.
     * 
     * @param userId
     * @return vehicleId
     */
    private String getSelectedVehicleIdForUserId(String userId) {
        Cursor cursor = queryForSelectedVehicleId(userId);
        String vehicleId;
        try {
            vehicleId = extractSelectedVehicleIdFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vehicleId;
    }

    /**
     * Only the first matching row is read; a null cursor or an empty result gives null.
     */
    private String extractSelectedVehicleIdFromCursor(Cursor cursor) {
        return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor
                .getColumnIndex("vehicleId")) : null;
    }

    private Cursor queryForSelectedVehicleId(String userId) {
        Uri uri = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
        String[] projection = DelphiObuContent.VehicleReferenceContent.CONTENT_PROJECTION;
        // Restricts the lookup to rows of this user that have the selected flag set to 1.
        String selection = "userId=? AND selected=1";
        String[] selectionArgs = new String[]{userId};
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    /**
     * Builds one Vehicle from the cursor's current row without moving the cursor;
     * createVehiclesFromCursor advances it.
     */
    private Vehicle createVehicleFromCursor(Cursor cursor) {
        String year = cursor.getString(cursor.getColumnIndex("year"));
        String model = cursor.getString(cursor.getColumnIndex("model"));
        String vin = cursor.getString(cursor.getColumnIndex("vin"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String friendlyName = cursor.getString(cursor.getColumnIndex("friendlyName"));
        String connectedObuId = cursor.getString(cursor
                .getColumnIndex("configuredObuId"));
        // A vehicle counts as connected exactly when its configuredObuId column is not SQL NULL,
        // so an empty string would still count as connected.
        boolean isConnected = !cursor.isNull(cursor.getColumnIndex("configuredObuId"));
        String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
        // One visibility lookup per row, so loading N vehicles makes N extra calls to the writer.
        boolean isVisible = dbWriter.getVehicleVisibility(vehicleId);
        // The constant false is passed for every row; setCurrentVehicle sets isCurrentVehicle
        // afterwards.
        return new Vehicle(model, year, vin, nickname, description, friendlyName, vehicleId,
                connectedObuId, isConnected, false, isVisible);
    }

    @Override
    public Observable<Void> saveVehiclesVisibility(final List<Vehicle> vehicles) {
        return Observable.create(new Observable.OnSubscribe<Void>() {

            @Override
            public void call(Subscriber<? super Void> subscriber) {
                List<VehicleVisibility> list = convertVehicleListToVehicleVisibilityList(vehicles);
                dbWriter.save(list);
                if (subscriber.isUnsubscribed() == false) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Keeps only each vehicle's id and isVisible flag, in list order.
     */
    private List<VehicleVisibility> convertVehicleListToVehicleVisibilityList(List<Vehicle> vehicles) {
        List<VehicleVisibility> list = new ArrayList<VehicleVisibility>();
        for (Vehicle v : vehicles) {
            list.add(new VehicleVisibility(v.vehicleId, v.isVisible));
        }
        return list;
    }

    @Override
    public Observable<Void> saveVehicleVisibility(final VehicleVisibility v) {
        return Observable.create(new Observable.OnSubscribe<Void>() {

            @Override
            public void call(Subscriber<? super Void> subscriber) {
                dbWriter.save(v);
                if (subscriber.isUnsubscribed() == false) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<Integer> getVehicleVisibleMaximum() {
        return Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int maxVehicles = configManager.getMaxVehiclesToShowOnMap();
                if (subscriber.isUnsubscribed() == false) {
                    subscriber.onNext(maxVehicles);
                    subscriber.onCompleted();
                }
            }
        });
    }

}
