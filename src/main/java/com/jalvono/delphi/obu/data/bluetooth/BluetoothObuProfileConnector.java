package com.jalvono.delphi.obu.data.bluetooth;

import com.jalvono.delphi.obu.bluetooth.BluetoothObuProfile;

/**
 * The {@link BluetoothObuProfileConnector} manages a connection to {@link BluetoothObuProfile}. This is
 * achieved by performing any necessary thread synchronization and returning any connected BluetoothObuProfile.
 */
public interface BluetoothObuProfileConnector {
	/**
	 * Callers must handle a null result, which DefaultBluetoothObuProfileConnector returns when
	 * the profile is not connected.
	 */
	public BluetoothObuProfile connect();
}
