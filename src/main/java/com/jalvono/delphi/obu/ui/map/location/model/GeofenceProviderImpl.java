/*
 * Keeps an in-memory list of geofences for one selected vehicle and publishes it through a
 * replaying subject. The constructor registers a content observer on the geofence URI. Both
 * database changes and a call to monitor with a new vehicle id end in onChange on the injected
 * handler. That callback queries the resolver for rows matching the stored id, refills the shared
 * list and emits it, so nothing is queried until monitor has stored an id.
 */
package com.jalvono.delphi.obu.ui.map.location.model;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

@SuppressWarnings("WeakerAccess")
public class GeofenceProviderImpl implements GeofenceProvider
{
    /**
     * The same list instance is cleared and refilled in place for every emission, so a subscriber
     * keeping an earlier emission sees later contents too.
     */
    List<Geofence> geofences = new ArrayList<Geofence>();

    private final ContentResolver resolver;
    private final ContentObserver observer;
    private boolean observerRegistered;
    private BehaviorSubject<List<Geofence>> geofenceSubject;

    private String selectedVehicleId;

    @Inject public GeofenceProviderImpl(ContentResolver resolver, @MainHandler Handler handler)
    {
        super();
        this.resolver = resolver;
        // Seeded with the still empty list, so a subscriber arriving before any query immediately
        // receives an empty list.
        geofenceSubject = BehaviorSubject.create(geofences);
        observer = new ContentObserver(handler)
        {
            @Override
            public void onChange(boolean selfChange)
            {
                super.onChange(selfChange);
                updateAndNotify();
            }
        };
        registerContentObservers();
    }

    private void registerContentObservers()
    {
        if (!observerRegistered)
        {
            resolver.registerContentObserver(DelphiObuContent.GeofenceContent.CONTENT_URI, true, observer);
            observerRegistered = true;
        }
    }

    private void updateAndNotify()
    {
        // Change notifications that arrive before monitor has stored a vehicle id are ignored.
        if (selectedVehicleId != null)
        {
            // The source has no scheduler, so the query and emission run synchronously inside
            // subscribe, on the thread running onChange.
            this.getGeofenceOverlaysForVehicle().subscribe(new Action1<List<Geofence>>()
            {
                @Override public void call(List<Geofence> overlays)
                {
                    geofences.clear();
                    geofences.addAll(overlays);
                    geofenceSubject.onNext(geofences);
                }
            });
        }
    }

    @Override public Observable<List<Geofence>> getGeofenceUpdates()
    {
        return geofenceSubject.asObservable();
    }

    @Override public void monitor(String selectedVehicleId)
    {
        // Repeating the current id does nothing; a different id is stored and the refresh is
        // dispatched through the observer rather than queried here.
        if (isNewVehicleId(selectedVehicleId))
        {
            this.selectedVehicleId = selectedVehicleId;
            // trigger an update to geofence cache
            observer.dispatchChange(true);
        }
    }

    private boolean isNewVehicleId(String selectedVehicleId)
    {
        // Null or empty ids throw rather than count as unchanged; for example, monitoring "V1"
        // twice refreshes once, and "" throws.
        if (selectedVehicleId == null || selectedVehicleId.length() == 0)
        {
            throw new IllegalArgumentException("invalid vehicleId: " + selectedVehicleId);
        }
        return !selectedVehicleId.equals(this.selectedVehicleId);
    }

    private Observable<List<Geofence>> getGeofenceOverlaysForVehicle()
    {
        return Observable.<List<Geofence>>create(new Observable.OnSubscribe<List<Geofence>>()
        {
            @Override public void call(Subscriber<? super List<Geofence>> subscriber)
            {
                if (!subscriber.isUnsubscribed())
                {
                    List<Geofence> geofenceList = queryAndCreateGeofences(selectedVehicleId);
                    subscriber.onNext(geofenceList);
                    subscriber.onCompleted();
                }
            }
        });
    }

    private List<Geofence> queryAndCreateGeofences(String selectedVehicleId)
    {
        List<Geofence> overlays;
        Cursor cursor = queryGeofences(selectedVehicleId);
        try
        {
            overlays = createGeofencesFromCursor(cursor);
        }
        finally
        {
            // The cursor is closed even if building geofences from it throws; a null cursor from
            // the resolver is skipped.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return overlays;
    }

    private Cursor queryGeofences(String selectedVehicleId)
    {
        Uri uri = DelphiObuContent.GeofenceContent.CONTENT_URI;
        String[] projection = DelphiObuContent.GeofenceContent.CONTENT_PROJECTION;
        String where = "vehicleID = ?";
        String[] whereArgs = new String[] { selectedVehicleId };
        return resolver.query(uri, projection, where, whereArgs, null);
    }

    private List<Geofence> createGeofencesFromCursor(Cursor cursor)
    {
        return DelphiObuContent.GeofenceContent.getGeofenceList(cursor);
    }

}
