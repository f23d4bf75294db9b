/*
 * Carries the three address-search parameters. toRequestProperties writes them under the same
 * extra keys the constructor reads back from a Bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.RequestProperties;

public class SearchQuery {
    public final String query;
    public final int maxResult;
    public final LatLon origin;

    public SearchQuery(Bundle searchQuery) {
        this.query = searchQuery.getString("com.jalvono.delphi.obu.extra.searchQuery");
        // A missing maxResult becomes 1 and a missing origin becomes null, which turns off
        // distance sorting in SearchAddressProcessor.
        this.maxResult = searchQuery.getInt("com.jalvono.delphi.obu.extra.maxResult", 1);
        this.origin = searchQuery.getParcelable("com.jalvono.delphi.obu.extra.searchOrigin");
    }

    public static RequestProperties toRequestProperties(String query, int maxResult, LatLon searchOrigin) {
        RequestProperties requestProperties = new RequestProperties();
        requestProperties.putParameter("com.jalvono.delphi.obu.extra.searchQuery", query);
        requestProperties.putParameter("com.jalvono.delphi.obu.extra.maxResult", maxResult);
        requestProperties.putParameter("com.jalvono.delphi.obu.extra.searchOrigin", searchOrigin);
        return requestProperties;
    }
}
