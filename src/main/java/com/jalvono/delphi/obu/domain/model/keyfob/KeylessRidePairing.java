package com.jalvono.delphi.obu.domain.model.keyfob;

/**
 * A class used to generate the URL needed to load the Keyless Ride pairing
 * page on the device.
 */
public class KeylessRidePairing {

    private String baseUrl;
    private String token;

    public KeylessRidePairing(String baseUrl, String token)
    {
        this.baseUrl = baseUrl;
        this.token = token;
    }

    public String getUrl()
    {
        // token is appended as given, so it must already be URL-safe. A null baseUrl or token
        // prints as "null".
        return baseUrl + "/pairing/pairing_landing.aspx?token=" + token;
    }

    private class InvalidArgumentException extends RuntimeException {}

}
