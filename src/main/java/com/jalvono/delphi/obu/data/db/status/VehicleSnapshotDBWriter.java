/*
 * Reads and writes a vehicle's snapshot request state through the content resolver, one vehicle id
 * at a time, plus one call that cancels every snapshot in progress. Status checks and progress
 * clearing are delegated to SnapshotStatusUtil and DelphiObuContent.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

public class VehicleSnapshotDBWriter {

	private ContentResolver contentResolver;

	@Inject
	public VehicleSnapshotDBWriter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public void clearSnapshotProgress(String vehicleId) {
		DelphiObuContent.clearAllResourceColumns(contentResolver, DelphiObuContent.SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", new String[] { vehicleId });
	}

	public boolean shouldCancelSnapshot(String vehicleId) {
		boolean shouldCancelSnapshot = false;
		// The vehicle id must parse as an int, otherwise Integer.parseInt throws
		// NumberFormatException. A null cursor or an empty result yields false.
		Cursor cursor = SnapshotStatusUtil.getSnapshotResource(contentResolver, Integer.parseInt(vehicleId));
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					shouldCancelSnapshot = SnapshotStatusUtil.isSnapshotCancelled(cursor);
				}
			} finally {
				// Closed in finally so the cursor is released even if the status check throws.
				cursor.close();
			}
		}

		return shouldCancelSnapshot;
	}

	public void setSnapshotRequestState(String vehicleId, int snapshotRequestId, String requestToken, int status, int resultCode, String resultMessage) {
		Uri uri = DelphiObuContent.SnapshotRequestContent.CONTENT_URI;
		String where = "vehicleId = ?";
		String[] args = new String[] { vehicleId };
		// Deleting before inserting replaces any rows for this vehicle with the single new row.
		// The delete and the insert are two separate calls, not one batch.
		contentResolver.delete(uri, where, args);

		ContentValues cv = DelphiObuContent.SnapshotRequestContent.getContentValues(requestToken, status, resultCode, resultMessage, vehicleId, snapshotRequestId);
		contentResolver.insert(uri, cv);
	}

	public void cancelAllSnapshotsInProgress() {
		SnapshotStatusUtil.cancelAllSnapshotsInProgress(contentResolver);
	}

}
