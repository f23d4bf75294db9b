/*
 * Holds a user's profile settings as public fields, filled either by JSON mapping through the Gson
 * name annotations or from an Android Bundle through the second constructor. The annotated fields
 * take their JSON names from the annotation rather than from the field name, so renaming those
 * Java fields does not change the JSON keys. The Bundle constructor reads each value under its own
 * extra key, separate from the JSON names.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

public class UserProfileInfo implements Resource {

    @SerializedName("userID")
    public long userId;

    public String city;
    public String country;

    @SerializedName("defaultLanguage")
    public String defaultLocale;

    public boolean eulaAgreed;
    public String firstName;
    public String lastName;
    public String mobileNumber;
    public String phoneNumber;

    @SerializedName("notificationLanguage")
    public String notificationLocale;

    public String stateProv;
    public String streetAddress1;
    public String streetAddress2;

    public String userEmail;
    public String userProfileName;
    public String postalCode;
    public boolean passwordReset;
    public String measurementSystem;

    /**
     * Gson fills this flag from the JSON key neverLoggedIn, so its value is whatever the JSON
     * holds under that key, whatever the Java name suggests.
     */
    @SerializedName("neverLoggedIn")
    public boolean firstTimeCredentialUpdateComplete;

    public String timeFormat;
    public LatLon defaultMapCoordinates;
    public String notificationTimeZone;

    /**
     * All fields start at their Java defaults (null, false or 0) until something sets them.
     */
    public UserProfileInfo() {
    }

    /**
     * Copies values out of the bundle key by key. A missing string or parcelable key yields null
     * and a missing boolean yields false. Fields that have no key read here, such as userId, keep
     * their Java defaults. The keys must match the ones used by whatever wrote the bundle.
     */
    public UserProfileInfo(Bundle bundle) {
        city = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.city");
        country = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.country");
        defaultLocale = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.defaultLangaue");
        eulaAgreed = bundle.getBoolean("com.jalvono.delphi.obu.extra.userProfile.eulaAgreed");
        firstName = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.firstName");
        lastName = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.lastName");
        mobileNumber = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.mobileNumber");
        phoneNumber = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.phoneNumber");
        notificationLocale = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.notificationLocale");
        stateProv = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.stateProv");
        streetAddress1 = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.streetAddress1");
        streetAddress2 = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.streetAddress2");
        userEmail = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.emailAddress");
        userProfileName = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.name");
        postalCode = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.zipPostalCode");
        passwordReset = bundle.getBoolean("com.jalvono.delphi.obu.extra.userProfile.passwordReset");
        measurementSystem = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.systemOfMeasurement");
        timeFormat = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.timeFormat");
        // The stored parcelable must be a LatLon; any other type fails at this assignment with a
        // ClassCastException.
        defaultMapCoordinates = bundle.getParcelable("com.jalvono.delphi.obu.extra.userProfile.defaultMapCoordinates");
        notificationTimeZone = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.notificationTimeZone");
    }

}
