/*
 * Marker type with no members, implemented by the send-and-wait response holder.
 */
package com.jalvono.delphi.obu.bluetooth;

public interface BluetoothSendAndWaitForResponse {
}
