/*
 * Guice assisted-inject factory whose "userId" and "vehicleId" labels must match the
 * constructor's.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface VehicleInfoGetRestMethodFactory {
  VehicleInfoGetRestMethod create(@Assisted("userId") String userId, @Assisted("vehicleId")String vehicleId);
}
