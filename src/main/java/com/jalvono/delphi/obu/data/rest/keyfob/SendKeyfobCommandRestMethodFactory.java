/*
 * Declares the factory method. userId and vehicleId are both Strings, so their @Assisted names are
 * what keep them apart, and each must match its constructor parameter.
 */
package com.jalvono.delphi.obu.data.rest.keyfob;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

public interface SendKeyfobCommandRestMethodFactory {
    SendKeyfobCommandRestMethod create(
            @Assisted("userId") String userId,
            @Assisted("vehicleId") String vehicleId,
            @Assisted("keylessRideCommand") KeylessRideCommand keylessRideCommand);
}
