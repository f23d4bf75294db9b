/*
 * Holds one observed vehicle position as final fields. The field-list constructor copies its
 * arguments as given, while the no-argument one fills every number with zero and the date with
 * null. toString prints only latitude, longitude, speed and date, for logging.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.Date;

/**
 * Immutable
 */
@SuppressWarnings("serial")
public class VehicleLocation implements Resource {

	public final float angleUncertainty;
	public final Date dateObserved;
	public final float heading;
	public final double latitude;
	public final double longitude;
	public final int speed;
	public final float uncertaintyAltitude;
	public final float uncertaintyRadius;
	public final float xUncertainty;
	public final float yUncertainty;
	public final long vehicleId;

	/**
	 * Every field is final, so this constructor must set each one; zero values and a null date
	 * mean no position has been observed.
	 */
	public VehicleLocation() {
		super();
		this.angleUncertainty = 0;
		this.dateObserved = null;
		this.heading = 0;
		this.latitude = 0;
		this.longitude = 0;
		this.speed = 0;
		this.uncertaintyAltitude = 0;
		this.uncertaintyRadius = 0;
		this.xUncertainty = 0;
		this.yUncertainty = 0;
		this.vehicleId = 0;
	}

	public VehicleLocation(float angleUncertainty, Date dateObserved,
			float heading, double latitude, double longitude, int speed,
			float uncertaintyAltitude, float uncertaintyRadius, 
			float xUncertainty, float yUncertainty, long vehicleId) {

		this.angleUncertainty = angleUncertainty;
		this.dateObserved = dateObserved;
		this.heading = heading;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.uncertaintyAltitude = uncertaintyAltitude;
		this.uncertaintyRadius = uncertaintyRadius;
		this.xUncertainty = xUncertainty;
		this.yUncertainty = yUncertainty;
		this.vehicleId = vehicleId;
	}

	@Override
	public String toString() {
		// Each line after the heading starts with a space, a newline and a space.
		String next = " \n ";
		StringBuilder sb = new StringBuilder();
		sb.append("\nVehicleLocation");
		sb.append(next).append("lat-long: ").append(latitude).append(",").append(longitude);
		sb.append(next).append("speed: ").append(speed);
		sb.append(next).append("dateObserved: ").append(dateObserved);
		return sb.toString();
	}
	

}
