/*
 * Declares create, which takes the vehicle id that GetEcoDriveDataRestMethod puts into its path.
 */
package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.inject.assistedinject.Assisted;

public interface GetEcoDriveDataRestMethodFactory {
    GetEcoDriveDataRestMethod create(
            @Assisted("vehicleId") String vehicleId);
}
