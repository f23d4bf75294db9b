package com.jalvono.delphi.obu.data.db.ecodrive;

import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;

/**
 * Interface of class to save EcoDrive data to the database
 *
 */
public interface EcoDriveDbWriter {

	void save(String vehicleId, EcoDrive data, boolean userInitiated);
	
	/**
	 * Writes only the score, trend and goodness of the vehicle's summary row.
	 */
	void saveEcoDriveScore(String vehicleId, EcoDrive ecoDrive);

}
