/*
 * Defines how keyfob commands are watched: monitoring starts per user, vehicle and device; a
 * generalized command can be looked up among the supported ones; and a listener is told about
 * updates.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

public interface KeyfobCommandsMonitor {

	void startMonitoring(String userId, String vehicleId, String deviceId);

	KeylessRideCommand getSupportedCommand(KeylessRideCommand.KeylessRideGeneralizedCommand cmd);

	interface KeyfobCommandsMonitorListener {

		void onCommandsUpdated();
	}

}
