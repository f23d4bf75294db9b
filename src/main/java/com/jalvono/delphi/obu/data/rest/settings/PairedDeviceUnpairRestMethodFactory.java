/*
 * Assisted-inject factory; Guice matches each argument to the constructor parameter with the same
 * @Assisted name.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

public interface PairedDeviceUnpairRestMethodFactory {

	PairedDeviceUnpairRestMethod create(@Assisted("userId") String userId, @Assisted("obuId") String obuId, @Assisted("deviceId") int deviceId);

}
