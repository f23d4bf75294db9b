/*
 * Lifecycle calls an EcoDrive screen makes on its presenter: bind, start for a vehicle, unbind,
 * release.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;

public interface EcoDrivePresenter {
    void attach(EcoDriveActivity ecoDriveActivity);
    void detach();
    void init(Vehicle selectedVehicle);
    void destroy();
}
