/*
 * Orders vehicles for the hide/show list by delegating each comparison to VehicleTitleCompareUtil,
 * always passing true as its third argument.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.model;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.util.VehicleTitleCompareUtil;

import java.util.Comparator;

public class HideShowVehicleComparator implements Comparator<Vehicle> {

    @Override
    public int compare(Vehicle vehicle1, Vehicle vehicle2) {
        return VehicleTitleCompareUtil.compare(vehicle1, vehicle2, true);
    }
}
