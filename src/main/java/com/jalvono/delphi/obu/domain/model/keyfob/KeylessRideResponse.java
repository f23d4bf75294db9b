/*
 * Wraps a single response byte, which KeylessRideResponseUtil reads through the package-private
 * field.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

public class KeylessRideResponse {
    byte  rsp;

    public KeylessRideResponse ( byte  rsp ) { this.rsp = rsp; }
}
