/*
 * Sends messages by writing them through the Bluetooth profile given at creation. A false result
 * from writeData becomes BluetoothServiceSentFailedException, so callers see a failed write as an
 * exception rather than a return value.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.bluetooth.BluetoothObuProfile;
import com.jalvono.delphi.obu.bluetooth.BluetoothServiceSentFailedException;

public class ObuMessageSenderImpl implements ObuMessageSender {

	private BluetoothObuProfile bluetoothObuProfile;

	@Inject
	public ObuMessageSenderImpl(
			@Assisted("BluetoothObuProfile") BluetoothObuProfile obuProfile) {
		bluetoothObuProfile = obuProfile;
	}

	@Override
	public void send(BluetoothDevice device, byte[] message)
			throws BluetoothServiceSentFailedException {
		boolean messageWritten = bluetoothObuProfile.writeData(device, message);
		if (messageWritten == false) {
			throw new BluetoothServiceSentFailedException(
					"Failed to send data to Bluetooth service");
		}
	}
}
