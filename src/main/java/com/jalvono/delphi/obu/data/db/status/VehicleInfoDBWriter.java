/*
 * Persists one vehicle snapshot for a user. A single content-provider batch updates the vehicle
 * row, updates the on-board unit row when its hotspot mode is known, and replaces the vehicle's
 * data-mask rows. Five injected writers then store location, engine status, trouble codes, alerts
 * and recent trips, in that order. The batch is collected in an instance list that save fills and
 * applyOperations empties, so concurrent saves on one instance would share that list. The
 * sub-writers run even when the batch fails, because batch failures are only logged.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleEngineStatusDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;

import java.util.ArrayList;

import roboguice.util.Ln;

public class VehicleInfoDBWriter {

	private ContentResolver contentResolver;

	private VehicleLocationDBWriter vehicleLocationDBWriter;
	private VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter;
	private VehicleAlertsDBWriter vehicleAlertsDBWriter;
	private RecentTripsDBWriter recentTripsDBWriter;
	private DTCDBWriter dtcdbWriter;

	/**
	 * Pending batch operations. save fills the list and the finally block in applyOperations
	 * empties it, so each save starts from an empty list.
	 */
	private ArrayList<ContentProviderOperation> contentProviderOperationList;

	@Inject
	public VehicleInfoDBWriter(ContentResolver contentResolver, VehicleLocationDBWriter vehicleLocationDBWriter,
			VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter, VehicleAlertsDBWriter vehicleAlertsDBWriter,
			RecentTripsDBWriter recentTripsDBWriter, DTCDBWriter dtcdbWriter) {
		this.contentResolver = contentResolver;

		this.vehicleLocationDBWriter = vehicleLocationDBWriter;
		this.vehicleEngineStatusDBWriter = vehicleEngineStatusDBWriter;
		this.vehicleAlertsDBWriter = vehicleAlertsDBWriter;
		this.recentTripsDBWriter = recentTripsDBWriter;
		this.dtcdbWriter = dtcdbWriter;

		contentProviderOperationList = new ArrayList<ContentProviderOperation>();
	}

	public void save(final String userId, final VehicleSnapshot vehicleSnapshot) {

		// String form of the vehicle id, used both as the selection argument and as the key passed
		// to every sub-writer.
		final String VEHICLE_ID = String.valueOf(vehicleSnapshot.vehicleId);

		// update the vehicle record
		vehicleSnapshot.vehicleIdentification.setConnectedDeviceId(vehicleSnapshot.connectedDeviceId);
		// The connected device id was copied into the identification just above, so these values
		// include it. This is an update by vehicle id with no insert after it, so a vehicle that
		// has no row is not created here.
		contentProviderOperationList.add(ContentProviderOperation.newUpdate(DelphiObuContent.VehicleContent.CONTENT_URI)
				.withValues(DelphiObuContent.VehicleContent.getContentValues(userId, vehicleSnapshot.vehicleIdentification))
				.withSelection("vehicleId = ?", new String[] { VEHICLE_ID }).build());

		// update the obu record when the hotspot mode is known
		if (vehicleSnapshot.connectedDevice != null
				&& (vehicleSnapshot.connectedDevice.hotspotMode.equalsIgnoreCase("DISABLED") || vehicleSnapshot.connectedDevice.hotspotMode
						.equalsIgnoreCase("ENABLED"))) {
			// Runs only when hotspotMode is DISABLED or ENABLED, in any letter case; any other
			// value skips the unit update. The selection also requires the unit row to belong to
			// this user.
			contentProviderOperationList.add(ContentProviderOperation.newUpdate(DelphiObuContent.ObuContent.CONTENT_URI)
					.withValues(DelphiObuContent.ObuContent.getContentValues(userId, vehicleSnapshot.connectedDevice))
					.withSelection("obuId = ? AND userId = ?", new String[] { String.valueOf(vehicleSnapshot.connectedDevice.obuId), userId }).build());
		}

		// delete all DataMasks related to the vehicle
		contentProviderOperationList.add(ContentProviderOperation.newDelete(DelphiObuContent.DataMaskContent.CONTENT_URI)
				.withSelection("vehicleId = ?", new String[] { VEHICLE_ID }).build());

		// add a new record to DataMask Content
		if (vehicleSnapshot.dataMaskList != null && !vehicleSnapshot.dataMaskList.isEmpty()) {
			// The delete queued above comes before these inserts in the same batch. When the batch
			// applies, the vehicle's mask rows become exactly this list, and a null or empty list
			// leaves it with none.
			for (DataMask dataMask : vehicleSnapshot.dataMaskList) {
				contentProviderOperationList.add(ContentProviderOperation.newInsert(DelphiObuContent.DataMaskContent.CONTENT_URI)
						.withValues(DelphiObuContent.DataMaskContent.getContentValues(VEHICLE_ID, dataMask.available, dataMask.categoryEnum)).build());
			}
		}

		// apply the operations
		applyOperations();

		// Runs after the batch whatever its outcome; the first writer gets false and the other
		// four get true.
		vehicleLocationDBWriter.save(VEHICLE_ID, vehicleSnapshot.vehicleLocation, false);
		vehicleEngineStatusDBWriter.save(VEHICLE_ID, vehicleSnapshot.vehicleEngineStatus, true);
		dtcdbWriter.save(VEHICLE_ID, vehicleSnapshot.diagnosticTroubleCodeList, true);
		vehicleAlertsDBWriter.save(VEHICLE_ID, vehicleSnapshot.vehicleAlerts, true);
		recentTripsDBWriter.save(VEHICLE_ID, vehicleSnapshot.recentTripList, true);
	}

	/**
	 * Sends the queued operations to the provider authority in one applyBatch call. Any exception
	 * is logged at debug level and not rethrown, so save carries on to the sub-writers.
	 */
	private void applyOperations() {
		try {
			contentResolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", contentProviderOperationList);
		}
		catch (Exception e) {
			Ln.d(e);
		}
		finally {
			// operations already applied must not be replayed by the next save
			contentProviderOperationList.clear();
		}
	}

}
