/*
 * Caches the live tracking alert configuration and its resource status for one vehicle and
 * publishes each through a replaying subject. A content observer on the alert configuration URI,
 * and monitor when given a new vehicle id, both call updateAndNotify. That method reads one cursor
 * into the two cached fields and then pushes them to the subjects. Separately, updatePollingState
 * rewrites the vehicle's live tracking row from the user and vehicle ids stored by monitor.
 * resetLiveTrackingState clears the enabled flag for a given vehicle.
 */
package com.jalvono.delphi.obu.ui.map.location.model;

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
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.rest.ResourceStatus;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;

import roboguice.util.Ln;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class LiveTrackingStateProviderImpl implements LiveTrackingStateProvider
{

    /**
     * Overwritten by every query, and set to null when no matching row exists.
     */
    private LiveTrackingState liveTrackingState;
    private ResourceStatus resourceStatus;
    private String userId;
    private String vehicleId;

    private final ContentResolver resolver;
    private final ContentObserver stateObserver;
    private boolean observersRegistered;
    private BehaviorSubject<LiveTrackingState> stateSubject;
    private BehaviorSubject<ResourceStatus> resourceStatusSubject;

    @Inject public LiveTrackingStateProviderImpl(ContentResolver resolver, @MainHandler Handler handler)
    {
        super();
        this.resolver = resolver;
        // Both subjects are seeded with the fields' values at construction, which are still null,
        // so early subscribers first receive null.
        stateSubject = BehaviorSubject.create(liveTrackingState);
        resourceStatusSubject = BehaviorSubject.create(resourceStatus);
        stateObserver = new ContentObserver(handler)
        {
            @Override
            public void onChange(boolean selfChange)
            {
                super.onChange(selfChange);
                updateAndNotify();
            }
        };
        registerContentOberservers();
    }

    private void registerContentOberservers()
    {
        if (!observersRegistered)
        {
            // Passing true also observes descendant URIs; the flag prevents registering the same
            // observer twice.
            resolver.registerContentObserver(DelphiObuContent.AlertConfigurationContent.CONTENT_URI, true, stateObserver);
            observersRegistered = true;
        }
    }

    private void updateAndNotify()
    {
        // Does nothing until monitor has stored a vehicle id.
        if (vehicleId != null)
        {
            // The query must run first, because the two observables below emit whatever the fields
            // hold when subscribed. They run synchronously, so the state and then the status reach
            // their subjects before this method returns.
            queryAlertConfiguration(vehicleId);
            this.getLiveTrackingStateForVehicleId().subscribe(new Action1<LiveTrackingState>()
            {
                @Override public void call(LiveTrackingState state)
                {
                    stateSubject.onNext(state);
                }
            });
            this.getLiveTrackingResourceStatus().subscribe(new Action1<ResourceStatus>()
            {
                @Override public void call(ResourceStatus status)
                {
                    resourceStatusSubject.onNext(status);
                }
            });
        }
    }

    @Override public void monitor(String userId, String vehicleId)
    {
        // A new vehicle id queries at once on the calling thread; repeating the current id returns
        // without storing the passed user id.
        if (isNewVehicleId(vehicleId))
        {
            this.userId = userId;
            this.vehicleId = vehicleId;
            // trigger an update to alert configuration cache
            updateAndNotify();
        }
    }

    private boolean isNewVehicleId(String vehicleId)
    {
        // Null or empty ids throw instead of counting as unchanged.
        if (vehicleId == null || vehicleId.length() == 0)
        {
            throw new IllegalArgumentException("invalid userId: " + vehicleId);
        }
        return !vehicleId.equals(this.vehicleId);
    }

    @Override public Observable<LiveTrackingState> getLiveTrackingStateUpdates()
    {
        return stateSubject.asObservable();
    }

    private Observable<LiveTrackingState> getLiveTrackingStateForVehicleId()
    {
        return Observable.create(new Observable.OnSubscribe<LiveTrackingState>()
        {
            @Override public void call(Subscriber<? super LiveTrackingState> subscriber)
            {
                if (!subscriber.isUnsubscribed())
                {
                    // Emits the cached field, which may be null, without querying.
                    subscriber.onNext(liveTrackingState);
                    subscriber.onCompleted();
                }
            }
        });
    }

    private void queryAlertConfiguration(String vehicleId)
    {
        Cursor cursor = queryLiveTrackingState(vehicleId);
        try
        {
            // When the cursor is non-null, the state reader calls moveToFirst before the status
            // reader receives the same cursor, so this order matters.
            liveTrackingState = getLiveTrackingStateFromCursor(cursor);
            resourceStatus = getLiveTrackingResourceStatusFromCursor(cursor);
        }
        finally
        {
            // Closed in finally, so a failure while reading still releases it; a null cursor is
            // skipped.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private Cursor queryLiveTrackingState(String vehicleId)
    {
        Uri uri = DelphiObuContent.AlertConfigurationContent.CONTENT_URI;
        String[] projection = DelphiObuContent.AlertConfigurationContent.CONTENT_PROJECTION;
        // The alert type is fixed in the selection, and only the vehicle id is bound as an
        // argument.
        String selection = "vehicleId = ? AND alertType = 'LIVETRACKING'";
        String[] selectionArgs = new String[] { vehicleId };
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    private LiveTrackingState getLiveTrackingStateFromCursor(Cursor cursor)
    {
        // A null cursor or one with no rows gives null rather than a state object.
        return cursor == null || !cursor.moveToFirst() ? null : DelphiObuContent.AlertConfigurationContent.getAlertConfiguration(cursor);
    }

    @Override public Observable<ResourceStatus> getLiveTrackingResourceStatusUpdates()
    {
        return resourceStatusSubject.asObservable();
    }

    public Observable<ResourceStatus> getLiveTrackingResourceStatus()
    {
        return Observable.create(new Observable.OnSubscribe<ResourceStatus>()
        {
            @Override public void call(Subscriber<? super ResourceStatus> subscriber)
            {
                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onNext(resourceStatus);
                    subscriber.onCompleted();
                }
            }
        });
    }

    private ResourceStatus getLiveTrackingResourceStatusFromCursor(Cursor cursor)
    {
        return DelphiObuContent.getResourceStatus(cursor);
    }

    @Override public void updatePollingState(boolean updatePolling)
    {
        // The batch deletes before it inserts, so each call leaves one fresh row for the vehicle
        // instead of adding duplicates. The ids come from the last monitor call and are null
        // before it.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // delete an existing LiveTracking row in the db
        ContentProviderOperation deleteOp = ContentProviderOperation
                .newDelete(DelphiObuContent.LiveTrackingContent.CONTENT_URI)
                .withSelection("vehicleId = ?",
                        new String[] { vehicleId }).build();
        ops.add(deleteOp);

        // Polling is stored as an integer: true becomes 1 and false becomes 0.
        ContentValues cv = new ContentValues();
        // set the vehicle id
        cv.put("vehicleId", vehicleId);
        // set the user id
        cv.put("userId", userId);
        // set the polling state
        cv.put("polling", updatePolling ? 1 : 0);

        // insert a new row in the db with correct id
        ContentProviderOperation insertOp = ContentProviderOperation
                .newInsert(DelphiObuContent.LiveTrackingContent.CONTENT_URI).withValues(cv).build();
        ops.add(insertOp);

        try
        {
            // Both checked exceptions from the batch are rethrown unchecked, so a failed write
            // reaches the caller as a RuntimeException.
            resolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", ops);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException("Problem applying batch operation", e);
        }
        catch (OperationApplicationException e)
        {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    @Override public void resetLiveTrackingState(String vehicleId)
    {
        // Updates the alert configuration rows, not the live tracking table, and uses the passed
        // id rather than the monitored one.
        Uri LiveTrackingContentUri = DelphiObuContent.AlertConfigurationContent.CONTENT_URI;
        String whereValues[] = { vehicleId, "LIVETRACKING" };
        ContentValues values = new ContentValues();
        values.put("enabled", 0);
        // The update count only chooses the log wording, and zero updated rows is logged as
        // failed.
        int updateCount = resolver.update(LiveTrackingContentUri,
                                          values,
                                          "vehicleId = ? AND alertType = ?",
                                          whereValues);
        Ln.d("forceDisableLiveTrackingInLocalDatabase(%s) record update %s)",
             vehicleId,
             (updateCount > 0 ? "successful" : "failed"));
    }

}
