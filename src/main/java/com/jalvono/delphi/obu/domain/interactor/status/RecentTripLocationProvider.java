package com.jalvono.delphi.obu.domain.interactor.status;

import com.jalvono.delphi.obu.domain.model.trip.RecentTripLocationFormatted;

import java.util.List;

import rx.Observable;

/**
 * Provides a list of recent trip location information and stream changes to the data on request
 */

public interface RecentTripLocationProvider {

	/**
	 * Switches to the given vehicle and ignition cycle; the new data then arrives through
	 * getLocationUpdates.
	 */
	public abstract void monitor(String vehicleId, String ignitionCycleId);
	
	public abstract Observable<List<RecentTripLocationFormatted>> getLocationUpdates();

	/**
	 * Stops watching the trip's locations for good.
	 */
	public abstract void stopMonitoring();
}
