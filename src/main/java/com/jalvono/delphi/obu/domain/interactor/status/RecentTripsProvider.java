/*
 * Contract for reading the recent trips of a selected vehicle, both as a live list stream and as
 * one-off lookups.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import com.jalvono.delphi.obu.domain.model.status.RecentTrip;

import java.util.List;

import rx.Observable;

public interface RecentTripsProvider {
	public abstract Observable<List<RecentTrip>> getRecentTripUpdates();
	public abstract void monitor(String selectedVehicleId);
	public abstract Observable<RecentTrip> getRecentTrip(String ignitionCycleId);
	public long getEarliestTripTimestamp();
}
