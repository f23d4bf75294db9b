/*
 * Streams the recent trips of one selected vehicle and answers one-off trip queries from the
 * recent trip content provider. A content observer on the recent trip URI is called back on the
 * main handler. Whenever the data changes, it re-reads the selected vehicle's trips on a new
 * thread and pushes them on the main thread into a BehaviorSubject that replays the latest list.
 * monitor picks the vehicle and forces the first load; getRecentTrip and getEarliestTripTimestamp
 * query directly and do not touch the subject.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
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

public class RecentTripsProviderImpl implements RecentTripsProvider {

	private final ContentResolver contentResolver;
	private final ContentObserver observer;
	private String selectedVehicleId;
	/**
	 * A shared list is cleared and refilled on each reload, and the subject emits this same
	 * reference every time.
	 */
	List<RecentTrip> recentTrips = new ArrayList<RecentTrip>();
	private BehaviorSubject<List<RecentTrip>> recentTripsSubject;
	/**
	 * Guards against registering the observer twice; it is only set in registerContentObservers
	 * and never cleared.
	 */
	private boolean observerRegistered; 
	private Subscription recentTripsSubscription;
	
	@Inject
	public RecentTripsProviderImpl(ContentResolver contentResolver, @MainHandler Handler handler) {
		this.contentResolver = contentResolver;
		// Seeded with the empty list so subscribers receive a value before the first query
		// completes.
		this.recentTripsSubject = BehaviorSubject.create(recentTrips);
		
		this.observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateAndNotify();
			}
		};
		registerContentObservers();
	}
	
	/**
	 * returns an observable that will provide data to the subscriber
	 * should be called before {@link #monitor(String)} is called
	 * 
	 * @return an observable for recent trip data
	 */
	@Override
	public Observable<List<RecentTrip>> getRecentTripUpdates() {
		return recentTripsSubject.asObservable();
	}
	
	/**
	 * sets the target for our content observer
	 * dispatches a data change to our content observer to initialize the data
	 * 
	 * @param selectedVehicleId unique String representing the vehicleId
	 */
	@Override
	public void monitor(String selectedVehicleId) {
		if(isNewVehicleId(selectedVehicleId)) {
			this.selectedVehicleId = selectedVehicleId;
			
			// Forces onChange through the handler so the new vehicle's trips load at once.
			observer.dispatchChange(true);
		}
	}
	
	
	private boolean isNewVehicleId(String selectedVehicleId) {
		if(selectedVehicleId==null || TextUtils.isEmpty(selectedVehicleId)){
			throw new IllegalArgumentException("invalid vehicleid: " + selectedVehicleId);
		}
		// E.g. calling monitor("v1") twice makes the second call return false and trigger no
		// reload; null or empty ids throw.
		return !TextUtils.equals(this.selectedVehicleId, selectedVehicleId);
	}
	
	
	private void registerContentObservers(){
		if(!observerRegistered){
			contentResolver.registerContentObserver(DelphiObuContent.RecentTripContent.CONTENT_URI, true, observer);
			observerRegistered=true;
		}
	}

	private void updateAndNotify() {
		
		// Changes that arrive before any vehicle is selected are ignored.
		if (selectedVehicleId != null) {
			if (recentTripsSubscription != null) {
				// Cancels an in-flight query so a stale result for the previous vehicle cannot
				// arrive after the new one.
				recentTripsSubscription.unsubscribe();
			}
			recentTripsSubscription = getRecentTripsForVehicle().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<RecentTrip>>() {
					@Override
					public void call(List<RecentTrip> recentTripDetails) {
						recentTrips.clear();
						recentTrips.addAll(recentTripDetails);
						
						recentTripsSubject.onNext(recentTrips);
					}
				});
		}

	}

	private Observable<List<RecentTrip>> getRecentTripsForVehicle() {
		
		return Observable.create(new Observable.OnSubscribe<List<RecentTrip>>() {
			@Override
			public void call(Subscriber<? super List<RecentTrip>> observer) {

				if (!observer.isUnsubscribed()) {

					List<RecentTrip> requestTrips = queryAndCreateRecentTrips(selectedVehicleId);

					if (!observer.isUnsubscribed()) {
						// Emits even an empty list, so the subject is cleared when the vehicle has
						// no trips.
						observer.onNext(requestTrips);
						observer.onCompleted();
					}
				}
			}
		});
	}


	@Override
	public Observable<RecentTrip> getRecentTrip(final String ignitionCycleId) {
		return Observable.create(new Observable.OnSubscribe<RecentTrip>() {
			@Override
			public void call(Subscriber<? super RecentTrip> observer) {

				if (!observer.isUnsubscribed()) {

					RecentTrip recentTrip = queryRecentTripsForSingleTrip(ignitionCycleId);

					if (!observer.isUnsubscribed()) {
						observer.onNext(recentTrip);
						observer.onCompleted();
					}
				}
			}
		});
	}
	
	@Override
	public long getEarliestTripTimestamp() {
		long earliestTimestamp = 0;
		
		Uri uri = DelphiObuContent.RecentTripContent.CONTENT_URI;
		// SQL aggregate returning a single row with the oldest endDate among the selected
		// vehicle's trips; it depends on monitor having set selectedVehicleId.
		String[] projection = { "min(endDate)" };
		String selection = "vehicleId = ?";
		String[] selectionArgs = { selectedVehicleId };
		
		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
		// A null cursor leaves the result at 0.
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				earliestTimestamp = cursor.getLong(0);
			} finally {
				cursor.close();
			}
		}
		return earliestTimestamp;
	}

	
	private List<RecentTrip> queryAndCreateRecentTrips(String selectedVehicleId) {
		List<RecentTrip> requestTrips = queryRecentTrips(selectedVehicleId);
		return requestTrips;
	}
	
	private List<RecentTrip> queryRecentTrips(String selectedVehicleId) {
		 return DelphiObuContent.RecentTripContent.getRecentTrips(contentResolver, selectedVehicleId);
	}

	private RecentTrip queryRecentTripsForSingleTrip(String ignitionCycleId) {
		RecentTrip recentRecentTrip = DelphiObuContent.RecentTripContent.getRecentTrip(contentResolver, ignitionCycleId);
		
		return recentRecentTrip;
	}

}
