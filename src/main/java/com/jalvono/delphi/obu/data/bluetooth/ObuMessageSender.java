/*
 * Declares sending a raw message to a Bluetooth device, reporting failure through
 * BluetoothServiceSentFailedException.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jalvono.delphi.obu.bluetooth.BluetoothServiceSentFailedException;

public interface ObuMessageSender {
	public void send(BluetoothDevice device, byte[] message)
			throws BluetoothServiceSentFailedException;
}
