/*
 * Replaces the stored DTC catalog and its definitions. save first batches a delete of every
 * catalog row, a delete of every definition row and an insert of one catalog row holding the
 * version, locale and eTag. It applies that batch, and then bulk-inserts the definitions in a
 * separate call. The operation list is shared instance state that is emptied after every apply.
 * Batch errors are logged and not rethrown, so save still goes on to the bulk insert.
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
import com.jalvono.delphi.obu.domain.model.status.DTCDefinitions;

import java.util.ArrayList;

import roboguice.util.Ln;

public class DTCDefinitionsDBWriter {

    private static final Uri DTC_CATALOG = DelphiObuContent.DTCCatalogContent.CONTENT_URI;
    private static final Uri DTC_DEFINITION = DelphiObuContent.DTCDefinitionContent.CONTENT_URI;
    private ContentResolver contentResolver;
    /**
     * Holds operations only between the add calls in save and the apply that follows them.
     */
    private ArrayList<ContentProviderOperation> contentProviderOperationList;

    @Inject
    public DTCDefinitionsDBWriter(final ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        contentProviderOperationList = new ArrayList<>();
    }

    public void save(final DTCDefinitions dtcDefinitions, String eTagFromResponse) {

        // The deletes come before the catalog insert in the same batch, so the new catalog row is
        // not wiped out by its own delete.
        addCatalogDeleteOperation();
        addDefinitionsDeleteOperation();
        addCatalogInsertOperation(dtcDefinitions, eTagFromResponse);
        // Definitions are inserted after the batch has cleared the definition table, so they
        // survive the delete.
        applyContentProviderOperations();
        insertDtcDefinitions(dtcDefinitions);
    }

    private void applyContentProviderOperations() {
        try {
            contentResolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", contentProviderOperationList);

        } catch (RemoteException | OperationApplicationException e) {
            Ln.e("Error saving DTC Catalog to Database");
            Ln.d(e);
        } finally {
            // Clearing in finally means a failed batch is not sent again on the next save.
            contentProviderOperationList.clear();
        }
    }

    private void addCatalogDeleteOperation() {
        // A delete with no selection applies to every row behind the catalog URI.
        ContentProviderOperation.Builder cpb = ContentProviderOperation.newDelete(DTC_CATALOG);
        contentProviderOperationList.add(cpb.build());
    }

    private void addDefinitionsDeleteOperation() {
        ContentProviderOperation.Builder cpb = ContentProviderOperation.newDelete(DTC_DEFINITION);
        contentProviderOperationList.add(cpb.build());
    }

    private void addCatalogInsertOperation(final DTCDefinitions dtcDefinitions, String eTagFromResponse) {
        ContentProviderOperation.Builder cpb = ContentProviderOperation.newInsert(DTC_CATALOG);
        cpb.withValues(DelphiObuContent.DTCCatalogContent.getContentValues(dtcDefinitions.dtcVersion, dtcDefinitions.locale, eTagFromResponse));
        contentProviderOperationList.add(cpb.build());
    }

    private void insertDtcDefinitions(final DTCDefinitions dtcDefinitions) {
        ContentValues[] valuesArr;
        // A null dtcs list yields an empty array, which leads to the no-insert branch below.
        if (dtcDefinitions.dtcs != null) {
            valuesArr = new ContentValues[dtcDefinitions.dtcs.size()];

            int i = 0;
            for (DTCDefinitions.DTCDefinition dtcDefinition : dtcDefinitions.dtcs) {
                // The index fills the array in iteration order. For example, three definitions
                // fill slots 0, 1 and 2, and i ends at 3.
                valuesArr[i++] =
                        DelphiObuContent.DTCDefinitionContent.getContentValues(dtcDefinition.code,
                                dtcDefinition.title, dtcDefinition.meaning, dtcDefinition.customerAction);
            }
        } else {
            valuesArr = new ContentValues[0];
        }

        if (valuesArr.length > 0) {
            // The count comes from the provider and is only logged. For example, 1 logs "1 row"
            // and 5 logs "5 rows".
            int rowsInserted = contentResolver.bulkInsert(DTC_DEFINITION, valuesArr);
            Ln.d("insertDtcDefinitions: inserted %s %s",
                    rowsInserted, rowsInserted == 1 ? "row" : "rows");

        } else {
            Ln.d("insertDtcDefinitions: no definitions to insert");
        }
    }
}
