/*
 * Keeps an up-to-date list of formatted locations for one vehicle's trip, identified by vehicle id
 * and ignition cycle id, and streams it to subscribers. A content observer on the recent trip
 * vehicle location URI is registered in the constructor and called back on the main handler. It
 * triggers a re-query on a new thread whenever that data changes, and the mapped result is pushed
 * on the main thread into a BehaviorSubject that replays the latest list. monitor chooses the trip
 * and forces the first load; stopMonitoring unregisters the observer and cancels any query in
 * flight.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.RecentTripLocationMapper;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripLocationFormatted;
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

public class RecentTripLocationProviderImpl implements RecentTripLocationProvider {

	private final ContentResolver contentResolver;
	private final ContentObserver observer;
	
	private Context context;
	private String vehicleId, ignitionCycleId;
	
	/**
	 * A single list instance is reused for every emission: it is cleared and refilled, so
	 * subscribers receive the same reference each time.
	 */
	List<RecentTripLocationFormatted> recentTripLocations = new ArrayList<RecentTripLocationFormatted>();
	BehaviorSubject<List<RecentTripLocationFormatted>> recentTripLocationsSubject;
	private Subscription tripLocationsSubscription;
	
	@Inject
	public RecentTripLocationProviderImpl(ContentResolver contentResolver, @MainHandler Handler handler, Context context) {
		this.contentResolver = contentResolver;
		this.context = context;
		// Seeded with the empty list so a subscriber gets a value right away, before any query
		// finishes.
		this.recentTripLocationsSubject = BehaviorSubject.create(recentTripLocations);
		
		this.observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateAndNotify();
			}
		};
		// Registered with notifyForDescendants true, so changes under any child URI of the content
		// URI also trigger a reload.
		registerContentObserver();
	}
	
	/**
	 * sets the target for our content observer
	 * dispatches a data change to our content observer to initialize the data
	 * 
	 * @param vehicleId unique String representing the vehicleId
	 * @param ignitionCycleId unique String representing the ignition cycle of the trip
	 */
	@Override
	public void monitor(final String vehicleId, final String ignitionCycleId) {
		if(isNewTrip(vehicleId, ignitionCycleId)) {
			this.vehicleId = vehicleId;
			this.ignitionCycleId = ignitionCycleId;
			// Forces an onChange through the observer's handler so data for the new trip loads
			// without waiting for a database change.
			observer.dispatchChange(true);
		}
	}
	
	/**
	 * returns an observable that will provide data to the subscriber
	 * should be called before {@link #monitor(String, String)} is called
	 * 
	 * @return an observable for recent trip location data
	 */
	@Override
	public Observable<List<RecentTripLocationFormatted>> getLocationUpdates() {
		return recentTripLocationsSubject.asObservable();
	}
	
	private boolean isNewTrip(String vehicleId, String ignitionCycleId) {
		if(TextUtils.isEmpty(vehicleId) || TextUtils.isEmpty(ignitionCycleId)){
			throw new IllegalArgumentException("Invalid vehicleId: " + vehicleId + " or ignitionCycleId: " + ignitionCycleId);
		}
		// E.g. with current ("v1","c1"), a call with ("v1","c2") returns true, and ("v1","c1")
		// again returns false.
		return !TextUtils.equals(vehicleId, this.vehicleId) || !TextUtils.equals(ignitionCycleId, this.ignitionCycleId);
	}
	
	@Override
	public void stopMonitoring() {
		// Database changes stop reaching the observer after this, though a later monitor call
		// still dispatches to it directly for one load.
		contentResolver.unregisterContentObserver(observer);
		if (tripLocationsSubscription != null) {
			tripLocationsSubscription.unsubscribe();
		}
	}

	private void registerContentObserver() {
		contentResolver.registerContentObserver(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI, true, observer);
	}
	
	private void updateAndNotify() {
		// Change notifications that arrive before monitor has set both ids are ignored.
		if (vehicleId != null && ignitionCycleId !=null) {
			if (tripLocationsSubscription != null) {
				// Cancels the previous query so an older, slower result cannot overwrite a newer
				// one.
				tripLocationsSubscription.unsubscribe();
			}
			tripLocationsSubscription = getTripLocations().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<RecentTripLocationFormatted>>() {
					@Override
					public void call(List<RecentTripLocationFormatted> recentTripDetails) {
						recentTripLocations.clear();
						recentTripLocations.addAll(recentTripDetails);
						
						recentTripLocationsSubject.onNext(recentTripLocations);
					}
				});
		}
	}
	private Observable<List<RecentTripLocationFormatted>> getTripLocations() {
		return Observable.create(new Observable.OnSubscribe<List<RecentTripLocationFormatted>>() {
			@Override
			public void call(Subscriber<? super List<RecentTripLocationFormatted>> observer) {
				if (!observer.isUnsubscribed()) {
					List<RecentTripLocationFormatted> recentTripLocations = queryAndCreate(vehicleId, ignitionCycleId);
					if (!observer.isUnsubscribed()) {
						// An empty query result emits nothing, so the subject keeps its previous
						// list.
						if(!recentTripLocations.isEmpty()) {
							observer.onNext(recentTripLocations);
						}
						observer.onCompleted();
					}
				}
			}
		});
	}
	
	private List<RecentTripLocationFormatted> queryAndCreate(String vehicleId, String ignitionCycleId) {
		Uri uri = DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI;
		String[] projection = DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_PROJECTION;
		String selection = "vehicleId = ? AND ignitionCycleId = ?";
		String[] selectionArgs = {vehicleId, ignitionCycleId};
		// The cursor is closed in finally even if the mapper throws; a null cursor is handed to
		// the mapper as is.
		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
		try {
			return RecentTripLocationMapper.getRecentTripLocationsFromCursor(cursor, context);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
