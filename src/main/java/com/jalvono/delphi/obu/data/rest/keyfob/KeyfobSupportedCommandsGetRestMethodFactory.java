/*
 * Declares the factory method. All three arguments are Strings, so the @Assisted names are what
 * tell them apart, and each name must match its constructor parameter.
 */
package com.jalvono.delphi.obu.data.rest.keyfob;

import com.google.inject.assistedinject.Assisted;

public interface KeyfobSupportedCommandsGetRestMethodFactory {
    KeyfobSupportedCommandsGetRestMethod create(@Assisted("userId") String userId,
                                                @Assisted("vehicleId") String vehicleId,
                                                @Assisted("obuId") String obuId);
}
