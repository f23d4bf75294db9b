/*
 * Replaces the stored alert catalog with a newly received one in a single provider batch. save
 * keeps the catalog in a field, then saveAlertTypeCatalog starts a new operation list and the add
 * methods append to it in a fixed order: clear and re-insert the catalog header row, clear the
 * alert type rows, then insert each alert type followed by its config types. The batch is applied
 * once at the end, and provider failures surface as IllegalStateException.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;

import java.util.ArrayList;
import java.util.List;

public class AlertTypeCatalogDBWriter {
    private static final Uri ALERT_CATALOG_URI = DelphiObuContent.AlertCatalogContent.CONTENT_URI;
    private static final Uri ALERT_TYPE_URI = DelphiObuContent.AlertTypeContent.CONTENT_URI;
    private static final Uri ALERT_CONFIG_TYPE_URI = DelphiObuContent.AlertConfigTypeContent.CONTENT_URI;

    private List<ContentProviderOperation> contentProviderOperationList;
    /**
     * Set by save and read by the insert-building methods, so those methods only have data to work
     * on after save has stored the catalog.
     */
    private AlertCatalog alertCatalogResult;
    private ContentResolver contentResolver;

    @Inject
    public AlertTypeCatalogDBWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void save(AlertCatalog alertCatalog) {
        this.alertCatalogResult = alertCatalog;
        saveAlertTypeCatalog();
    }

    private void saveAlertTypeCatalog() {
        // A new list per call, so operations from an earlier save are never re-applied; it is an
        // ArrayList, which keeps the raw cast at applyBatch valid.
        contentProviderOperationList = new ArrayList<>();
        addCatalogDeleteOperation();
        addCatalogInsertOperation();
        addDeleteExistingRecordsOperation();
        addAlertTypeInsertOperations();
        try {
            contentResolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", (ArrayList) contentProviderOperationList);
        } catch (RemoteException | OperationApplicationException e) {
            // Batch failures are reported to the caller
            throw new IllegalStateException("Failed to save alert catalog", e);
        }
    }

    private void addCatalogDeleteOperation() {
        ContentProviderOperation.Builder removeBuilder = ContentProviderOperation.newDelete(ALERT_CATALOG_URI);
        contentProviderOperationList.add(removeBuilder.build());
    }

    private void addCatalogInsertOperation() {
        ContentProviderOperation.Builder insertBuilder = ContentProviderOperation.newInsert(ALERT_CATALOG_URI);
        // Catalog version and language come from the received catalog; the remaining arguments are
        // fixed values passed unchanged on every save.
        insertBuilder.withValues(DelphiObuContent.AlertCatalogContent.getContentValues(32, 200,
                "", alertCatalogResult.version, alertCatalogResult.language));
        contentProviderOperationList.add(insertBuilder.build());
    }

    private void addDeleteExistingRecordsOperation() {
        ContentProviderOperation.Builder removeBuilder = ContentProviderOperation.newDelete(ALERT_TYPE_URI);
        contentProviderOperationList.add(removeBuilder.build());
    }

    private void addAlertTypeInsertOperations() {

        // A null alertTypeList throws NullPointerException here, before applyBatch runs; an empty
        // list leaves only the catalog rows and the alert type delete in the batch.
        for (AlertCatalog.AlertType alertType : alertCatalogResult.alertTypeList) {

            ContentProviderOperation.Builder insertBuilder = ContentProviderOperation.newInsert(ALERT_TYPE_URI);
            insertBuilder.withValues(DelphiObuContent.AlertTypeContent.getContentValues(alertType.id, alertType.displayName, alertType.category));
            contentProviderOperationList.add(insertBuilder.build());
            addAlertConfigTypeInsertOperations(alertType);
        }
    }

    private void addAlertConfigTypeInsertOperations(AlertCatalog.AlertType alertType) {
        for (AlertCatalog.AlertConfigType alertConfigType : alertType.alertConfigTypeList) {
            ContentProviderOperation.Builder insertBuilder = ContentProviderOperation.newInsert(ALERT_CONFIG_TYPE_URI);
            // Each config type row stores its parent alertType.id, which links it back to the
            // alert type inserted just before it.
            insertBuilder.withValues(DelphiObuContent.AlertConfigTypeContent.getContentValues(alertConfigType.displayName, alertConfigType.inputType, alertConfigType.dataType, alertConfigType.key, alertType.id));
            contentProviderOperationList.add(insertBuilder.build());
        }
    }
}
