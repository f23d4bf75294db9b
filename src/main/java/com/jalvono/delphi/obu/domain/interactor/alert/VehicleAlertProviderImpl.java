/*
 * Publishes the cached alerts of one selected vehicle as an observable list. A content observer
 * registered at construction on the alert content URI and its descendants triggers a reload on
 * each change. monitor switches the vehicle and forces a reload. Each reload cancels any earlier
 * reload still pending and queries the content resolver on a new thread. On the main thread, it
 * refills a shared list and pushes it to a behavior subject, which replays the latest list to new
 * subscribers.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class VehicleAlertProviderImpl implements VehicleAlertProvider {


    ContentObserver observer;
    ContentResolver contentResolver;
    Context context;
    private String selectedVehicleId;

    BehaviorSubject<List<VehicleAlert>> vehicleAlertsSubject;
    /**
     * A single list is reused for every emission, so subscribers see the same instance refilled
     * each time.
     */
    List<VehicleAlert> vehicleAlerts = new ArrayList<>();
    /**
     * Handle to the latest reload, kept so that a newer change can cancel it.
     */
    private Subscription alertsSubscription;

    @Inject
    public VehicleAlertProviderImpl(final ContentResolver contentResolver,
                                    final Context context, @MainHandler final Handler handler) {
        this.contentResolver = contentResolver;
        this.context = context;
        // Seeded with the empty list, so early subscribers receive an empty list immediately.
        vehicleAlertsSubject = BehaviorSubject.create(vehicleAlerts);
        observer = new ContentObserver(handler) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateAndNotify();
            }
        };
        registerContentObserver();
    }

    public void monitor(final String vehicleId) {
        // Reloads only on an actual switch. Monitoring vehicle A twice reloads once, while moving
        // from A to B reloads again. A null or empty id throws before any state changes.
        if (isNewVehicle(vehicleId)) {
            this.selectedVehicleId = vehicleId;
            // Routes the reload through the observer, so it runs on the main handler just like a
            // real content change.
            observer.dispatchChange(true);
        }
    }

    public Observable<List<VehicleAlert>> getAlertsUpdates() {
        return vehicleAlertsSubject.asObservable();
    }

    private boolean isNewVehicle(final String vehicleId) {
        // TextUtils.isEmpty is already true for null, so both null and the empty string throw
        // here.
        if (vehicleId == null || TextUtils.isEmpty(vehicleId)) {
            throw new IllegalArgumentException("invalid vehicleid: " + vehicleId);
        }
        // TextUtils.equals accepts a null selection, so the first valid id always counts as new.
        return !TextUtils.equals(selectedVehicleId, vehicleId);
    }

    private void registerContentObserver() {
        contentResolver.registerContentObserver(DelphiObuContent.AlertContent.CONTENT_URI, true, observer);
    }

    private void updateAndNotify() {
        if (selectedVehicleId != null) {
            // Unsubscribing the earlier reload makes its unsubscribed checks suppress a superseded
            // list instead of emitting it.
            if (alertsSubscription != null) {
                alertsSubscription.unsubscribe();
            }
            // selectedVehicleId is read here on the main thread and captured as the argument, so a
            // later switch does not change which vehicle this query uses.
            alertsSubscription = getAlerts(selectedVehicleId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<VehicleAlert>>() {
                        @Override
                        public void call(List<VehicleAlert> vehicleAlerts) {
                            VehicleAlertProviderImpl.this.vehicleAlerts.clear();
                            VehicleAlertProviderImpl.this.vehicleAlerts.addAll(vehicleAlerts);
                            vehicleAlertsSubject.onNext(VehicleAlertProviderImpl.this.vehicleAlerts);
                        }
                    });
        }
    }

    private Observable<List<VehicleAlert>> getAlerts(final String vehicleId) {
        return Observable.create(new Observable.OnSubscribe<List<VehicleAlert>>() {
            @Override
            public void call(Subscriber<? super List<VehicleAlert>> subscriber) {
                // Checking before and after the blocking query skips the read, and then the
                // emission, once this reload has been cancelled.
                if (!subscriber.isUnsubscribed()) {
                    List<VehicleAlert> alerts = queryVehicleAlerts(vehicleId);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(alerts);
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }

    private List<VehicleAlert> queryVehicleAlerts(final String vehicleId) {
        Uri uri = DelphiObuContent.AlertContent.CONTENT_URI;
        String[] projection = DelphiObuContent.AlertContent.CONTENT_PROJECTION;
        String selection = "vehicleId = ?";
        String[] selectionArgs = new String[]{vehicleId};
        // Newest alerts come first. Alerts with equal timestamps are ordered by description.
        String sortOrder = "timestamp DESC, description";
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        // The finally block closes the cursor even if building an alert throws.
        try {
            return createAlertsFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<VehicleAlert> createAlertsFromCursor(Cursor cursor) {
        List<VehicleAlert> alerts = new ArrayList<>();
        // A null cursor, or one with no rows, yields an empty list, never null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    final VehicleAlert curAlert = DelphiObuContent.AlertContent.getVehicleAlert(cursor);
                    alerts.add(curAlert);
                    cursor.moveToNext();
                }
            }
        }
        return alerts;
    }

}
