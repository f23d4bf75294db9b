/*
 * Immutable address record: a street line, a city/state line, a country, a locale and the
 * coordinates of the place.
 */
package com.jalvono.delphi.obu.domain.model.status;

/**
 * This class represents an address of a location on the map
 *
 */
public class Address {

    public final String addressNumberStreet;
    public final String addressCityState;
    public final String addressCountry;
    public final String addressLocale;
    public final double latitude;
    public final double longitude;

    public Address(String addressNumberStreet, String addressCityState, String addressCountry, String addressLocale, double latitude, double longitude) {
        this.addressNumberStreet = addressNumberStreet;
        this.addressCityState = addressCityState;
        this.addressCountry = addressCountry;
        this.addressLocale = addressLocale;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Empty address: every text field is an empty string rather than null and the coordinates are
     * 0, 0, so readers can use the fields without null checks.
     */
    public Address() {
        this.addressNumberStreet = "";
        this.addressCityState = "";
        this.addressCountry = "";
        this.addressLocale = "";
        this.latitude = 0;
        this.longitude = 0;
    }

}
