package com.jalvono.delphi.obu.domain.model.status;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper around {@link android.location.Geocoder} that provides a nicer interface.
 * This class delegates to Android's local GeoCoder.
 */
public class NativeLocalGeocoder implements LocalGeocoder {

    private android.location.Geocoder geocoder;

    @Inject
    public NativeLocalGeocoder(android.location.Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    /**
     * Return an object of type {@link GeocoderResults} containing a list of Address
     * objects.
     * @param location LatLong of the location to be reverse-geocoded
     * @param maxResults maximum number of results to return
     * @return the reverse-geocoded results, empty if none were found
     */
    public GeocoderResults reverseGeocodeLocation(LatLon location, int maxResults) {
        // Geocoder throws IOException when the network or backend service is unavailable. That
        // case then yields an empty result rather than an error.
        List<Address> reverseGeocodedAddress = null;
        try {
            // location must be non-null; its range is already enforced by LatLon.
            reverseGeocodedAddress = geocoder.getFromLocation(location.latitude, location.longitude,
                    maxResults);
        } catch (IOException e) {
            // ignore
        }
        // A null list is replaced with an empty one so the conversion iterates nothing instead of
        // failing.
        if (reverseGeocodedAddress == null) {
            reverseGeocodedAddress = new ArrayList<Address>();
        }
        return GeocoderResults.fromAddressList(reverseGeocodedAddress);
    }

    /**
     * Return an object of type {@link GeocoderResults} containing a list of Address
     * objects.
     * @param geocodedAddress address to be forward-geocoded
     * @param maxResults maximum number of results to return
     * @return the forward-geocoded results, empty if none were found
     */
    public GeocoderResults forwardGeocodeAddress(String geocodedAddress, int maxResults) {
        List<Address> reverseGeocodedAddress = null;
        try {
            // Geocoder throws IllegalArgumentException for a null address, and that exception is
            // not caught here.
            reverseGeocodedAddress = geocoder.getFromLocationName(geocodedAddress, maxResults);
        } catch (IOException e) {
            // ignore
        }
        // Same null handling as reverseGeocodeLocation, so callers always get a GeocoderResults
        // object.
        if(reverseGeocodedAddress == null) {
            reverseGeocodedAddress = new ArrayList<Address>();
        }
        return GeocoderResults.fromAddressList(reverseGeocodedAddress);
    }

    /**
     * Method for determining whether the Geocode service is present
     * Geocoder.isPresent() is not available below Android SDK level 9.
     * This method will test against the build.version.SDK_INT
     * to determine which SDK the current device is at and will then
     * call the appropriate method.
     * @return true if the Geocoder is present and false if it is not
     */
    public boolean isPresent() {
        // Below API 9 isPresent does not exist, so presence is assumed. The branch keeps that call
        // from running on older versions.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return true;
        } else {
            return android.location.Geocoder.isPresent();
        }
    }

}
