/*
 * Saves the keyless ride base URL in SharedPreferences under one preference name and reads it
 * back, with a fixed fallback when it is absent. A null or empty value removes the entry instead
 * of storing it.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;

public class KeylessRideConfigurationMangerImpl implements KeylessRideConfigurationManger {

    private SharedPreferences sharedPreferences;

    private final String KEY_KEYLESS_RIDE_BASE_URL = "KEYLESS_RIDE_BASE_URL";

    @Inject
    public KeylessRideConfigurationMangerImpl(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void save(String baseUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Removing the entry, rather than storing an empty string, makes getKeylessRideBaseUrl
        // fall back to its default.
        if (!TextUtils.isEmpty(baseUrl)) {
            editor.putString(KEY_KEYLESS_RIDE_BASE_URL, baseUrl);
        } else {
            editor.remove(KEY_KEYLESS_RIDE_BASE_URL);
        }
        SharedPreferencesCompat.apply(editor);
    }

    public String getKeylessRideBaseUrl() {
        // The fixed default is returned only while no URL is stored.
        return sharedPreferences.getString(KEY_KEYLESS_RIDE_BASE_URL, "http://google.ca/");
    }
}
