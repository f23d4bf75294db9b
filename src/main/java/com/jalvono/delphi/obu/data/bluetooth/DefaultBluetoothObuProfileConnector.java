package com.jalvono.delphi.obu.data.bluetooth;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.bluetooth.BluetoothObuProfile;
import com.jalvono.delphi.obu.bluetooth.BluetoothProfile;

/**
 * Bridges the profile's asynchronous service callbacks to the blocking connect call.
 */
public class DefaultBluetoothObuProfileConnector implements BluetoothProfile.ServiceListener,
		BluetoothObuProfileConnector {

	private BluetoothObuProfile obuProfile;
	private Boolean isServiceConnected;
	private boolean callbackReceived;

	@Inject
	public DefaultBluetoothObuProfileConnector(BluetoothObuProfile profile) {
		obuProfile = profile;
		isServiceConnected = false;
	}

	/**
	 * Synchronously retrieves a connected {@link BluetoothObuProfile}. This call will block the
	 * calling thread until the connection is established or until a timeout has been reached.
	 * 
	 */
	@Override
	public synchronized BluetoothObuProfile connect() {

		callbackReceived = false;
		obuProfile.setListener(this);
		obuProfile.initialize();

		// Block thread until the onServiceConnected/onServiceDisconnected
		// callbacks are called or until the wait has timed out
		try {
			// Waits at most 5000 ms. The callbacks wake it through notifyThread, and an
			// interruption is logged and the interrupt flag restored, ending the wait like a timeout.
			long deadline = System.currentTimeMillis() + 5000;
			long remaining = 5000;
			while (!callbackReceived && remaining > 0) {
				wait(remaining);
				remaining = deadline - System.currentTimeMillis();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

		// Return null if not connected, otherwise return a reference to the
		// connected profile
		BluetoothObuProfile _obuProfile = null;
		synchronized (isServiceConnected) {
			if (isServiceConnected) {
				_obuProfile = obuProfile;
			}
		}
		if (_obuProfile == null) {
			// Not connected in time: release the binding initialize() made.
			obuProfile.close();
		}

		return _obuProfile;
	}

	/**
	 * notify requires holding this object's monitor, hence synchronized.
	 */
	private synchronized void notifyThread() {
		callbackReceived = true;
		notify();
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		synchronized (isServiceConnected) {
			isServiceConnected = true;
		}

		notifyThread();
	}

	@Override
	public void onServiceDisconnected(int profile) {
		synchronized (isServiceConnected) {
			isServiceConnected = false;
		}

		notifyThread();
	}

}
