package com.jalvono.delphi.obu.data.db.alert;

import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

import java.util.List;

public interface VehicleAlertsDBWriter {

	/**
	 * Saves the alerts of a vehicle, optionally deleting its existing alerts first.
	 *
	 * @param vehicleId
	 * @param vehicleAlerts
	 * @param deleteOnly
	 */
	public void save(String vehicleId, List<VehicleAlert> vehicleAlerts, boolean deleteOnly);

	/**
	 * The id is stored as its decimal string, so 42 and "42" address the same rows.
	 */
	public void save(long vehicleId, List<VehicleAlert> vehicleAlerts, boolean deleteOnly);

	/**
	 * A null or empty id list gives an empty VehicleAlerts.
	 */
	public VehicleAlerts getVehicleAlerts(List<String> vehicleAlertIds);
}
