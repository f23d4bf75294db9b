/*
 * A vehicle with eight descriptive strings and three flags, compared by value. equals and hashCode
 * both cover all eleven fields, so two Vehicles match only when every field matches. All fields
 * are public and mutable, so changing one after a Vehicle goes into a hash set or becomes a map
 * key changes its hash.
 */
package com.jalvono.delphi.obu.domain.model.core;

import org.apache.commons.lang.StringUtils;

/**
 * Model class for the vehicle object
 */
public class Vehicle {
    public String vehicleId;
    public String model;
    public String year;
    public String vin;
    public String nickname;
    public String description;
    public String friendlyName;
    public String connectedObuId;
    public boolean isConnected;
    public boolean isCurrentVehicle;
    public boolean isVisible;

    /**
     * Parameter order differs from field order: vehicleId and connectedObuId come after
     * friendlyName, so arguments must be passed by position with care.
     */
    public Vehicle(String model, String year, String vin, String nickname, String description, String friendlyName,
            String vehicleId, String connectedObuId, boolean isConnected, boolean isCurrentVehicle, boolean isVisible) {
        this.model = model;
        this.year = year;
        this.vin = vin;
        this.nickname = nickname;
        this.description = description;
        this.friendlyName = friendlyName;
        this.vehicleId = vehicleId;
        this.connectedObuId = connectedObuId;
        this.isConnected = isConnected;
        this.isCurrentVehicle = isCurrentVehicle;
        this.isVisible = isVisible;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        // instanceof is already false for null, and it also accepts subclasses of Vehicle.
        if ((o != null) && (o instanceof Vehicle)) {
            Vehicle vehicle = (Vehicle) o;
            // StringUtils.equals treats two nulls as equal and null against a value as unequal, so
            // absent fields compare without throwing.
            if (StringUtils.equals(vehicleId, vehicle.vehicleId) && StringUtils.equals(model, vehicle.model)
                    && StringUtils.equals(year, vehicle.year) && StringUtils.equals(vin, vehicle.vin)
                    && StringUtils.equals(nickname, vehicle.nickname)
                    && StringUtils.equals(description, vehicle.description)
                    && StringUtils.equals(friendlyName, vehicle.friendlyName)
                    && StringUtils.equals(connectedObuId, vehicle.connectedObuId)
                    && isConnected == vehicle.isConnected && isCurrentVehicle == vehicle.isCurrentVehicle
                    && isVisible == vehicle.isVisible) {
                isEqual = true;
            }

        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running total by 31 and adds one field's hash, with null
        // strings adding 0. Starting from 1 with vehicleId null gives 31*1+0 = 31, and a null
        // model next gives 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((vehicleId == null) ? 0 : vehicleId.hashCode());
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        result = prime * result + ((year == null) ? 0 : year.hashCode());
        result = prime * result + ((vin == null) ? 0 : vin.hashCode());
        result = prime * result + ((nickname == null) ? 0 : nickname.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((friendlyName == null) ? 0 : friendlyName.hashCode());
        result = prime * result + ((connectedObuId != null) ? connectedObuId.hashCode() : 0);
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (isConnected ? 1231 : 1237);
        result = prime * result + (isCurrentVehicle ? 1231 : 1237);
        result = prime * result + (isVisible ? 1231 : 1237);
        return result;
    }
}
