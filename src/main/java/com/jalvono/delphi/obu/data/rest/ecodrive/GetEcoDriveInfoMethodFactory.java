/*
 * Declares create, whose argument becomes the complete request URL of GetEcoDriveInfoMethod.
 */
package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.inject.assistedinject.Assisted;

public interface GetEcoDriveInfoMethodFactory {
    GetEcoDriveInfoMethod create(
            @Assisted("url") String categoryType);
}
