/*
 * Assisted-inject factory for SetBluetoothStatusRestMethod; Guice matches the userId, obuId and
 * bluetoothDeviceStatus arguments to the constructor by their @Assisted names.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;

public interface SetBluetoothStatusRestMethodFactory {

	SetBluetoothStatusRestMethod create(@Assisted("userId") String userId, @Assisted("obuId") String obuId, @Assisted("bluetoothDeviceStatus") BluetoothDeviceStatus bluetoothDeviceStatus);

}
