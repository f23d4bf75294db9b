/*
 * Writes diagnostic trouble codes for one vehicle through the content provider. Each save can
 * first request deletion of all rows whose vehicleId matches, then requests one insert per code,
 * and finally calls applyBatchOperations with the provider authority. The delete, inserts and
 * apply go through helpers inherited from AbstractDBWriter. clear issues only the delete and the
 * apply.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;

import java.util.List;

public class DTCDBWriter extends AbstractDBWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.DTCContent.CONTENT_URI;

    @Inject
    public DTCDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /** Will optionally remove previous DTCs and add new data. */
    public void save(long id, DiagnosticTroubleCodes data, boolean deletePrevious) {
        // The numeric id is turned into text because the vehicleId selection argument and the
        // content values take a string.
        save(String.valueOf(id), data.list, deletePrevious);
    }

    /** Will optionally remove previous DTCs and add new data. */
    public void save(String id, List<DiagnosticTroubleCode> codes, boolean deleteExisting) {
        // The delete is requested before the inserts, so the new codes are not removed by the
        // delete for the same vehicle.
        if (deleteExisting) {
            // Remove vehicle's DTC data
            newDeleteOperation(CONTENT_URI, "vehicleId = ?",
                    new String[]{id});
        }

        // A null or empty list adds no inserts, so with deleteExisting set the save only empties
        // the vehicle's codes.
        if (codes != null && !codes.isEmpty()) {
            // Add vehicle's DTC data
            for (DiagnosticTroubleCode code : codes) {
                newInsertOperation(CONTENT_URI, DelphiObuContent.DTCContent.getContentValues(id, code));
            }
        }

        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }


    /**
     * Removes every DTC row for the vehicle without adding new ones.
     */
    public void clear(long id) {
        // Remove vehicle's DTC data
        newDeleteOperation(CONTENT_URI, "vehicleId = ?",
                new String[]{String.valueOf(id)});
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }


}
