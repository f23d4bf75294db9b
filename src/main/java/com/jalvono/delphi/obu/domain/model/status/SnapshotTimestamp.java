/*
 * Looks up the stored location row for one vehicle through the content resolver and keeps its
 * snapshot date and time, formatted with the given time format. Both stay empty strings when no
 * context is given or the formatting helper returns null.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;
import android.database.Cursor;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;

public class SnapshotTimestamp {

    String snapshotDate = "";
    String snapshotTime = "";

    private String timeFormat;

    public SnapshotTimestamp(Context context, String timeFormat, String vehicleId) {
        // Must be set before the lookup, because getVehicleLocationFormatted reads this field to
        // format the values.
        this.timeFormat = timeFormat;
        VehicleLocationFormatted vehicleLocationFormatted = getVehicleLocationFormatted(context, vehicleId);
        if (vehicleLocationFormatted != null) {
            this.snapshotDate = vehicleLocationFormatted.snapshotDate;
            this.snapshotTime = vehicleLocationFormatted.snapshotTime;
        }
    }

    public String getSnapshotDate() {
        return snapshotDate;
    }

    public String getSnapshotTime() {
        return snapshotTime;
    }

    private VehicleLocationFormatted getVehicleLocationFormatted(Context ctx, String vehicleId){
        Cursor cursor = null;
        VehicleLocationFormatted vehicleLocationFormatted = null;
        try {
            if(ctx != null) {
                // The vehicle id is bound to the ? placeholder rather than joined into the
                // selection text.
                cursor = ctx.getContentResolver().query(
                        DelphiObuContent.VehicleLocationContent.CONTENT_URI,
                        DelphiObuContent.VehicleLocationContent.CONTENT_PROJECTION,
                        "vehicleId = ?",
                        new String[] { vehicleId },
                        null);

                vehicleLocationFormatted = DelphiObuContent.VehicleLocationContent.getVehicleLocationFormatted(ctx, timeFormat, cursor);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return vehicleLocationFormatted;
    }
}
