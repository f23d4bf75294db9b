/*
 * Assisted-injection factory that builds an authorization monitor for the given device name.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import com.google.inject.assistedinject.Assisted;

public interface BluetoothDeviceAuthorizationMonitorFactory {

    public BluetoothDeviceAuthorizationMonitor create(@Assisted("name") String name);
}
