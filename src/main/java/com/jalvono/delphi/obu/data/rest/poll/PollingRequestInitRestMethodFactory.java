/*
 * Guice assisted-inject factory; the @Assisted names must match the constructor's, because they
 * alone separate the three String arguments.
 */
package com.jalvono.delphi.obu.data.rest.poll;

import com.google.inject.assistedinject.Assisted;

public interface PollingRequestInitRestMethodFactory {
    PollingRequestInitRestMethod create(@Assisted("userId") String userId,
                                        @Assisted("vehicleId") String vehicleId,
                                        @Assisted("requestType") String requestType);
}
