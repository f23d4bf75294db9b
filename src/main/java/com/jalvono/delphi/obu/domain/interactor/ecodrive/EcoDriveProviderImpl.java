/*
 * Keeps the latest eco-drive snapshot for one selected vehicle and publishes it to subscribers
 * through a BehaviorSubject. The constructor registers a content observer on the eco-drive URI.
 * Each change notification, and each call to monitor with a new vehicle id, re-runs the queries
 * for that vehicle and pushes the assembled result. New subscribers of getEcoDriveData first get
 * the current value, which starts as a freshly constructed EcoDrive. The category-type map is a
 * separate one-shot query that does not depend on the selected vehicle.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryType;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTrip;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class EcoDriveProviderImpl implements EcoDriveProvider {

    /**
     * Replays the most recent snapshot to each new subscriber; it is seeded in the constructor
     * with the initial ecoDrive instance.
     */
    private BehaviorSubject<EcoDrive> ecoDriveSubject;
    private final ContentResolver resolver;
    private final ContentObserver observer;
    /**
     * Last published snapshot, replaced on every refresh; package-private rather than private.
     */
    EcoDrive ecoDrive = new EcoDrive();

    private String selectedVehicleId;
    /**
     * Prevents a second registration of the same observer with the resolver.
     */
    private boolean observerRegistered;

    @Inject
    public EcoDriveProviderImpl(final ContentResolver resolver, @MainHandler final Handler handler) {
        this.resolver = resolver;
        this.ecoDriveSubject = BehaviorSubject.create(ecoDrive);

        // The handler given to ContentObserver decides which thread onChange runs on, so the
        // refresh queries run on that thread.
        this.observer = new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                updateAndNotify();
            }
        };

        // Registration happens at construction, but notifications that arrive before monitor is
        // called are dropped in updateAndNotify.
        registerContentObservers();
    }

    private void registerContentObservers() {
        if (!observerRegistered) {
            resolver.registerContentObserver(DelphiObuContent.EcoDriveContent.CONTENT_URI, false, observer);
            observerRegistered = true;
        }
    }

    private void updateAndNotify() {
        // No vehicle has been selected until monitor succeeds, so there is nothing to query.
        if (selectedVehicleId != null) {
            // The observable emits synchronously on subscribe, so the query and onNext both run on
            // the calling thread. If the vehicle has no eco-drive row, queryEcoDriveData returns
            // null, and that null is stored and published.
            getEcoDriveDataForVehicle().subscribe(new Action1<EcoDrive>() {
                @Override
                public void call(final EcoDrive theEcoDrive) {
                    EcoDriveProviderImpl.this.ecoDrive = theEcoDrive;
                    ecoDriveSubject.onNext(ecoDrive);
                }
            });
        }
    }

    @Override
    public Observable<EcoDrive> getEcoDriveData() {
        // asObservable hides the subject so callers cannot push values into it.
        return ecoDriveSubject.asObservable();
    }

    @Override
    public void monitor(final String selectedVehicleId) {
        if (isNewVehicleId(selectedVehicleId)) {
            this.selectedVehicleId = selectedVehicleId;
            // Goes through the same path as a database change, so switching vehicles reloads at
            // once; repeating the current id does nothing.
            observer.dispatchChange(true);
        }
    }

    private boolean isNewVehicleId(final String selectedVehicleId) {

        // A null or empty id throws before any state changes; for example, monitor("") leaves the
        // previous vehicle selected.
        if (selectedVehicleId == null || selectedVehicleId.length() == 0) {
            throw new IllegalArgumentException("invalid vehicleId: " + selectedVehicleId);
        }

        return !selectedVehicleId.equals(this.selectedVehicleId);
    }

    private Observable<EcoDrive> getEcoDriveDataForVehicle() {
        return Observable.create(new Observable.OnSubscribe<EcoDrive>() {
            @Override
            public void call(final Subscriber<? super EcoDrive> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    // Reads the selectedVehicleId field at subscribe time, not at creation time.
                    EcoDrive ecoDrive = queryEcoDriveData(selectedVehicleId);
                    subscriber.onNext(ecoDrive);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Builds the aggregate in this order: main row, then categories, score history, trips, and
     * finally each trip's categories. The main row gates all the other queries.
     */
    private EcoDrive queryEcoDriveData(final String selectedVehicleId) {
        final String[] whereArgs = new String[]{selectedVehicleId};

        Cursor ecoDriveCursor = resolver.query(DelphiObuContent.EcoDriveContent.CONTENT_URI, DelphiObuContent.EcoDriveContent.CONTENT_PROJECTION, "vehicleId = ?", whereArgs, null);
        EcoDrive ecoDrive = DelphiObuContent.EcoDriveContent.getEcoDrive(ecoDriveCursor);
        closeCursor(ecoDriveCursor);

        if(ecoDrive != null) {

            // One cursor is shared by both category reads below, so it must stay open until after
            // the trip loop.
            final Cursor ecoDriveCategoryTypesCursor = resolver.query(DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_URI, DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_PROJECTION, null, null, null);

            Cursor categoriesCursor = resolver.query(DelphiObuContent.EcoDriveCategoryContent.CONTENT_URI, DelphiObuContent.EcoDriveCategoryContent.CONTENT_PROJECTION, "vehicleId = ?", whereArgs, null);
            ecoDrive.categories = DelphiObuContent.EcoDriveCategoryContent.getEcoDriveCategories(categoriesCursor, ecoDriveCategoryTypesCursor);
            closeCursor(categoriesCursor);

            Cursor scoreHistoryCursor = resolver.query(DelphiObuContent.EcoDriveScoreHistoryContent.CONTENT_URI, DelphiObuContent.EcoDriveScoreHistoryContent.CONTENT_PROJECTION, "vehicleId = ?", whereArgs, null);
            ecoDrive.scoreHistory = DelphiObuContent.EcoDriveScoreHistoryContent.getEcoDriveHistory(scoreHistoryCursor);
            closeCursor(scoreHistoryCursor);

            Cursor tripsCursor = resolver.query(DelphiObuContent.EcoDriveTripContent.CONTENT_URI, DelphiObuContent.EcoDriveTripContent.CONTENT_PROJECTION, "vehicleId = ?", whereArgs, null);
            ecoDrive.trips = DelphiObuContent.EcoDriveTripContent.getEcoDriveTrips(tripsCursor);
            closeCursor(tripsCursor);

            // Issues one extra query per trip; three trips mean three tripId queries.
            for (EcoDriveTrip trip : ecoDrive.trips) {
                // Selection arguments are strings, so the numeric tripId is converted.
                String[] whereArgs1 = new String[]{String.valueOf(trip.tripId)};
                Cursor tripCategoriesCursor = resolver.query(DelphiObuContent.EcoDriveTripCategoryContent.CONTENT_URI, DelphiObuContent.EcoDriveTripCategoryContent.CONTENT_PROJECTION, "tripId = ?", whereArgs1, null);
                trip.categories = DelphiObuContent.EcoDriveTripCategoryContent.getEcoDriveCategories(tripCategoriesCursor, ecoDriveCategoryTypesCursor);
                closeCursor(tripCategoriesCursor);
            }
            closeCursor(ecoDriveCategoryTypesCursor);
        }

        return ecoDrive;
    }

    /**
     * resolver.query may return null, so closing is guarded.
     */
    private static void closeCursor(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public Map<String, EcoDriveCategoryType> queryEcoDriveCategoryTypes() {
        // Loads every category type with no selection and returns it keyed by string.
        final Cursor ecoDriveCategoryTypesCursor = resolver.query(DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_URI, DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_PROJECTION, null, null, null);
        Map<String, EcoDriveCategoryType> categoryTypeMap = DelphiObuContent.EcoDriveCategoryTypeContent.getCategoryTypesAsMap(ecoDriveCategoryTypesCursor);
        closeCursor(ecoDriveCategoryTypesCursor);
        return categoryTypeMap;
    }

}
