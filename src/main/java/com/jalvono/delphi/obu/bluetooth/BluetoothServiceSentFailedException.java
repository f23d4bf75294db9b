/*
 * Checked error that carries a detail message for a failed send.
 */
package com.jalvono.delphi.obu.bluetooth;

public class BluetoothServiceSentFailedException extends Throwable {

    public BluetoothServiceSentFailedException(String detailMessage) {
        super(detailMessage);
    }
}
