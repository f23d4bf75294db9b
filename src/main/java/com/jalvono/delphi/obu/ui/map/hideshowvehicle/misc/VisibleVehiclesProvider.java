/*
 * Keeps the ids of the signed-in user's visible vehicles and publishes them through a
 * BehaviorSubject. Each refresh is triggered by a ContentObserver on the vehicle reference
 * content. It reads the session user id, loads that user's vehicles from the gateway on an io
 * thread, and on the main thread refills the shared list with the ids of vehicles flagged visible
 * before emitting it. Until the first change is observed, subscribers get only the initial empty
 * list.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.model.HideShowVehicleGateway;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

@Singleton
public class VisibleVehiclesProvider {

    /**
     * Starts with an empty list. As a BehaviorSubject, it replays the latest list to each new
     * subscriber.
     */
    BehaviorSubject<ArrayList<String>> subject;
    /**
     * Cleared and refilled on the main thread on each refresh. This same object is emitted each
     * time, not a copy.
     */
    private ArrayList<String> currentVehicles = new ArrayList<String>();
    private ContentObserver contentObserver;
    private final ContentResolver contentResolver;
    private HideShowVehicleGateway hideShowVehicleGateway;
    private String userId;
    private final SessionManager sessionManager;


    @Inject
    VisibleVehiclesProvider(ContentResolver contentResolver, @MainHandler Handler handler, HideShowVehicleGateway hideShowVehicleGateway, SessionManager sessionManager) {
        this.contentResolver = contentResolver;
        this.sessionManager = sessionManager;
        this.hideShowVehicleGateway = hideShowVehicleGateway;
        ArrayList<String> visibleVehicles = new ArrayList<String>();
        subject = BehaviorSubject.create(visibleVehicles);

        // The injected main handler decides which thread onChange runs on.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateVisibleVehicles();
            }
        };
        // Passing true also reports changes to URIs under the vehicle reference URI. The observer
        // is registered once, when the singleton is built.
        contentResolver.registerContentObserver(DelphiObuContent.VehicleReferenceContent.CONTENT_URI, true, contentObserver);
    }

    private void updateAndNotify() {
        subject.onNext(currentVehicles);
    }

    private void updateVisibleVehicles() {
        // The vehicles are those of the user signed in at the time of the change.
        userId = String.valueOf(sessionManager.getSessionUserId());
        getVisibleVehicles(userId);
    }

    private void getVisibleVehicles(final String userId) {
        // Loading runs on the io scheduler. Clearing, filling and emitting run on the main thread,
        // so the list is changed only there.
        hideShowVehicleGateway.getVehiclesForUserId(userId).subscribeOn(Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Vehicle>>() {
                                                                  @Override
                                                                  public void call(List<Vehicle> hideShowVehicles) {
                                                                      currentVehicles.clear();
                                                                      generateListOfVisibleVehicles(hideShowVehicles);
                                                                      updateAndNotify();
                                                                  }
                                                              }
        );
    }

    private void generateListOfVisibleVehicles(List<Vehicle> vehicles) {
        for (Vehicle vehicle : vehicles) {
            // Only vehicles with isVisible set add their id, in the order the gateway gave. An
            // empty list from the gateway leads to an empty list being emitted.
            if (vehicle.isVisible) {
                currentVehicles.add(vehicle.vehicleId);
            }
        }
    }
}
