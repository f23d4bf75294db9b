/*
 * Writes a vehicle's engine status to the vehicle status table. The String save can delete that
 * vehicle's existing rows, then adds one insert built by VehicleStatusContent.getContentValues and
 * applies both as one batch. The long overload converts the id to text and delegates.
 */
package com.jalvono.delphi.obu.data.db.vehicle;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;

/**
 * Used to save the vehicle engine status to the database.
 */
public class VehicleEngineStatusDBWriterImpl extends AbstractDBWriter implements VehicleEngineStatusDBWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.VehicleStatusContent.CONTENT_URI;
    
    @Inject
    VehicleEngineStatusDBWriterImpl(ContentResolver cr) {
        super(cr);
    }
    
    @Override
    public void save(String vehsicleId, VehicleEngineStatus vehicleEngineStatus, boolean deleteExisting) {
        // The delete is queued before the insert, so with deleteExisting true the batch leaves
        // this vehicle with only the row just inserted.
        if (deleteExisting) {
            // Remove existing records of this vehicle
            newDeleteOperation(CONTENT_URI,
                    "vehicleId = ?", new String[] { vehsicleId });
        }
        
        // Insert latest data record
        newInsertOperation(CONTENT_URI,
                DelphiObuContent.VehicleStatusContent.getContentValues(vehsicleId, vehicleEngineStatus));
        
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }
    
    @Override
    public void save(long vehsicleId, VehicleEngineStatus vehicleEngineStatus, boolean deleteExisting) {
        save(String.valueOf(vehsicleId), vehicleEngineStatus, deleteExisting);
    }
}
