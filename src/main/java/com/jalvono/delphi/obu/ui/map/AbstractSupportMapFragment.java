package com.jalvono.delphi.obu.ui.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.RequestManager;
import com.jalvono.delphi.obu.util.ThemeUtil;

public class AbstractSupportMapFragment extends RoboSupportMapFragment implements ProcessOnRequestFinishedCallbacks {

    /**
     * Storage for the {@link GoogleMap}; null while no map is available.
     */
    protected GoogleMap googleMap;

    @Inject
    private RequestManager requestManager;

    /**
     * Stores the options under the "MapOptions" key. A null googleMapOptions leaves args
     * untouched.
     */
    public static void bundleGoogleMapOptions(Bundle args, GoogleMapOptions googleMapOptions) {
        if (googleMapOptions != null) {
            if (args == null)
                args = new Bundle();
            args.putParcelable("MapOptions", googleMapOptions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestManager is injected during super.onCreate, so these calls must come after it.
        // Results are delivered back to this fragment through the callback methods below.
        requestManager.setCallbackObject(this);
        requestManager.setContext(getActivity());
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle request) {
        // Sub classes need to pick which IDs apply to their calls and
        // process appropriately
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestId, int resultCode, Bundle request) {
        // Sub classes need to pick which IDs apply to their calls and
        // process appropriately
    }

    @Override
    public boolean isEnableProcessingCommonErrorTypes(int requestId) {
        // Common error types are handled for every request id. Subclasses override this to opt out
        // for specific ids.
        return true;
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle request) {
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle request) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // inflate here so all sub class get this option menu
        inflater.inflate(R.menu.location_satellite, menu);

        ThemeUtil.setMenuItemFont(getActivity(), menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // reflect the current map type in the satellite item
        MenuItem satelliteMenuItem = menu.findItem(R.id.obu__location_menuitem_satellite);

        // findItem returns null when the menu has no such item.
        if (satelliteMenuItem != null) {
            updateSatelliteMenuItemCheckboxIconState(satelliteMenuItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Only the satellite item is consumed here. Any other item falls through to super, which
        // returns false in RoboSupportMapFragment.
        switch (item.getItemId()) {
            case R.id.obu__location_menuitem_satellite:
                updateMapViewSatelliteState();
                consumed = true;
                break;
            default:
                break;
        }

        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Verify that the map library is available.
     */
    public boolean isMapLibraryAvailable() {
        // This is true only once a subclass has assigned googleMap. Nothing in this class assigns
        // it.
        return googleMap != null;
    }

    /**
     * The item is checked only for MAP_TYPE_HYBRID, so a plain MAP_TYPE_SATELLITE map shows
     * unchecked. With no map, the checked state is left as it was.
     */
    private void updateSatelliteMenuItemCheckboxIconState(MenuItem menuItem) {
        if (googleMap != null) {
            menuItem.setChecked(googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        }
    }

    /**
     * Handle the map view with regards to the satellite checkbox
     */
    private void updateMapViewSatelliteState() {
        // Toggles between HYBRID and NORMAL. Any other type, such as TERRAIN, switches to HYBRID.
        if (googleMap != null) {
            boolean isSatelliteView = googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
            int toType;

            // point map to the opposite of what the satellite view state is
            toType = isSatelliteView ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap
                    .MAP_TYPE_HYBRID;

            googleMap.setMapType(toType);
        }
    }
}
