/*
 * Assisted-injection factory that creates a message sender bound to the profile passed in.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.bluetooth.BluetoothObuProfile;

public interface ObuMessageSenderFactory {
	public ObuMessageSender create(
			@Assisted("BluetoothObuProfile") BluetoothObuProfile obuProfile);
}
