/*
 * A single dated eco-drive score for a vehicle.
 */
package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.jalvono.delphi.obu.domain.model.BaseEntity;

import java.util.Date;

public class EcoDriveScore extends BaseEntity implements Comparable<EcoDriveScore>{
	
	public String vehicleId;
	public float score = 0;
	public Date date = null;

	public EcoDriveScore(){
		super();
	}

	@Override
	public int compareTo(EcoDriveScore compareScore) {
		// Compares the other date to this one, reversed, so sorting puts the latest date first.
		// Both dates must be non-null.
		return compareScore.date.compareTo(date);
	}	
	
	@Override
	public String toString () {
		// Calls date.toString(), so date must be set before printing.
		return "vehicleId = " + vehicleId + ", score = " + score + ", date = " + date.toString();
	}
}
