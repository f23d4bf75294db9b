/*
 * Separates requesting trip breadcrumbs from the server from reading them back out of a cursor, so
 * that an implementation can be injected.
 */
package com.jalvono.delphi.obu.ui.status.map;

import android.database.Cursor;

import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import java.util.List;

public interface TripBreadcrumbFetcher {
	int downloadTripBreadcrumbs(long userId, TripStartEndTime tripStartEndTime);

	List<LatLon> loadBreadcrumbLocations(Cursor cursor);
}
