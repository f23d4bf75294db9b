/*
 * Guice assisted-inject factory; the label names must match the constructor's, and vehicleIds may
 * be null.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

import java.util.List;

import javax.annotation.Nullable;

public interface VehicleLocationsRestMethodFactory {
	VehicleLocationsRestMethod create(@Assisted("userId") long id,@Assisted("vehicleIds")  @Nullable List<String> vehicleIds);
}
