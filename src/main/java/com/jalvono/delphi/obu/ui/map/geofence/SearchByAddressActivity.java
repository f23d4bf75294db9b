/*
 * Lets the user type an address, runs a search request for it through the injected request helper,
 * lists the rows of the address search results content, and returns the picked row's query text,
 * latitude and longitude to the calling fragment. A caller starts it with startActivityForResult,
 * whose intent carries the search origin. A submitted query comes back as an ACTION_SEARCH intent
 * to onCreate or onNewIntent, and handleIntent turns it into a request whose id is kept in
 * querySearchRequestId. The request-finished callbacks match that id to end the progress wait and
 * report empty or failed searches, while a cursor loader feeds the list.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.location.AddressSearchDBWriter;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.util.ConnectivityStatus;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;
import com.jalvono.delphi.obu.util.ThemeUtil;

import roboguice.util.Ln;

public class SearchByAddressActivity extends DelphiMenuActivity {

    /**
     * Key for the LatLon origin that startActivityForResult passes in; handleIntent reads it from
     * any non-search intent, and it is sent with each address search.
     */
    public static final String EXTRA_SEARCH_ORIGIN_LAT_LON_PARCEL = "com.jalvono.delphi.obu.extra.searchOriginLatLonParcel";

    /**
     * Result extras set by createResultIntent: the last submitted query text, then the picked
     * row's latitude and longitude as doubles.
     */
    public static final String EXTRA_QUERY = "com.jalvono.delphi.obu.extra.query";
    public static final String EXTRA_LAT = "com.jalvono.delphi.obu.extra.lat";
    public static final String EXTRA_LON = "com.jalvono.delphi.obu.extra.lon";

    /**
     * Loader id checked in every loader callback; callbacks for any other id do nothing.
     */
    private static final int ADDRESS_LOADER = 1;

    @Inject
    private ConnectivityStatus connectivityStatus;
    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private AddressSearchDBWriter addressSearchDBWriter;

    @Inject
    private ProgressDialogHelper progressDialogHelper;

    /**
     * Origin handed to each search. It is null if the launching intent lacked the extra, and an
     * ACTION_SEARCH intent leaves it unchanged.
     */
    private LatLon searchOrigin;

    private AddressAdapter addressAdapter;

    /**
     * Id the request helper returned for the latest search. It is used both to ask whether that
     * search is still running and to pick its outcome out of the finished-request callbacks.
     */
    private int querySearchRequestId;

    /**
     * Text of the last query submitted in the SearchView, reported back as the result's query. It
     * stays null if a row is picked before any submit in this instance.
     */
    private String queryText;

    /**
     * Feeds the list from the address search results content. CursorLoader reloads when that URI
     * reports a change, so new rows appear without the activity asking for them.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            if (id == ADDRESS_LOADER) {
                cursorLoader = new CursorLoader(SearchByAddressActivity.this);
                cursorLoader.setUri(DelphiObuContent.AddressSearchResultsContent.CONTENT_URI);
                cursorLoader.setProjection(DelphiObuContent.AddressSearchResultsContent.CONTENT_PROJECTION);
            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == ADDRESS_LOADER) {
                // swapCursor does not close the old cursor, which fits here because the loader
                // owns and closes the cursors it delivers.
                handleCursorUpdate(data);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == ADDRESS_LOADER) {
                // Detach the cursor before the loader releases it, so the adapter never reads a
                // cursor that is no longer valid.
                clearPreviousResults();
            }
        }
    };

    public static void startActivityForResult(Fragment parentFragment, int requestCode, LatLon searchOrigin) {
        Intent intent = new Intent(parentFragment.getActivity(), SearchByAddressActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already at the top of the task, which then
        // gets the intent in onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_SEARCH_ORIGIN_LAT_LON_PARCEL, searchOrigin);
        parentFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.setContentWithLayout(this, R.layout.location_search_by_address);

        // For the launching intent this only stores the search origin.
        handleIntent(getIntent());

        // Only a fresh launch empties the stored results. A recreation after a configuration
        // change keeps them, so the list comes back.
        if (savedInstanceState == null)
            addressSearchDBWriter.clear();

        addressAdapter = new AddressAdapter(this);

        final ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read the row from the adapter's current cursor. moveToPosition returns false if
                // the cursor no longer has that row, and then the tap does nothing.
                Cursor cursor = ((CursorAdapter) parent.getAdapter()).getCursor();
                if (cursor != null && cursor.moveToPosition(position)) {
                    setResult(RESULT_OK, createResultIntent(queryText, getLatitude(cursor), getLongitude(cursor)));
                    finish();
                }
            }
        });

        getSupportLoaderManager().initLoader(ADDRESS_LOADER, null, loaderCallbacks);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Geo-fence Search Address Screen";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        getMenuInflater().inflate(R.menu.search_by_address, menu);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        // Ties the view to this activity's searchable configuration, so a submitted query is
        // delivered as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Keep the text for the result intent. Returning false lets the SearchView go on
                // and send the search intent.
                queryText = query;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // expand the SearchView action to expose the embedded query field
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        MenuItemCompat.expandActionView(searchMenuItem);

        // finish the activity as soon as the search bar is collapsed
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                // Returning false keeps the item expanded while the activity finishes.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private void handleIntent(Intent intent) {

        // A search intent starts a request only when no request is running and the query is
        // neither null nor empty. When offline, it only shows a toast.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            if (!isQueryInProgress() && !TextUtils.isEmpty(query)) {
                if (connectivityStatus.isOnline()) {
                    // Empty the list before the new request so old matches are not shown next to
                    // the new ones.
                    clearPreviousResults();
                    searchAddress(query, searchOrigin);
                } else {
                    showNoConnectivityToast();
                }
            }

        } else {
            // Any other intent, such as the launching one, replaces the origin with its extra.
            searchOrigin = (LatLon) intent.getParcelableExtra(EXTRA_SEARCH_ORIGIN_LAT_LON_PARCEL);
        }

    }

    private boolean isQueryInProgress() {
        return requestHelper.isRequestInProgress(querySearchRequestId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If a request outlived a pause, listen again for its end. Otherwise the progress dialog
        // helper is called with false, as when a search finishes.
        if (isQueryInProgress()) {
            requestHelper.addOnRequestFinishedListener(getRequestManager());
        } else {
            progressDialogHelper.showNonCancellableProgressDialog(false, 0, 0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening while paused; onResume adds the listener back only if the request is
        // still running.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());

    }

    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {

        // Ignore other requests. On code 200, a missing or empty result set shows a no-result
        // toast and a non-empty one needs nothing more here. Any other code shows the status
        // message from the payload.
        if (requestId == querySearchRequestId) {
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
            progressDialogHelper.showNonCancellableProgressDialog(false, 0, 0);

            if (resultCode == 200) {
                GeocoderResults results = (GeocoderResults) payload
                        .getParcelable("com.jalvono.delphi.extra.geocoderResults");
                if (results == null || results.size() == 0) {
                    showNoResultFound();
                }
            } else {
                showFailedError(RequestHelperUtil.getStatusMsg(payload));
            }
        }
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {

        // Ends the wait the same way as the successful path, then shows a generic error toast.
        if (requestId == querySearchRequestId) {
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
            progressDialogHelper.showNonCancellableProgressDialog(false, 0, 0);

            showToast(getString(R.string.obu__page_location_geofence_search_byAddressUnexpectedError),
                    Toast.LENGTH_LONG);
        }
    }

    private void searchAddress(String query, LatLon searchOrigin) {
        progressDialogHelper
                .showNonCancellableProgressDialog(true, 0, R.string.obu__common_searching);

        // The new id replaces the previous one, so from now on only this request's callbacks are
        // acted on.
        querySearchRequestId = requestHelper.searchLocationByAddress(query, 30, searchOrigin);
    }

    private void showNoResultFound() {
        showToast(getString(R.string.obu__page_location_geofence_search_byAddressNoResult), Toast.LENGTH_LONG);
    }

    private void showFailedError(String resultData) {
        // A null status message is treated as empty. A non-empty one gets a leading space before
        // it is put into the format string.
        String msg = (resultData == null ? "" : resultData);
        msg = String.format(getString(R.string.obu__page_location_geofence_search_byAddressNoResult),
                ("".equals(msg) ? msg : (" " + msg)));
        showToast(msg, Toast.LENGTH_LONG);
    }

    private void handleCursorUpdate(Cursor cursor) {
        addressAdapter.swapCursor(cursor);
    }

    private void clearPreviousResults() {
        addressAdapter.swapCursor(null);
    }

    /**
     * Joins the non-empty address, cityState, country and postalCode columns in that order with
     * single spaces. For example, address A, an empty cityState, country C and postalCode Z give
     * "A C Z", and all empty gives an empty string.
     */
    String createFullAddress(Cursor cursor) {
        int columnIndex;

        columnIndex = cursor.getColumnIndex("address");
        String address = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("cityState");
        String cityState = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("country");
        String country = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("postalCode");
        String zipCode = cursor.getString(columnIndex);

        StringBuilder fullAddress = new StringBuilder();
        if (!TextUtils.isEmpty(address)) {
            fullAddress.append(address);
        }
        if (!TextUtils.isEmpty(cityState)) {
            addSpace(fullAddress);
            fullAddress.append(cityState);
        }
        if (!TextUtils.isEmpty(country)) {
            addSpace(fullAddress);
            fullAddress.append(country);
        }
        if (!TextUtils.isEmpty(zipCode)) {
            addSpace(fullAddress);
            fullAddress.append(zipCode);
        }

        String fullAddressStr = fullAddress.toString();

        Ln.d("createFullAddress: %s", fullAddressStr);

        return fullAddressStr;
    }

    private final void addSpace(StringBuilder sb) {
        // Adds a separator only after some text, so the result never begins with a space.
        if (sb.length() > 0) {
            sb.append(" ");
        }
    }

    private Intent createResultIntent(String query, double lat, double lon) {
        Intent result = new Intent();
        result.putExtra(EXTRA_QUERY, query);
        result.putExtra(EXTRA_LAT, lat);
        result.putExtra(EXTRA_LON, lon);

        return result;
    }

    private double getLatitude(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("latitude");
        return cursor.getDouble(columnIndex);
    }

    private double getLongitude(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("longitude");
        return cursor.getDouble(columnIndex);
    }

    /**
     * Shows each row as one line of text in the platform's one-line list layout.
     */
    private class AddressAdapter extends ResourceCursorAdapter {

        public AddressAdapter(Context context) {
            // It starts with no cursor and with no flags set, so it neither requeries nor observes
            // the cursor itself and depends on the loader for new cursors.
            super(context, android.R.layout.simple_list_item_1, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return super.newView(context, cursor, parent);
        }

        /**
         * On every bind, sets the text color from the theme's textColorPrimary attribute, then
         * sets the joined address text.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setTextColor(ThemeUtil.getColorByAttr(context, R.attr.textColorPrimary));
            ((TextView) view).setText(createFullAddress(cursor));
        }

    }

}
