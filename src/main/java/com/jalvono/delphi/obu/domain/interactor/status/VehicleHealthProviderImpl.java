/*
 * Keeps a live list of diagnostic trouble codes for the currently selected vehicle, loaded from
 * the DTC content provider. The constructor registers a content observer on the DTC URI and its
 * descendants, so a change there, or a call to monitor with a different vehicle id, runs
 * updateAndNotify through the observer. That method queries on a new thread, receives the list on
 * the main thread, copies it into dtcs and pushes it through a BehaviorSubject. Because of the
 * BehaviorSubject, a new subscriber to getDtcUpdates first receives the latest list, which starts
 * out empty.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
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

public class VehicleHealthProviderImpl implements VehicleHealthProvider {

    private String selectedVehicleId;

    /**
     * This same list instance is the subject's initial value and is refilled in place with each
     * query result.
     */
    List<DiagnosticTroubleCode> dtcs = new ArrayList<DiagnosticTroubleCode>();

    private final ContentResolver contentResolver;
    private final ContentObserver observer;
    /**
     * Keeps the observer from being registered twice on this instance.
     */
    private boolean observerRegistered;

    private BehaviorSubject<List<DiagnosticTroubleCode>> dtcsSubject;

    private Subscription dtcsSubscription;

    @Inject
    public VehicleHealthProviderImpl(ContentResolver contentResolver, @MainHandler Handler handler) {

        this.contentResolver = contentResolver;

        dtcsSubject = BehaviorSubject.create(dtcs);

        // The observer uses the injected main handler, so onChange and the reload it starts are
        // posted to that handler.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean b) {
                super.onChange(b);

                updateAndNotify();
            }
        };

        registerContentObservers();
    }

    private void registerContentObservers() {
        if (!observerRegistered) {

            // Passing true also delivers changes to URIs below the DTC content URI.
            contentResolver.registerContentObserver(DelphiObuContent.DTCContent.CONTENT_URI, true, observer);
            observerRegistered = true;
        }
    }

    @Override
    public Observable<List<DiagnosticTroubleCode>> getDtcUpdates() {
        return dtcsSubject.asObservable();
    }

    @Override
    public void monitor(String selectedVehicleId) {
        if (isNewVehicleId(selectedVehicleId)) {
            this.selectedVehicleId = selectedVehicleId;
            // Reloads through the observer rather than directly, so a vehicle switch follows the
            // same handler-posted path as a content change.
            observer.dispatchChange(true);
        }
    }

    private boolean isNewVehicleId(String selectedVehicleId) {
        // A null or empty id throws IllegalArgumentException; the same id as before returns false
        // and makes monitor a no-op, while the first valid id always counts as new.
        if (TextUtils.isEmpty(selectedVehicleId)) {
            throw new IllegalArgumentException("invalid vehicleId: " + selectedVehicleId);
        }
        return !TextUtils.equals(this.selectedVehicleId, selectedVehicleId);
    }

    private void updateAndNotify() {
        // Changes that arrive before any vehicle has been selected are ignored.
        if (selectedVehicleId != null) {
            // Cancelling the previous query means only the newest query's list reaches the
            // subject, even if an older query finishes later.
            if (dtcsSubscription != null) {
                dtcsSubscription.unsubscribe();
            }
            dtcsSubscription = getDiagnosticTroubleCodesForVehicle()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<DiagnosticTroubleCode>>() {
                        @Override
                        public void call(List<DiagnosticTroubleCode> diagnosticTroubleCodes) {

                            dtcs.clear();
                            dtcs.addAll(diagnosticTroubleCodes);
                            dtcsSubject.onNext(diagnosticTroubleCodes);
                        }
                    });
        }
    }

    private Observable<List<DiagnosticTroubleCode>> getDiagnosticTroubleCodesForVehicle() {
        return Observable.create(new Observable.OnSubscribe<List<DiagnosticTroubleCode>>() {
            @Override
            public void call(Subscriber<? super List<DiagnosticTroubleCode>> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // The query reads selectedVehicleId when it runs on the worker thread, and the
                // unsubscribe checks before and after it skip the query or the delivery once this
                // subscription has been cancelled.
                List<DiagnosticTroubleCode> dtcs = queryAndCreateDtcs(selectedVehicleId);
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                subscriber.onNext(dtcs);

                subscriber.onCompleted();
            }
        });
    }

    private List<DiagnosticTroubleCode> queryAndCreateDtcs(String selectedVehicleId) {
        return DelphiObuContent.DTCContent.getDTCs(contentResolver, selectedVehicleId);
    }
}
