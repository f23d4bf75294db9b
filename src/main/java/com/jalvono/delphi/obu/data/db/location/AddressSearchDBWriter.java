/*
 * Writes address search results through a ContentResolver and can remove them all. save turns each
 * ContentValues into an insert on the address search results URI via
 * createContentProviderOperationList, then applies the whole list as one batch on the provider
 * authority. clear deletes the rows at that URI. Both methods use the one injected resolver.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;

import java.util.ArrayList;

import roboguice.util.Ln;

/**
 * Handles all database writing for applying ContentValues for search results
 *
 *
 */
public class AddressSearchDBWriter {

    private ContentResolver resolver;

    @Inject
    AddressSearchDBWriter(ContentResolver resolver) {
        this.resolver = resolver;
    }


    /**
     * Returns the number of ContentProviderResult entries from the batch, one per insert, so three
     * applied values give 3. A RemoteException or OperationApplicationException is logged and the
     * result stays 0.
     */
    public int save(ContentValues[] contentValuesArray) {

        int resultCount = 0;
        ArrayList<ContentProviderOperation> operations = createContentProviderOperationList(contentValuesArray);

        try {
            Ln.d("applying batch of %s operation with ContentValues of %s", contentValuesArray.length, contentValuesArray.toString());
            ContentProviderResult[] result = resolver.applyBatch(
                    "com.jalvono.delphi.wl.data.DelphiObuProvider", operations);

            resultCount = result.length;

        } catch (RemoteException e) {
            Ln.e("Failed to apply batch operations");
            Ln.d(e);
        } catch (OperationApplicationException e) {
            Ln.e("Failed to apply batch operations");
            Ln.d(e);
        }
        return resultCount;
    }

    public void clear() {

        // With a null selection and no arguments the delete targets every row at the URI, and the
        // count it returns is only logged.
        int deleted = resolver.delete(DelphiObuContent.AddressSearchResultsContent.CONTENT_URI, null, null);
        Ln.d("deleted %s records from %s", deleted, DelphiObuContent.AddressSearchResultsContent.CONTENT_URI);
    }

    private ArrayList<ContentProviderOperation> createContentProviderOperationList(ContentValues[] contentValuesArray) {

        // The list is sized to the array and filled in array order, one insert per ContentValues,
        // so batch results line up with input positions.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(contentValuesArray.length);

        for (ContentValues values : contentValuesArray) {

            ContentProviderOperation op = ContentProviderOperation.newInsert(DelphiObuContent.AddressSearchResultsContent.CONTENT_URI)
                    .withValues(values)
                    .build();

            ops.add(op);
        }
        return ops;
    }
}
