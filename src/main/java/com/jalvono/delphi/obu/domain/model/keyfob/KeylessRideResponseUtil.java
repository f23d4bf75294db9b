/*
 * Classifies a KeylessRideResponse byte as an error or as still in process.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

public class KeylessRideResponseUtil {
    public static boolean isResponseError(KeylessRideResponse response){
        // The cast is needed because bytes are signed. (byte)0xFF is -1, while bare 0xFF is the
        // int 255, which a byte widened to int can never equal.
        return (response.rsp == (byte)0xFF);
    }

    public static boolean isResponseInProcess(KeylessRideResponse response){
        return (response.rsp == (byte)0x01);
    }
}
