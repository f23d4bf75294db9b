/*
 * Declares turning a raw keyless-ride message into a response, throwing KeylessRideException when
 * the bytes cannot be decoded.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideException;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideResponse;

public interface KeylessRideMessageDecoder
{
    public KeylessRideResponse decode(final byte[] data) throws KeylessRideException;
}
