/*
 * Holds the reply to a pending send: setResponse stores the data, marks it as notified and wakes
 * one thread waiting on this object.
 */
package com.jalvono.delphi.obu.bluetooth;

public class BluetoothObuSendAndWaitForResponse implements BluetoothSendAndWaitForResponse {

    final static String TAG = BluetoothObuSendAndWaitForResponse.class.getSimpleName();

    private byte[] response;
    private boolean wasNotified;

    boolean inProgress;

    final synchronized void setResponse(byte[] response) {
        this.response = response;
        wasNotified = true;
        notify();
    }

    final synchronized byte[] getResponse() {
        return response;
    }
}
