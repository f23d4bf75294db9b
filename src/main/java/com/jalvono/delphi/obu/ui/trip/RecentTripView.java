/*
 * Operations the presenter uses to fill and page the trip list, plus getRequestManager, which it
 * registers to receive request results.
 */
package com.jalvono.delphi.obu.ui.trip;

import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.ui.RequestManager;

import java.util.List;

public interface RecentTripView {

    void addTrips(List<RecentTripFormatted> trips);

    void displayAllTripsLoaded();

    void displayNoTripsAvailable();

    void clearTrips();

    void setListViewLoadComplete();

    void setListViewLoadError();

    void setListViewLoadInProgress(boolean inProgress);

    RequestManager getRequestManager();
}
