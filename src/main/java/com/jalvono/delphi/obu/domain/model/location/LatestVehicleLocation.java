/*
 * VehicleLocation plus a public, mutable reference to the current LiveTrackingState.
 */
package com.jalvono.delphi.obu.domain.model.location;

import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

public class LatestVehicleLocation extends VehicleLocation {
    
    public LiveTrackingState currentLiveTrackingState;
}
