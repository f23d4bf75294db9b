/*
 * Assisted-inject factory that passes the caller's userId and vehicleId into DTCDeleteRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface DTCDeleteRestMethodFactory {
    DTCDeleteRestMethod create(@Assisted(value = "userId") long userId, @Assisted(value = "vehicleId") long vehicleId);
}
