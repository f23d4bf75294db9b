/*
 * Stores the alerts of a vehicle through the content resolver and loads alerts back by row id.
 * save queues an optional delete of the vehicle's rows plus one insert per alert and runs them as
 * one batch, tagging each row with the given vehicle id. getVehicleAlerts builds an IN selection
 * over the ids and maps each cursor row to a VehicleAlert.
 */
package com.jalvono.delphi.obu.data.db.alert;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.alert.AlertKeyValuePair;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VehicleAlertsDBWriterImpl extends AbstractDBWriter implements VehicleAlertsDBWriter {

	private static final Uri CONTENT_URI = DelphiObuContent.AlertContent.CONTENT_URI;
	private static final String[] PROJECTION = DelphiObuContent.AlertContent.CONTENT_PROJECTION;

	@Inject
	public VehicleAlertsDBWriterImpl(final ContentResolver cr) {
		super(cr);
	}

	@Override
	public void save(final String vehicleId, final List<VehicleAlert> vehicleAlerts, final boolean deleteOnly) {
		// Optionally delete all alerts of the vehicle, then insert the given ones
		if (vehicleAlerts != null) {
			if (deleteOnly) {
				newDeleteOperation(CONTENT_URI, "vehicleId = ?", new String[] { vehicleId });
			}
			final ContentValues[] valueses = convertToContentValuesArray(vehicleId, vehicleAlerts);
			newInsertOperations(CONTENT_URI, valueses);
			applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
		}
	}

	@Override
	public void save(final long vehicleId, final List<VehicleAlert> vehicleAlerts, final boolean deleteOnly) {
		save(String.valueOf(vehicleId), vehicleAlerts, deleteOnly);
	}

	@Override
	public VehicleAlerts getVehicleAlerts(final List<String> vehicleAlertIds) {
		final List<VehicleAlert> retrievedAlerts = new ArrayList<VehicleAlert>();
		// Null or empty ids skip the query and give an empty VehicleAlerts.
		if(vehicleAlertIds != null && ! vehicleAlertIds.isEmpty()) {
			final StringBuilder where = new StringBuilder("_id");
			where.append(" IN (");

			// ids are bound as selection arguments
			for(int i = 0; i < vehicleAlertIds.size(); i++) {
				if(i > 0) {
					where.append(", ");
				}
				where.append("?");
			}
			where.append(")");
			final String[] selectionArgs = vehicleAlertIds.toArray(new String[vehicleAlertIds.size()]);

			// A null sort order leaves row order to the provider.
			final Cursor cursor = getContentResolver().query(CONTENT_URI, PROJECTION, where.toString(), selectionArgs, null);
			if (cursor != null) {
				try  {
					if(cursor.moveToFirst()) {
						while(!cursor.isAfterLast()) {
							retrievedAlerts.add(DelphiObuContent.AlertContent.getVehicleAlert(cursor));
							cursor.moveToNext();
						}
					}
				}
				finally {
					cursor.close();
				}
			}
		}
		return new VehicleAlerts(retrievedAlerts);
	}

	private ContentValues[] convertToContentValuesArray(final String vehicleId,
			final List<VehicleAlert> vehicleAlerts) {
		int count = 0;
		final ContentValues[] valueses = new ContentValues[vehicleAlerts.size()];

		for (final VehicleAlert alert : vehicleAlerts) {
			final ContentValues contentValues = new ContentValues();
			// Every row gets the vehicleId argument, not a value taken from the alert.
			contentValues.put("vehicleId", vehicleId);
			contentValues.put("alertHeader", alert.alertHeader);
			contentValues.put("description", alert.description);
			contentValues.put("timestamp", alert.timestamp);
			contentValues.put("limitValue", alert.limitValue);
			contentValues.put("units", alert.units);
			contentValues.put("rowKey", alert.rowKey);
			contentValues.put("entered", alert.entered);
			contentValues.put("alertType", alert.alertType);
			// The key/value list is stored as one JSON string typed as List<AlertKeyValuePair>; a
			// null or empty list leaves valuesJson out of the row.
			if (alert.values != null && ! alert.values.isEmpty()) {
				final Type alertKeyValuePairTypeObject = new TypeToken<List<AlertKeyValuePair>>() {}.getType();
				contentValues.put("valuesJson", new Gson().toJson(alert.values, alertKeyValuePairTypeObject));
			}

			// count walks the array in list order, so the array holds exactly one entry per alert.
			valueses[count++] = contentValues;
		}
		return valueses;
	}
}
