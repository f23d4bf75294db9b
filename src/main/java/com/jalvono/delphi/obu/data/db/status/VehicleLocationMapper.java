/*
 * Copies a vehicle location's fields into ContentValues keyed by column name, for a provider
 * insert or update.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentValues;

import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;

public class VehicleLocationMapper {

	private final VehicleLocation vehicleLocation;

	public VehicleLocationMapper(VehicleLocation vehicleLocation) {
		this.vehicleLocation = vehicleLocation;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("heading", vehicleLocation.heading);
		values.put("latitude", vehicleLocation.latitude);
		values.put("longitude", vehicleLocation.longitude);
		values.put("speed", vehicleLocation.speed);
		// The angleUncertainty field is stored under the column uncertaintyAngle.
		values.put("uncertaintyAngle", vehicleLocation.angleUncertainty);
		values.put("uncertaintyAltitude", vehicleLocation.uncertaintyAltitude);
		values.put("uncertaintyRadius", vehicleLocation.uncertaintyRadius);
		values.put("xUncertainty", vehicleLocation.xUncertainty);
		values.put("yUncertainty", vehicleLocation.yUncertainty);

		// With no observed date the key is left out, so an update keeps the column's current
		// value. Otherwise the getTime() value is stored.
		if (vehicleLocation.dateObserved != null) {
			values.put("dateObserved", vehicleLocation.dateObserved.getTime());
		}

		return values;
	}

}
