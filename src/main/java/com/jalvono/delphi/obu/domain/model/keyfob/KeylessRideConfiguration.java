/*
 * Builds the Keyless Ride configuration page URL from a base URL and the OBU, user, vehicle, slot
 * and tenant values. An optional VIN and device type can be added through chainable setters.
 * getUrl first checks the four required ids, then encodes each value as UTF-8 form text, and
 * appends the optional parameters only when they are present.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import roboguice.util.Ln;

/**
 * A class used to generate the URL needed to load the Keyless Ride configuration
 * page on the device.
 */
public class KeylessRideConfiguration {
    private String baseUrl;
    private String obuId;
    private String userId;
    private String vehicleId;
    private String vehicleSlot;
    private String tenant;
    private String vin;
    private String deviceType;

    public KeylessRideConfiguration(String baseUrl, String obuId, String userId, String vehicleId, String tenant, String vehicleSlot)
    {
        this.baseUrl = baseUrl;
        this.obuId = obuId;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.tenant = tenant;
        this.vehicleSlot = vehicleSlot;
    }

    /**
     * Returns this so calls chain, as in new
     * KeylessRideConfiguration(...).setVin(v).setDeviceType(t).getUrl().
     */
    public KeylessRideConfiguration setVin(String vin)
    {
        this.vin = vin;
        return this;
    }

    public KeylessRideConfiguration setDeviceType(String deviceType){
        this.deviceType = deviceType;
        return this;
    }

    public String getUrl()
    {
        // The checks run in order, so only the first missing id is reported. Both null and ""
        // count as missing.
        if (TextUtils.isEmpty(obuId))
        {
            throwException("obuId");
        }

        if (TextUtils.isEmpty(userId))
        {
            throwException("userId");
        }

        if (TextUtils.isEmpty(vehicleId))
        {
            throwException("vehicleId");
        }

        if (TextUtils.isEmpty(vehicleSlot))
        {
            throwException("vehicleSlot");
        }

        // The tenant is encoded without an emptiness check like the ids above.
        StringBuffer urlBuffer = new StringBuffer(baseUrl);
        try {

            // URLEncoder uses form encoding, so a space becomes "+". With obuId "a b" the query
            // starts "?obuId=a+b&userId=...".
            urlBuffer.append("/config/config_landing.aspx?obuId=")
                    .append(URLEncoder.encode(obuId,"UTF-8"))
                    .append("&userId=")
                    .append(URLEncoder.encode(userId,"UTF-8"))
                    .append("&vehicleId=")
                    .append(URLEncoder.encode(vehicleId, "UTF-8"))
                    .append("&vehicleSlot=")
                    .append(URLEncoder.encode(vehicleSlot, "UTF-8"))
                    .append("&tenant=")
                    .append(URLEncoder.encode(tenant, "UTF-8"));
            // The VIN is left out when it is empty or equals the literal placeholder "Unknown
            // VIN".
            if(!TextUtils.isEmpty(vin) && !"Unknown VIN".equals(vin)){
                urlBuffer.append("&vin=").append(URLEncoder.encode(vin, "UTF-8"));
            }
            if(!TextUtils.isEmpty(deviceType)) {
                // The query key here is lowercase "devicetype".
                urlBuffer.append("&devicetype=").append(URLEncoder.encode(deviceType, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch does not run in practice. If
            // it did, the URL built so far would still be returned.
            Ln.e("UnsupportedEncodingException");
        }

        String url = urlBuffer.toString();
        Ln.d("KEYLESS_RIDE_CONFIG_URL: " + url);
        return url;
    }

    /**
     * Always throws, so the checks in getUrl need no return after calling it.
     */
    private void throwException(String required)
    {
        throw new InvalidValueException(required + " not provided");
    }

    public class UrlUnavailableException extends RuntimeException {}

    /**
     * Private, so code outside this class can catch it only as a RuntimeException.
     */
    private class InvalidValueException extends RuntimeException
    {
        public InvalidValueException(String message) {
            super(message);
        }
    }
}
