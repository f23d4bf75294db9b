/*
 * Holds one trip location's address parts and coordinates, fixed at construction. It also builds a
 * single readable line from them. When the street part is empty or null, the constructor stores a
 * localized "unknown location" string in its place, so the display line normally starts with that
 * text. Country, location type, locale and coordinates are kept for callers but are not used in
 * the display line.
 */
package com.jalvono.delphi.obu.domain.model.trip;

import android.content.Context;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;

public class RecentTripLocationFormatted {
    public final String addressNumberStreet;
    public final String addressCityState;
    public final String addressCountry;
    public final String locationType;
    public final String addressLocale;
    public final Double latitude;
    public final Double longitude;

    public RecentTripLocationFormatted(Context context, String addressLocale, String locationType
            , String addressNumberStreet, String addressCityState, String addressCountry
            , Double latitude, Double longitude) {
        if (TextUtils.isEmpty(addressNumberStreet))
            this.addressNumberStreet = context.getString(R.string.obu__page_dashboard_recentTrips_recentTripDetails_unkownLocation);
        else
            this.addressNumberStreet = addressNumberStreet;
        this.addressCityState = addressCityState;
        this.addressCountry = addressCountry;
        this.locationType = locationType;
        this.addressLocale = addressLocale;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Appends the street, then ", " and the city/state if present. The "address unknown" text is
     * used only when both parts are empty. Example: street "1 Main St" and city "Springfield, IL"
     * give "1 Main St, Springfield, IL".
     */
    public String getDisplayString(Context context)
    {
        StringBuilder addressText = new StringBuilder();
        if (!TextUtils.isEmpty(addressNumberStreet))
        {
            addressText.append(addressNumberStreet);
        }
        if (!TextUtils.isEmpty(addressCityState))
        {
            if (!TextUtils.isEmpty(addressText.toString()))
                addressText.append(", ");
            addressText.append(addressCityState);
        }
        if (TextUtils.isEmpty(addressText.toString()))
            addressText.append(context.getString(R.string.obu__page_location_addressUnknown));
        return addressText.toString();
    }
}
