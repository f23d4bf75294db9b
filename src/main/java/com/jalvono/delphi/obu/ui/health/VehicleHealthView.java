/*
 * Callbacks the presenter uses to show codes and read the user's time format.
 */
package com.jalvono.delphi.obu.ui.health;

import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;

import java.util.List;

public interface VehicleHealthView {
    void addVehicleHealthItems(List<VehicleHealthFormatted> vehicleHealthItems);
    String getTimeFormat();
}
