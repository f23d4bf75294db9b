/*
 * Defines how callers follow whether the keyfob Bluetooth service is running or stopped, by
 * registering listeners that are told the status.
 */
package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

public interface BluetoothServiceManager {
	interface OnBluetoothServiceChangedListener {
		public void onBluetoothServiceChanged(BluetoothServiceStatus bluetoothServiceStatus);
	}

	public enum BluetoothServiceStatus {
		RUNNING,
		STOPPED
	}

	public void addListener(OnBluetoothServiceChangedListener listener);
	public void removeListener(OnBluetoothServiceChangedListener listener);
}
