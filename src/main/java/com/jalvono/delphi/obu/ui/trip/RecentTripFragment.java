/*
 * Shows one vehicle's recent trips in a paging list, along with when its last snapshot was taken,
 * and lets the user start a new snapshot from the action bar. The list itself is filled by
 * RecentTripsPresenter, which calls back through the RecentTripView methods; taps, load-more
 * events and request results are forwarded to it. Lifecycle order matters: onCreate reads the ids
 * and builds the adapter, onCreateView wires the list to that adapter, onActivityCreated
 * initialises the presenter and starts loader 2, and the presenter is attached in onResume,
 * detached in onPause and destroyed in onDestroy. Loader 2 watches this vehicle's snapshot request
 * rows to toggle the menu spinner and refresh the timestamp.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.SnapshotTimestamp;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.ui.widget.RefreshingListView;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

import java.util.List;

public class RecentTripFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor>, RecentTripView {

    /**
     * Built in onCreate, before onCreateView runs, so setUpListView can hand it to the list.
     */
    private RecentTripsAdapter recentTripsAdapter;
    private RefreshingListView listView;
    private TextView noTripsAvailableView;
    private TextView snapshotDate;
    private TextView snapshotTime;

    private String userId;
    private String vehicleId;
    private String obuId;
    /**
     * Stays null until onCreateOptionsMenu runs; setSnapshotInProgress checks this before swapping
     * the snapshot item's action view.
     */
    private Menu actionBar;

    @Inject
    private UserConfigurationManager userConfigurationManager;
    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private RecentTripsPresenter recentTripsPresenter;
    @Inject
    private SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.basecarstatus_fragment, menu);
        this.actionBar = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Only starts the request; the spinner is set later in onLoadFinished from the
            // snapshot request cursor. obuId may be null here.
            case R.id.obu__basecar_menuitem_take_snapshot:
                requestHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        loadArguments();

        recentTripsAdapter = new RecentTripsAdapter(getActivity());
    }

    /**
     * A null Bundle leaves every id null without an error, while a Bundle missing userId or
     * vehicleId throws IllegalStateException and aborts onCreate.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            userId = arguments.getString("userId");
            if (userId == null) { throw new IllegalStateException("Please provide a valid userId"); }

            vehicleId = arguments.getString("vehicleId");
            if (vehicleId == null) { throw new IllegalStateException("Please provide a valid vehicleId"); }

            // Retrieving the on-board unit id is optional
            obuId = arguments.getString("obuId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.recent_trip_fragment, container, false);

        noTripsAvailableView = (TextView) view.findViewById(R.id.no_trips_available);
        setUpListView(view, inflater);

        snapshotDate = (TextView) view.findViewById(R.id.snapshot_refresh_date);
        snapshotTime = (TextView) view.findViewById(R.id.snapshot_refresh_time);

        return view;
    }

    private void setUpListView(View view, LayoutInflater inflater) {
        listView = (RefreshingListView) view.findViewById(R.id.recent_trips_list);
        final View listHeader = inflater.inflate(R.layout.recent_trip_header, listView, false);
        // Passing false for isSelectable keeps taps on the header from reaching the click
        // listener. It is added before setAdapter because older ListView versions reject headers
        // added afterwards.
        listView.addHeaderView(listHeader, null, false);

        listView.setUpFooter(R.string.obu__page_dashboard_recentTrips_allTripsLoaded, R.string.obu__page_dashboard_recentTrips_tripsError);
        listView.setAdapter(recentTripsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition goes through the header offset, so a position such as 1
                // resolves to the first trip, not the header.
                RecentTripFormatted trip = (RecentTripFormatted) parent.getItemAtPosition(position);
                recentTripsPresenter.onRecentTripClicked(trip.getRecentTripId());
            }
        });

        // Scrolling to the end asks for older trips; the presenter ignores the call while its
        // previous paging request is still running.
        listView.setOnLoadMoreListener(new RefreshingListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                recentTripsPresenter.requestNewTrips();
            }
        });
    }

    @Override
    public void setListViewLoadComplete() {
        listView.onLoadComplete();
    }

    @Override
    public void setListViewLoadError() {
        listView.onLoadError();
    }

    /**
     * Called from the presenter's attach, so the footer spinner matches a paging request that
     * outlived the pause.
     */
    @Override
    public void setListViewLoadInProgress(boolean inProgress) {
        listView.onResume(inProgress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter must be initialised before onResume attaches the view. restartLoader
        // replaces any earlier loader 2 so that its query uses the current vehicleId.
        recentTripsPresenter.init(getArguments());
        getLoaderManager().restartLoader(2, null, this);

    }

    @Override
    public void onPause() {
        super.onPause();
        recentTripsPresenter.detach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The presenter keeps this view only between onResume and onPause; trips that arrive in
        // between are cached and resent here.
        recentTripsPresenter.attach(this);

        retrieveAndSetSnapshotTimestamp();

    }

    /**
     * Re-reads the stored snapshot time with the user's current time format, both on each resume
     * and whenever loader 2 reports that no snapshot request is running.
     */
    private void retrieveAndSetSnapshotTimestamp() {
        final String timeFormat = userConfigurationManager.getTimeFormat();
        final SnapshotTimestamp timestamp = new SnapshotTimestamp(getActivity(), timeFormat, vehicleId);

        setSnapshotTimestamp(timestamp.getSnapshotDate(), timestamp.getSnapshotTime());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recentTripsPresenter.destroy();
    }

    public void addTrips(List<RecentTripFormatted> trips) {
        // The list reappears only when a non-empty batch arrives while it is hidden, for example
        // after displayNoTripsAvailable. An empty batch keeps the empty-state text in place.
        if (!trips.isEmpty() && (listView.getVisibility() == View.GONE)) {
            showListView();
        }

        recentTripsAdapter.addItems(trips);
        recentTripsAdapter.notifyDataSetChanged();

        listView.onItemsAdded();
    }

    public void displayAllTripsLoaded() {
        listView.showAllLoadedView();
    }

    /**
     * Swaps the list for the empty-state text; the adapter contents are left alone.
     */
    public void displayNoTripsAvailable() {
        hideListView();
    }

    private void hideListView() {
        listView.setVisibility(View.GONE);
        noTripsAvailableView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        noTripsAvailableView.setVisibility(View.GONE);
    }

    /**
     * Empties the adapter but leaves visibility unchanged, so a following addTrips shows the
     * replacement set.
     */
    @Override
    public void clearTrips() {
        recentTripsAdapter.clear();
    }

    private void setSnapshotTimestamp(String date, String time) {
        snapshotDate.setText(date);
        snapshotTime.setText(time);
    }

    @Override
    public void onRequestSuccessful(final int requestId, final int requestReplyCode, final Bundle resultData) {
        recentTripsPresenter.onRequestSuccessful(requestId, requestReplyCode, resultData);
    }

    @Override
    public void onRequestFailed(final int requestId, final int requestReplyCode, final Bundle resultData) {
        recentTripsPresenter.onRequestFailed(requestId, requestReplyCode, resultData);
    }

    /**
     * While true, replaces the snapshot menu item with the progress layout, and clearing the
     * action view restores the icon. Does nothing before the menu exists or when the item is
     * missing.
     */
    private void setSnapshotInProgress(boolean inProgress) {
        if (actionBar != null) {
            MenuItem item = actionBar.findItem(R.id.obu__basecar_menuitem_take_snapshot);

            if (item != null) {
                if (inProgress) {
                    MenuItemCompat.setActionView(item, R.layout.action_bar_progress);
                } else {
                    MenuItemCompat.setActionView(item, null);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when the fragment has no activity or the id is not 2.
        CursorLoader loader = getActivity() == null ? null : new CursorLoader(getActivity());

        if (loader != null) {
            switch (id) {
            case 2:
                loader.setUri(DelphiObuContent.SnapshotRequestContent.CONTENT_URI);
                loader.setProjection(DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION);
                // Selects only the snapshot request rows of this fragment's vehicleId.
                loader.setSelection("vehicleId = ?");
                loader.setSelectionArgs(new String[]{vehicleId});
                break;

            default:
                loader = null;
                break;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {

        case 2:

            // Drives both the menu spinner and whether the finished-request work below runs.
            final boolean requestInProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(requestHelper, cursor);

            setSnapshotInProgress(requestInProgress);

            // The status message and timestamp are refreshed only once no snapshot request is
            // running.
            if (!requestInProgress) {

                snapshotStatusMsgDispatcher.dispatch(this, cursor, vehicleId);
                retrieveAndSetSnapshotTimestamp();
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // do nothing
    }
}
