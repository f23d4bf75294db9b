/*
 * Immutable snapshot of a vehicle's engine and fuel readings, typed as a Resource, with a toString
 * that lists the readings for logging.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.Date;

public class VehicleEngineStatus implements Resource {

    /**
     * Primitive fields always hold a number, while the boxed batteryVoltage and fuelLevel can also
     * hold null.
     */
    public final float accelerationXYZ;
    public final float batteryPercentage;
    public final Float batteryVoltage;
    public final float coolantTemperature;
    public final int engineRPM;
    public final float fuelCostCADPerL;
    public final float fuelCostUSDPerG;
    public final Integer fuelLevel;
    public final boolean ignitionStateON;
    public final Date lastFillupDate;
    public final int massAirFlow;
    public final float mileageLPer100KM;
    public final float mileageMPG;
    public final double odometer;
    public final Date odometerLastUpdated;
    public final boolean isOdometerReadOnly;
    public final double oilLifePercentage;
    public final Date oilLifePercentageLastUpdated;
    public final Date dateObserved;


    /**
     * Sets neutral defaults: zero readings, ignition off and null for most dates. The last fill-up
     * date is the moment of construction, and oil life is -100, a value outside the 0 to 100 range
     * of a percentage that a caller can tell apart from a real reading.
     */
    public VehicleEngineStatus() {
        this.accelerationXYZ = 0;
        this.batteryPercentage = 0;
        this.batteryVoltage = 0.0f;
        this.coolantTemperature = 0;
        this.engineRPM = 0;
        this.fuelCostCADPerL = 0;
        this.fuelCostUSDPerG = 0;
        this.fuelLevel = 0;
        this.ignitionStateON = false;
        this.lastFillupDate = new Date();
        this.massAirFlow = 0;
        this.mileageLPer100KM = 0;
        this.mileageMPG = 0;
        this.odometer = 0d;
        this.odometerLastUpdated = null;
        this.isOdometerReadOnly = false;
        this.oilLifePercentage = -100d;
        this.oilLifePercentageLastUpdated = null;
        this.dateObserved = null;
    }

    @Override
    public String toString() {
        return "VehicleEngineStatus{" +
                "accelerationXYZ=" + accelerationXYZ +
                ", batteryPercentage=" + batteryPercentage +
                ", batteryVoltage=" + batteryVoltage +
                ", coolantTemperature=" + coolantTemperature +
                ", engineRPM=" + engineRPM +
                ", fuelCostCADPerL=" + fuelCostCADPerL +
                ", fuelCostUSDPerG=" + fuelCostUSDPerG +
                ", fuelLevel=" + fuelLevel +
                ", ignitionStateON=" + ignitionStateON +
                ", lastFillupDate=" + lastFillupDate +
                ", massAirFlow=" + massAirFlow +
                ", mileageLPer100KM=" + mileageLPer100KM +
                ", mileageMPG=" + mileageMPG +
                ", odometer=" + odometer +
                ", odometerLastUpdated=" + odometerLastUpdated +
                ", isOdometerReadOnly=" + isOdometerReadOnly +
                ", oilLifePercentage=" + oilLifePercentage +
                ", oilLifePercentageLastUpdated=" + oilLifePercentageLastUpdated +
                '}';
    }
}
