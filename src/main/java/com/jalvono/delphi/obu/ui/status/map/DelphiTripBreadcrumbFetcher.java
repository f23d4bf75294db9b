/*
 * Implements TripBreadcrumbFetcher by passing download requests to DelphiRequestHelper and by
 * turning a breadcrumb cursor into a list of coordinates. Invalid points and points equal to the
 * row before are dropped.
 */
package com.jalvono.delphi.obu.ui.status.map;

import android.database.Cursor;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.LatLonUtil;

import java.util.ArrayList;
import java.util.List;

public class DelphiTripBreadcrumbFetcher implements TripBreadcrumbFetcher {
	private DelphiRequestHelper requestHelper;

	@Inject
	public DelphiTripBreadcrumbFetcher(DelphiRequestHelper requestHelper) {
		this.requestHelper = requestHelper;
	}

	@Override
	public int downloadTripBreadcrumbs(long userId, TripStartEndTime tripStartEndTime) {
		// Returns the request id from the helper; the map fragment stores it and matches it
		// against ids reported when requests finish.
		return requestHelper.getTripBreadcrumbs(userId, tripStartEndTime);
	}

	@Override
	public List<LatLon> loadBreadcrumbLocations(Cursor cursor) {
		int latitudeIdx = cursor.getColumnIndex("latitude");
		int longitudeIdx = cursor.getColumnIndex("longitude");

		List<LatLon> breadcrumbList = new ArrayList<LatLon>();

		if (cursor.moveToFirst()) {
			LatLon previousLocation = new LatLon(0d, 0d);
			while (!cursor.isAfterLast()) {
				// Columns are read as float, so coordinates keep only about seven significant
				// digits.
				LatLon location = new LatLon(cursor.getFloat(latitudeIdx), cursor.getFloat(longitudeIdx));
				if (LatLonUtil.isValidCoordinate(location) && !LatLonUtil.isDuplicate(location, previousLocation)) {
					breadcrumbList.add(location);
				}
				// previousLocation advances even for rejected rows, so each row is compared with
				// the row just before it, whether or not that row was kept.
				previousLocation = location;
				cursor.moveToNext();
			}
		}
		return breadcrumbList;
	}
}
