/*
 * Turns raw engine readings into display-ready text, mostly strings with unit labels taken from
 * the app's string resources through the supplied Context. The long constructor pushes each raw
 * argument through its matching setter, so the formatting rules live only in the setters and a
 * later setter call reformats one value the same way. Boolean flags are kept as the text "true" or
 * "false" rather than as booleans. A few values stay numeric: acceleration, mass air flow,
 * odometer miles and oil life.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvono.delphi.obu.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("serial")
public class VehicleEngineStatusFormatted {

	private float accelerationXYZ;
	private String batteryCondition;
	private String batteryDataMaskEnabled;
	private String batteryPercentage;
	private String batteryVoltage;
    private String coolantTemperature;
	private String engineRPM;
	private String fuelCostCADPerL;
	private String fuelCostUSDPerG;
	private String fuelDataMaskEnabled;
	private String fuelLevel;
	private String ignitionStateON;
	private String lastFillupDate;
	private int  massAirFlow;
    private String mileageLPer100KM;	
	private String mileageMPG;
	/**
	 * Kept as a raw double; unlike the fuel and mileage values, no unit or rounding is applied
	 * here.
	 */
	private double odometerMiles;
    /**
     * Public and numeric, so it can be read directly without a getter.
     */
    public double oilLifePercentage;
    private boolean isOdometerReadOnly;


    /**
     * Leaves every field at its Java default (null strings, zero numbers, false).
     */
    public VehicleEngineStatusFormatted() {}

	public VehicleEngineStatusFormatted(Context context,
										float accelerationXYZ,
										float batteryPercentageAsDecimal,
										String batteryVoltage,
					                    float coolantTemperature,
										int engineRPM,
										float fuelCostCADPerL,
										float fuelCostUSDPerG,
										String fuelLevel,
										boolean ignitionStateON,
										Date lastFillupDate,
										int massAirFlow,
										float mileageLPer100KM,
										float mileageMPG,
                                        double odometerMiles,
										boolean batteryVoltageDataMaskEnabled,
                                        boolean fuelDataMaskEnabled,
										boolean isOdometerReadOnly,
                                        double oilLifePercentage) {

		setAccelerationXYZ(accelerationXYZ);
		// The battery fraction is scaled to a percentage but not rounded, so 0.5f becomes "50.0"
		// with no percent sign.
		setBatteryPercentage(String.valueOf(batteryPercentageAsDecimal * 100));
		setBatteryVoltage(batteryVoltage);
        setCoolantTemperature(context, coolantTemperature);
		setEngineRPM(context, engineRPM);
		setFuelCostCADPerL(context, fuelCostCADPerL);
		setFuelCostUSDPerG(context, fuelCostUSDPerG);
		setFuelLevel(fuelLevel);
		setIgnitionStateON(ignitionStateON);
		setLastFillupDate(lastFillupDate);
		setMassAirFlow(massAirFlow);
		setMileageLPer100KM(context, mileageLPer100KM);
		setMileageMPG(context, mileageMPG);
		setOdometerMiles(odometerMiles);
        setFuelDataMaskEnabled(fuelDataMaskEnabled);
		setBatteryDataMaskEnabled(batteryVoltageDataMaskEnabled);
		// Assigned directly because no setter exists for it; batteryCondition is always blank from
		// this constructor.
		this.isOdometerReadOnly = isOdometerReadOnly;
		this.batteryCondition = "";
        setOilLifePercentage(oilLifePercentage);
	}

	/**
	 * @param accelerationXyz the accelerationXYZ to set
	 */
	public void setAccelerationXYZ(float accelerationXyz) {
		accelerationXYZ = accelerationXyz;
	}

	/**
	 * @param batteryPercentage the batteryPercentage to set
	 */
	public void setBatteryPercentage(String batteryPercentage) {
		this.batteryPercentage = batteryPercentage;
	}

	/**
	 * @param batteryVoltage the batteryVoltage to set
	 */
	public void setBatteryVoltage(String batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	/**
	 * @param coolantTemperature the coolantTemperature to set
     */
	public void setCoolantTemperature(Context context, float coolantTemperature) {
		// Only the float text is stored, with no unit label; 90.5f becomes "90.5". The Context
		// parameter is not used by this method.
		this.coolantTemperature = String.valueOf(coolantTemperature);
	}

	/**
	 * @param engineRPM the engineRPM to set
	 */
	public void setEngineRPM(Context context, int engineRPM) {
		String units = context.getString(R.string.obu__unit_rpm);
		// The unit is appended with no space, so 2500 becomes "2500" followed directly by the RPM
		// label.
		this.engineRPM = String.valueOf(engineRPM)+units;
	}

	/**
	 * @param fuelCostCADPerL the fuelCostCADPerL to set
	 */
	@SuppressLint("DefaultLocale")
    public void setFuelCostCADPerL(Context context, float fuelCostCADPerL) {
		// The pattern keeps at most two fraction digits and drops trailing zeros, and because the
		// integer part is optional 0.5f comes out as ".5"; 1.239f comes out as "1.24". Digits and
		// the decimal separator follow the default locale.
		DecimalFormat formatter = new DecimalFormat("####.##");
		String dollarUnits = context.getString(R.string.obu__unit_dollars);
		String convertUnits = context.getString(R.string.obu__unit_perLitre);
		// The text is ordered dollar label, number, then per-litre label, for example "$" + "1.5"
		// + "/L" if those are the resource values.
		String units =  dollarUnits+formatter.format(fuelCostCADPerL)+convertUnits;
		this.fuelCostCADPerL = units;
	}

	/**
	 * @param fuelCostUSDPerG the fuelCostUSDPerG to set
	 */
	@SuppressLint("DefaultLocale")
    public void setFuelCostUSDPerG(Context context, float fuelCostUSDPerG) {
		DecimalFormat formatter = new DecimalFormat("####.##");
		String dollarUnits = context.getString(R.string.obu__unit_dollars);
		String convertUnits = context.getString(R.string.obu__unit_perGallon);
		// Built the same way as the per-litre cost, but closed with the per-gallon label.
		String units =  dollarUnits+formatter.format(fuelCostUSDPerG)+convertUnits;
		this.fuelCostUSDPerG = units;
	}

	/**
	 * @param fuelLevel the fuelLevel to set
	 */
	public void setFuelLevel(String fuelLevel) {
		this.fuelLevel = fuelLevel;
	}

	/**
	 * @param ignitionStateON the ignitionStateON to set
	 */
	public void setIgnitionStateON(boolean ignitionStateON) {
		// Stored as text so it can be used as a display string; the result is always "true" or
		// "false".
		if (ignitionStateON==true) {
			this.ignitionStateON = Boolean.toString(true);
		} else {
			this.ignitionStateON = Boolean.toString(false);
		}
	}

	/**
	 * @param lastFillupDate the lastFillupDate to set
	 */
	@SuppressLint("SimpleDateFormat")
    public void setLastFillupDate(Date lastFillupDate) {
		// "MMMM d" gives the full month name and day of month with no year, in the device locale,
		// for example "March 5". The date must not be null, since it is handed straight to the
		// formatter.
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM d", Locale.getDefault());
		this.lastFillupDate = formatter.format(lastFillupDate);
	}

	/**
	 * @param massAirFlow the massAirFlow to set
	 */
	public void setMassAirFlow(int massAirFlow) {
		this.massAirFlow = massAirFlow;
	}

	/**
	 * @param mileageLPer100KM the mileageLPer100KM to set
	 */
	public void setMileageLPer100KM(Context context, float mileageLPer100KM) {
		String convertUnits = context.getString(R.string.obu__unit_litresPer100Km);
		// Math.round on a float returns an int with halves rounded up, so 7.5f becomes "8",
		// followed by a space and the litres-per-100-km label.
		this.mileageLPer100KM = String.valueOf(Math.round(mileageLPer100KM))+" "+convertUnits;
	}

	/**
	 * @param mileageMPG the mileageMPG to set
	 */
	public void setMileageMPG(Context context, float mileageMPG) {
		String convertUnits = context.getString(R.string.obu__unit_milesPerGallon);
		// Rounded like the metric figure; 31.4f becomes "31" plus a space and the miles-per-gallon
		// label.
		this.mileageMPG = String.valueOf(Math.round(mileageMPG))+" "+convertUnits;
	}

	/**
	 * @param odometerMiles the odometerMiles to set
	 */
	public void setOdometerMiles(double odometerMiles) {
		this.odometerMiles = odometerMiles;
	}


    /**
     * @param fuelDataMaskEnabled flag to display data masking on fuel data elements
     */
    public void setFuelDataMaskEnabled(boolean fuelDataMaskEnabled) {
        // Same "true"/"false" text encoding as the ignition flag.
        this.fuelDataMaskEnabled = fuelDataMaskEnabled ? Boolean.toString(true) : Boolean.toString(false);
	}
	
	/**
	 * @param batteryDataMaskEnabled the batteryDataMaskEnabled
	 */
	public void setBatteryDataMaskEnabled(boolean batteryDataMaskEnabled) {
		this.batteryDataMaskEnabled = batteryDataMaskEnabled ? Boolean.toString(true) : Boolean.toString(false);
	}

	public boolean isOdometerReadOnly() {
		return this.isOdometerReadOnly;
	}

    public void setOilLifePercentage(double oilLifePercentage) {
        this.oilLifePercentage = oilLifePercentage;
    }
}
