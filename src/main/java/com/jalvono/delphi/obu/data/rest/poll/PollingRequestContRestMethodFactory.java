/*
 * Guice assisted-inject factory; because all three arguments are Strings, only the matching
 * @Assisted names tell them apart.
 */
package com.jalvono.delphi.obu.data.rest.poll;

import com.google.inject.assistedinject.Assisted;

public interface PollingRequestContRestMethodFactory {
    PollingRequestContRestMethod create(@Assisted("userId") String userId,
                                        @Assisted("vehicleId") String vehicleId,
                                        @Assisted("requestToken") String requestToken);
}
