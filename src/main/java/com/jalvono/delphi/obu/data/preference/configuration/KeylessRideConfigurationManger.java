/*
 * Declares how the keyless ride base URL string is persisted.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public interface KeylessRideConfigurationManger {
    public void save(String baseUrl);
}
