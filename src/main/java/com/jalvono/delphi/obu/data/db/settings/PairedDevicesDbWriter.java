package com.jalvono.delphi.obu.data.db.settings;

import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;

/**
 * Methods used to save paired Bluetooth device data into the database
 */
public interface PairedDevicesDbWriter {

	/**
	 * Inserts the paired devices data into the database
	 *
	 * @param pairedDevices {@link PairedDevices} object containing the paired devices to be saved into the database
	 * @param deleteExisting Flag indicating if the current data should be removed first from the database
	 */
	void save(PairedDevices pairedDevices, boolean deleteExisting);

	/**
	 * Gets an {@link ExtendedPairedDevice} object as input and saves  its values into the DB.
	 *
	 * @param saveDevice an {@link ExtendedPairedDevice} object with updated values that will be set in the database.
	 */
	void update(ExtendedPairedDevice saveDevice);

}
