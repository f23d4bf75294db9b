/*
 * Checked exception carrying a message about a Keyless Ride failure.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

public class KeylessRideException extends Exception {
    public KeylessRideException(String message)
    {
        super(message);
    }
}
