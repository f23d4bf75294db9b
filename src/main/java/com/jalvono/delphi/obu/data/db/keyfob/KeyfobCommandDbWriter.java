/*
 * Contract for saving keyless-ride commands with their status and result per user, vehicle and
 * obuId, and for clearing them all.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

public interface KeyfobCommandDbWriter {

	public void save(String userId, String vehicleId, String obuId, KeylessRideCommand command, Integer status, Integer result, boolean deleteExisting);
	public void clear();

}
