/*
 * Carries the inputs for a geocoder lookup in a Bundle or request properties and unpacks them
 * again. The mode is either a forward search by address or a reverse lookup by location. The
 * static builders write the same extra keys that the Bundle constructor reads, so the keys in both
 * places must stay identical.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalvono.delphi.obu.domain.request.RequestProperties;

/**
 * An object used to pass geocoder request properties including location and a search address.
 *
 */
public class GeocoderParam {

    public String address;
    public int maxResults;
    public LatLon location;
    /**
     * Where to get search results from near (local search)
     */
    public LatLon origin;
    public boolean reverseGeocoderMode;

    /**
     * maxResults falls back to 1 when the key is absent. A null or empty address switches to
     * reverse mode and reads the location; otherwise location stays null. For example,
     * toBundle(LatLon) writes no address, so its bundle is always read back in reverse mode.
     */
    public GeocoderParam(Bundle bundle) {
        address = bundle.getString("com.jalvono.delphi.obu.extra.address");
        maxResults = bundle.getInt("com.jalvono.delphi.obu.extra.maxResults", 1);
        origin = bundle.getParcelable("com.jalvono.delphi.obu.extra.searchOrigin");

        if (TextUtils.isEmpty(address)) {
            location = bundle.getParcelable("com.jalvono.delphi.obu.extra.location");
            reverseGeocoderMode = true;
        }
    }

    @Override
    public String toString() {
        String message;
        if (reverseGeocoderMode) {
            message = "location - " + location;
        } else {
            message = "address: " + address;
        }
        return message;
    }

    /**
     * No location is stored, so an empty address here gives reverse mode with a null location when
     * the bundle is read back.
     */
    public static Bundle toBundle(String address, int maxResults, LatLon origin) {
        final Bundle bundle = new Bundle();
        bundle.putString("com.jalvono.delphi.obu.extra.address", address);
        bundle.putInt("com.jalvono.delphi.obu.extra.maxResults", maxResults);
        bundle.putParcelable("com.jalvono.delphi.obu.extra.searchOrigin", origin);
        return bundle;
    }

    public static Bundle toBundle(LatLon location) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("com.jalvono.delphi.obu.extra.location", location);
        // set maxResults to default
        bundle.putInt("com.jalvono.delphi.obu.extra.maxResults", 1);
        return bundle;
    }

    public static RequestProperties toRequestProperties(LatLon location) {
        final RequestProperties request = new RequestProperties();
        request.putParameter("com.jalvono.delphi.obu.extra.location", location);
        // set maxResults to default
        request.putParameter("com.jalvono.delphi.obu.extra.maxResults", 1);
        return request;
    }

}
