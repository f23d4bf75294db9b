/*
 * Rejects a null message or one shorter than four bytes, then builds the response from the byte at
 * index 2 alone. A 4-byte message passes, and its other three bytes are never read.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideException;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideResponse;

public class KeylessRideMessageDecoderImpl implements KeylessRideMessageDecoder
{
    @Override
    public KeylessRideResponse decode(final byte[] message) throws KeylessRideException
    {
        if (message == null)
        {
            throw new KeylessRideException("data is null");
        }

        if (message.length < 4)
        {
            throw new KeylessRideException("invalid message length; size: " + message.length);
        }

        final byte rsp = message[2];

        return new KeylessRideResponse(rsp);
    }
}
