/*
 * Updates an existing vehicle row for a user from a VehicleIdentification, matching on both userId
 * and vehicleId; it never inserts.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

import roboguice.util.Ln;

public class VehicleIdentificationDBWriter {

	private ContentResolver contentResolver;

	@Inject
	public VehicleIdentificationDBWriter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public void save(String userId,
			VehicleIdentification vehicleIdentification) {
		Uri uri = VehicleContent.CONTENT_URI;
		String selection = "userId = ? AND vehicleId = ?";
		String[] selectionArgs = new String[] { userId,
				vehicleIdentification.vehicleId };
		final int rowsUpdated = contentResolver.update(uri,
				VehicleContent.getContentValues(userId, vehicleIdentification),
				selection, selectionArgs);
		// Zero rows means no vehicle row matched that user and vehicle pair; the data is dropped
		// and the miss is only logged.
		if (rowsUpdated == 0) {
			Ln.d("vehicleIdentificaiton(%s, %s) record update %s", userId,
					vehicleIdentification.vehicleId, "failed");
		}
	}
}
