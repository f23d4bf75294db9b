/*
 * Reads, clears, cancels and queries rows of the snapshot-request content provider, whose _status
 * column is treated as flags: 0x10 (16) marks a request in progress, 32 a finished result and 64 a
 * cancelled one. getSnapshotResource returns the per-vehicle cursor the readers take.
 * checkSnapshotRequestInProgress and retrieveSnapshotResultMsg move that cursor to its first row
 * themselves, while isSnapshotCancelled reads the row it already sits on.
 * retrieveSnapshotResultMsg deletes the vehicle's rows once it sees status 16 or 32, so a result
 * message is handed out once.
 */
package com.jalvono.delphi.obu.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.request.RequestHelper;

import roboguice.util.Ln;

public class SnapshotStatusUtil {
    /**
     * Needs both the 0x10 bit and a live request. For status 18, 18 & 0x10 = 16, so the
     * snapshotRequestId is passed to the request helper. For status 32 the mask gives 0 and the
     * answer is false. An empty cursor also gives false.
     */
    public static boolean checkSnapshotRequestInProgress(
            RequestHelper requestHelper, Cursor cursor) {
        boolean ret = false;

        if (cursor.moveToFirst()) {
            int statusIdx = cursor.getColumnIndex("_status");
            int snapshotRequestStatus = cursor.getInt(statusIdx);
            ret = (snapshotRequestStatus & 0x10) == 16;

            if (ret) {
                int snapshotRequestIdIdx = cursor.getColumnIndex("snapshotRequestId");
                Integer requestId = cursor.getInt(snapshotRequestIdIdx);
                ret = requestHelper.isRequestInProgress(requestId);
            }
        }

        return ret;
    }

    public static String retrieveSnapshotResultMsg(Cursor cursor, Context context, String vehicleId) {
        String snapshotResultMsg = null;
        if (cursor.moveToFirst()) {
            int statusIdx = cursor.getColumnIndex("_status");
            int snapshotRequestStatus = cursor.getInt(statusIdx);

            // Only exact matches count: a status such as 18 matches neither branch, leaves the
            // rows in place and returns null.
            if (snapshotRequestStatus == 16) {
                // snapshot is still in progress
                clearSnapshotDBState(context, vehicleId);
            } else if (snapshotRequestStatus == 32) {
                int columnIdx = cursor.getColumnIndex("_resultMsg");
                snapshotResultMsg = cursor.getString(columnIdx);
                clearSnapshotDBState(context, vehicleId);
            }
        }
        return snapshotResultMsg;
    }

    public static void clearSnapshotDBState(Context context, String vehicleId) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(DelphiObuContent.SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", new String[]{vehicleId});
    }

    /**
     * Does not move the cursor, so the caller must already have positioned it on a row.
     */
    public static boolean isSnapshotCancelled(Cursor cursor) {
        int statusIdx = cursor.getColumnIndex("_status");
        int snapshotRequestStatus = cursor.getInt(statusIdx);
        return snapshotRequestStatus == 64;
    }

    public static void cancelAllSnapshotsInProgress(ContentResolver resolver) {
        Uri requestsUri = DelphiObuContent.SnapshotRequestContent.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("_status", Integer.valueOf(64));

        // Sets the status on every in-progress snapshot request row (those with bit 0x10 set, as
        // the 18 that VehicleSnapshotProcessor writes), for all vehicles.
        int updated = resolver.update(requestsUri, values, "(_status & ?) <> 0", new String[]{"16"});
        Ln.d("cancelAllSnapshotsInProgress updated %s records", updated);
    }

    /**
     * The int vehicleId is bound as its decimal string, and rows come back unsorted in the
     * CONTENT_PROJECTION columns.
     */
    public static Cursor getSnapshotResource(ContentResolver contentResolver, int vehicleId) {
        Uri snapshotUri = DelphiObuContent.SnapshotRequestContent.CONTENT_URI;
        String[] columns = DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION;
        String whereVehicleId = "vehicleId=?";
        String[] vehicleIdArg = new String[]{Integer.toString(vehicleId)};
        return contentResolver.query(snapshotUri, columns, whereVehicleId, vehicleIdArg, null /*unsorted*/);
    }
}
