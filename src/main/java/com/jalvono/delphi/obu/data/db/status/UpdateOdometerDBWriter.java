/*
 * Updates the vehicle status row for one vehicle from a VehicleEngineStatus. save builds one
 * update operation, selected by vehicleId, with the values from VehicleStatusContent. It adds that
 * operation to an instance list, then applies the list as a batch through the content provider.
 * Remote and operation errors are logged and not rethrown.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class UpdateOdometerDBWriter {

    private ContentResolver contentResolver;
    /**
     * Created as an ArrayList in the constructor, which is what lets applyBatchTransaction cast
     * it.
     */
    private List<ContentProviderOperation> contentProviderOperationList;

    @Inject
    public UpdateOdometerDBWriter(final ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.contentProviderOperationList = new ArrayList<>();
    }

    public void save(String vehicleId, VehicleEngineStatus vehicleEngineStatus) {
        
        // The operation must be added before the apply, or the batch would carry nothing new.
        saveOdometerMiles(vehicleId, vehicleEngineStatus);
        applyBatchTransaction();

    }

    private void saveOdometerMiles(String vehicleId, VehicleEngineStatus data) {
        Uri contentUri = DelphiObuContent.VehicleStatusContent.CONTENT_URI;
        String[] whereArgs = {
            vehicleId
        };

        ContentValues cv = DelphiObuContent.VehicleStatusContent.getContentValues(vehicleId, data);
        ContentProviderOperation.Builder cpb = ContentProviderOperation.newUpdate(contentUri);
        cpb.withValues(cv);
        // This is an update, so if no row matches the vehicleId, nothing is written and no row is
        // created.
        cpb.withSelection("vehicleId = ?", whereArgs);
        contentProviderOperationList.add(cpb.build());
    }

    private void applyBatchTransaction() {
        try {
            this.contentResolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider",
                (ArrayList<ContentProviderOperation>) contentProviderOperationList);
        }
        catch (RemoteException ex) {
            Ln.e("failed to apply Batch Transaction");
            Ln.d(ex);
        }
        catch (OperationApplicationException e) {
            Ln.e("failed to apply Batch Transaction");
            Ln.d(e);
        }
    }

}
