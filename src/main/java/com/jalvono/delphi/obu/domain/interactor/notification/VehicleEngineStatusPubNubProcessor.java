/*
 * Parses a message on a vehicle channel as a VehicleEngineStatus, using a Gson instance with a
 * Unix-epoch date deserializer. A parsed status is saved for that vehicle, and the vehicle's
 * refresh date is then set to the provider's current date. A null message, or one whose text is
 * "null", is skipped. A message that fails to parse is printed and skipped, so neither the
 * database nor the refresh date changes. All of this runs on the caller's thread.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleEngineStatusDBWriter;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.util.JsonUtil;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

public class VehicleEngineStatusPubNubProcessor implements PubNubProcessor {

	private final VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter;
	private final SharedPreferences sharedPreferences;
	private final DateProvider dateProvider;

	@Inject
	VehicleEngineStatusPubNubProcessor(VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter,
									   SharedPreferences sharedPreferences, DateProvider dateProvider) {
		this.vehicleEngineStatusDBWriter = vehicleEngineStatusDBWriter;
		this.sharedPreferences = sharedPreferences;
		this.dateProvider = dateProvider;
	}

	// TODO: everything is done synchronously at the moment!  Fine for now, but could throw an AsyncTask at it
	@Override
    public void process(String channel, Object rawMsg) {
		// The channel name is read as the vehicle id; a channel that is not a number throws
		// NumberFormatException before anything is logged.
		Long vehicleId = Long.parseLong(channel);
    	Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleId, (rawMsg != null ? rawMsg.toString() : null));
		// A JSON null payload arrives as an object whose string form is "null", so it is checked
		// for as well as a Java null.
		if (rawMsg != null && !rawMsg.toString().equals("null")) {
			VehicleEngineStatus vehicleEngineStatus = getVehicleEngineStatus(rawMsg);
			if (vehicleEngineStatus != null) {
				vehicleEngineStatusDBWriter.save(vehicleId, vehicleEngineStatus, true);
				// The refresh date is only set after a successful save, so it reflects the last
				// status actually stored.
				updateVehicleRefreshDate(vehicleId, dateProvider.get());
			}
		}
    }

	private VehicleEngineStatus getVehicleEngineStatus(Object rawMsg) {
		VehicleEngineStatus vehicleEngineStatus = null;
		try {
			vehicleEngineStatus = JsonUtil.getGsonWithUnixEpochDeserializer()
					.fromJson(rawMsg.toString(), VehicleEngineStatus.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return vehicleEngineStatus;
	}

	private void updateVehicleRefreshDate(long vehicleId, Date date) {
		VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(vehicleId), date);
	}
}
