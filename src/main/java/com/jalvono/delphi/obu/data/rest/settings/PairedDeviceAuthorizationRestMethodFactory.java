package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;

public interface PairedDeviceAuthorizationRestMethodFactory {
	public PairedDeviceAuthorizationRestMethod create(@Assisted("extendedPairedDevice")
	ExtendedPairedDevice extendedPairedDevice);
}
