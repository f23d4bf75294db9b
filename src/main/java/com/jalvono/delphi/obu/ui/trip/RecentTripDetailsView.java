/*
 * Calls the presenter makes on the trip details screen: show the trip and its locations, warn when
 * no map can be drawn, and toggle progress.
 */
package com.jalvono.delphi.obu.ui.trip;

import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripLocationFormatted;

import java.util.List;

public interface RecentTripDetailsView {

    void showTrip(RecentTripFormatted tripFormatted);

    void showTripLocation(List<RecentTripLocationFormatted> vehicleLocationFormattedList);

    void showNoStartEndLocationsDialog();

    void showProgressDialog();

    void hideProgressDialog();
}
