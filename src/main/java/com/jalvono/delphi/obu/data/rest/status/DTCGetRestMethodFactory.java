/*
 * Assisted-inject factory that passes the caller's userId and vehicleId into DTCGetRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface DTCGetRestMethodFactory {
    DTCGetRestMethod create(@Assisted(value = "userId") long userId, @Assisted(value = "vehicleId") long vehicleId);
}
