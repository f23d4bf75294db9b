/*
 * Tracks the selected vehicle for one monitored user and publishes it through a `BehaviorSubject`
 * that starts with `INVALID_VEHICLE`. A single `ContentObserver` on the vehicle-reference and
 * vehicle URIs reacts to any change. It finds the user's reference row with selected=1, loads that
 * vehicle through the gateway, and emits it only if it differs from the last one. Nothing is
 * emitted until `monitor` supplies a user id. `setCurrentVehicle` only rewrites the selected flags
 * in one batch. Any resulting emission comes from the observer path, not from that call, and
 * `lastCurrentVehicle` changes only when an emission happens.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

@Singleton
public class CurrentVehicleProvider {

    /**
     * Sentinel with vehicleId "-1": it is the initial subject value, and while it is still the
     * last vehicle no "deselect old" operation is added.
     */
    public static final Vehicle INVALID_VEHICLE =
            new Vehicle("", "", "", "", "", "", "-1", "", false, false, false);

    private final ContentResolver resolver;
    private final VehicleGateway vehicleGateway;
    /**
     * Stays null until `monitor` is called; while null, `updateAndNotify` does nothing.
     */
    private String userId;
    private ContentObserver observer;
    private Vehicle lastCurrentVehicle;
    private BehaviorSubject<Vehicle> subject;


    @Inject
    CurrentVehicleProvider(ContentResolver resolver,
                           @MainHandler Handler handler,
                           VehicleGateway vehicleGateway) {
        this.resolver = resolver;
        this.vehicleGateway = vehicleGateway;
        lastCurrentVehicle = INVALID_VEHICLE;
        // A `BehaviorSubject` replays its latest value, so a subscriber that arrives before any
        // real vehicle is found receives `INVALID_VEHICLE` first.
        subject = BehaviorSubject.create(lastCurrentVehicle);
        observer = new ContentObserver(handler) {
            @Override public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateAndNotify();
            }
        };
        // Registered with notifyForDescendants true, so changes to child URIs under either content
        // URI also trigger a lookup.
        resolver.registerContentObserver(DelphiObuContent.VehicleReferenceContent.CONTENT_URI, true, observer);
        resolver.registerContentObserver(DelphiObuContent.VehicleContent.CONTENT_URI, true, observer);
    }

    /*
     * Update Loop Implementation
     */

    private void updateAndNotify() {
        if (userId != null) {
            String vehicleId = getCurrentVehicleIdForUserId(userId);
            if (vehicleId != null) {
                // With `VehicleGatewayImpl`, the load runs synchronously on the handler's thread
                // when subscribed, and it completes without a value when the vehicle row is
                // missing, so no emission happens then.
                vehicleGateway.loadVehicleWithVehicleId(vehicleId).subscribe(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        notifyIfNewVehicle(vehicle);
                    }
                });
            }
        }
    }

    private String getCurrentVehicleIdForUserId(String userId) {
        final Cursor cursor = queryForSelectedVehicleId(userId);
        try {
            return extractSelectedVehicleIdFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor queryForSelectedVehicleId(String userId) {
        final Uri URI = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
        final String[] projection = DelphiObuContent.VehicleReferenceContent.CONTENT_PROJECTION;
        // Only the first matching row is read, so if several rows for the user were flagged, the
        // cursor's first one wins.
        final String selection = "userId=? AND selected=1";
        final String[] selectionArgs = {userId};
        return resolver.query(URI, projection, selection, selectionArgs, null);
    }

    private String extractSelectedVehicleIdFromCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex("vehicleId"));
        }
        return null;
    }

    /**
     * This method shares the instance lock with `updateOnlyIfNewVehicle`, so reading and replacing
     * `lastCurrentVehicle` cannot interleave with a selection write.
     */
    private synchronized void notifyIfNewVehicle(Vehicle vehicle) {
        if (!lastCurrentVehicle.equals(vehicle)) {
            lastCurrentVehicle = vehicle;
            subject.onNext(vehicle);
        }
    }


    /*
     * Public APIs
     */

    public void monitor(String userId) {
        if (isNewUserId(userId)) {
            this.userId = userId;
            // `dispatchChange` posts `onChange` to the observer's main handler, so the first
            // lookup for the new user runs there later rather than inside this call.
            observer.dispatchChange(true);
        }
    }

    private boolean isNewUserId(String userId) {
        // Null or empty ids throw, while passing the id already being monitored is a no-op with no
        // new lookup.
        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("invalid userId: " + userId);
        }
        return !userId.equals(this.userId);
    }

    public Observable<Vehicle> getCurrentVehicleUpdates() {
        return subject.asObservable();
    }

    public Observable<Void> setCurrentVehicle(String vehicleId) {
        if (vehicleId == null || vehicleId.length() == 0) {
            throw new IllegalArgumentException("invalid vehicleId: " + vehicleId);
        }
        // If the gateway finds no vehicle, `flatMap` receives nothing and the returned observable
        // completes without writing any selection.
        return vehicleGateway.loadVehicleWithVehicleId(vehicleId)
                .flatMap(new Func1<Vehicle, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Vehicle vehicle) {
                        return setCurrentVehicle(vehicle);
                    }
                });
    }

    public Observable<Void> setCurrentVehicle(final Vehicle newVehicle) {
        // The write is deferred: nothing happens until subscription, and each subscription repeats
        // the check and write, then completes.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                updateOnlyIfNewVehicle(newVehicle);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /*
     * Data Operations Implementation
     */

    private synchronized void updateOnlyIfNewVehicle(Vehicle newVehicle) {
        // The comparison is against the last emitted vehicle, not the database; for example, if
        // vehicle A was last emitted, setting A again writes nothing.
        if (!lastCurrentVehicle.equals(newVehicle)) {
            updateSelectedVehicleId(newVehicle);
        }
    }

    private synchronized void updateSelectedVehicleId(Vehicle newCurrentVehicle) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // When a real vehicle was current, its row is deselected in the same batch that selects
        // the new one, keeping one vehicle flagged for this pair of ids.
        if (!INVALID_VEHICLE.equals(lastCurrentVehicle)) {
            operations.add(createOldCurrentVehicleOperation());
        }
        operations.add(createNewCurrentVehicleOperation(newCurrentVehicle));
        applyOperations(operations);
    }

    private void applyOperations(ArrayList<ContentProviderOperation> operations) {
        try {
            // Batch failures are only printed, so the `setCurrentVehicle` subscriber still
            // completes normally.
            resolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    private ContentProviderOperation createOldCurrentVehicleOperation() {
        final String selection = "vehicleId = ?";
        // The selection matches by vehicleId alone, so the selected flag is cleared on every
        // reference row holding the old vehicle id, whatever its user.
        final String[] selectionArgs = {lastCurrentVehicle.vehicleId};
        final ContentValues cv = new ContentValues();
        cv.put("selected", Integer.valueOf(0));
        return ContentProviderOperation.newUpdate(DelphiObuContent.VehicleReferenceContent.CONTENT_URI)
                .withSelection(selection, selectionArgs)
                .withValues(cv)
                .build();
    }

    private ContentProviderOperation createNewCurrentVehicleOperation(Vehicle vehicle) {
        final String selection = "vehicleId = ?";
        final String[] selectionArgs = {vehicle.vehicleId};
        final ContentValues cv = new ContentValues();
        // Likewise, every reference row with the new vehicle id gets selected set, not only the
        // monitored user's row.
        cv.put("selected", "1");
        return ContentProviderOperation.newUpdate(DelphiObuContent.VehicleReferenceContent.CONTENT_URI)
                .withSelection(selection, selectionArgs)
                .withValues(cv)
                .build();
    }
}
