/*
 * Persists vehicle alert configurations through a content provider, mixing queued batch operations
 * with direct calls. The clear methods only queue delete operations in an instance list. Nothing
 * reaches the provider until save appends inserts for each configuration with its settings and
 * notifications, then sends the whole list in one applyBatch, so clears queued before save run
 * first within that batch. Child setting and notification inserts take their parent key from the
 * parent insert's result through back-references. updateEnableAbility and getAlertCatalog skip the
 * queue and call the resolver directly.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AlertCatalogContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationNotificationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAlertConfigurationSettingContent;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class VehicleAlertConfigurationDBWriter {
    private static final Uri ALERT_CATALOG_URI = AlertCatalogContent.CONTENT_URI;
    private static final Uri VEHICLE_ALERT_CONFIGURATION_URI = VehicleAlertConfigurationContent.CONTENT_URI;
    private static final Uri VEHICLE_ALERT_CONFIGURATION_SETTING_URI = VehicleAlertConfigurationSettingContent.CONTENT_URI;
    private static final Uri VEHICLE_ALERT_CONFIGURATION_NOTIFICATION_URI = VehicleAlertConfigurationNotificationContent.CONTENT_URI;

    private ContentResolver contentResolver;
    /**
     * Pending operations shared across calls. It is emptied only by applyBatchTransaction, so
     * deletes queued by the clear methods stay pending until the next save.
     */
    private ArrayList<ContentProviderOperation> contentProviderOperationList;

    @Inject
    public VehicleAlertConfigurationDBWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.contentProviderOperationList = new ArrayList<ContentProviderOperation>();
    }

    /**
     * Queues removal of all the Vehicle Alert Configuration records for the specified Vehicle.
     *
     * @param vehicleId
     *            The vehicle ID.
     */
    public void clearAllConfigurations(String vehicleId) {
        // Only queues the delete; it runs when save applies the batch.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(VEHICLE_ALERT_CONFIGURATION_URI);
        builder.withSelection("vehicleId = ?", new String[]{vehicleId});
        contentProviderOperationList.add(builder.build());
    }

    public void clearConfiguration(String vehicleId, String vehicleAlertConfigurationId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(VEHICLE_ALERT_CONFIGURATION_URI);
        // The configuration id argument is matched against the alertTypeId column.
        builder.withSelection("vehicleId = ? AND alertTypeId = ?",
                              new String[]{vehicleId, vehicleAlertConfigurationId});
        contentProviderOperationList.add(builder.build());
    }

    /**
     * The list may already hold queued deletes; the inserts are appended after them, so deletes
     * run first when the batch is applied.
     */
    public void save(String vehicleId, VehicleAlertConfigurations vehicleAlertConfigurations) {
        addVehicleAlertConfigurationInsertOperations(vehicleId, vehicleAlertConfigurations);
        applyBatchTransaction();
    }

    public void updateEnableAbility(String vehicleId, String typeId, boolean enabled, int tableId,boolean inprogress) {
        Uri uri = VehicleAlertConfigurationContent.CONTENT_URI;
        String selection = "alertTypeId = ? AND vehicleId = ?";
        String[] selectionArgs = new String[]{typeId, vehicleId};
        // Runs immediately instead of through the queue, so it is not ordered with any pending
        // deletes. A later save may still delete the row updated here.
        final int rowsUpdated = contentResolver.update(uri, VehicleAlertConfigurationContent.getContentValues(typeId, enabled,
                                                                                                              vehicleId, tableId,inprogress),
                                                       selection, selectionArgs);
        // Update only: when no row matches the type and vehicle, nothing is inserted and the miss
        // is only logged.
        if (rowsUpdated == 0) {
            Ln.d("vehicleAlertConfiguration(%s, %s) record update %s", vehicleId, typeId, "failed");
        }
    }

    private void applyBatchTransaction() {
        try {
            // The operations run in list order, which lets each back-reference index resolve to an
            // insert earlier in the same batch. Checked failures are rethrown as an unchecked
            // IllegalStateException.
            contentResolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", contentProviderOperationList);
        } catch (RemoteException | OperationApplicationException e) {
            throw new IllegalStateException("vehicleAlertConfiguration batch failed", e);
        } finally {
            // Clearing in finally discards the operations even when the batch failed, so a retry
            // must queue its deletes again.
            contentProviderOperationList.clear();
        }
    }

    // ///////////////////////////////////////////////////// helper methods //////////////////////////////////////////////////////////////////

    private void addVehicleAlertConfigurationInsertOperations(String vehicleId, VehicleAlertConfigurations vehicleAlertConfigurations) {
        // The configuration list must be non-null; the loop iterates it directly.
        for (VehicleAlertConfiguration vehicleAlertConfiguration : vehicleAlertConfigurations.vehicleAlertConfigurationList) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VEHICLE_ALERT_CONFIGURATION_URI);
            builder.withValues(VehicleAlertConfigurationContent.getContentValues(vehicleAlertConfiguration.id,
                                                                                 vehicleAlertConfiguration.enabled, vehicleId, vehicleAlertConfiguration.tableId));
            // The index is taken as size() - 1 right after this add, so earlier queued operations
            // count too. For example, with one queued delete at 0, the first configuration insert
            // is 1, its two settings are 2 and 3, and the next configuration insert is 4.
            contentProviderOperationList.add(builder.build());

            // index of the insert above, used by the child rows to reference its generated id
            int backReferenceIdx = contentProviderOperationList.size() - 1;

            // The settings and the notifications for this configuration are each queued only when
            // their own list is non-null.
            if (vehicleAlertConfiguration.vehicleAlertConfigurationSettingList != null) {
                addVehicleAlertConfigurationSettingInsertOperations(backReferenceIdx, vehicleAlertConfiguration.id,
                                                                    vehicleAlertConfiguration.vehicleAlertConfigurationSettingList);
            }
            if (vehicleAlertConfiguration.vehicleAlertConfigurationNotificationList != null) {
                addVehicleAlertConfigurationNotificationInsertOperations(backReferenceIdx, vehicleAlertConfiguration.id,
                                                                         vehicleAlertConfiguration.vehicleAlertConfigurationNotificationList);
            }
        }
    }

    private void addVehicleAlertConfigurationSettingInsertOperations(int backReferenceIdx, String vehicleAlertConfigurationId,
                                                                     List<VehicleAlertConfigurationSetting> vehicleAlertConfigurationSettings) {
        for (VehicleAlertConfigurationSetting vehicleAlertConfigurationSetting : vehicleAlertConfigurationSettings) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VEHICLE_ALERT_CONFIGURATION_SETTING_URI);
            builder.withValues(VehicleAlertConfigurationSettingContent.getContentValues(vehicleAlertConfigurationSetting.key,
                                                                                        vehicleAlertConfigurationSetting.value, vehicleAlertConfigurationId));
            // At batch time this replaces the vehicleAlertConfigurationId value from
            // getContentValues with the id from the parent insert's result URI at
            // backReferenceIdx.
            builder.withValueBackReference("vehicleAlertConfigurationId", backReferenceIdx);
            contentProviderOperationList.add(builder.build());
        }
    }

    private void addVehicleAlertConfigurationNotificationInsertOperations(int backReferenceIdx, String vehicleAlertConfigurationId,
                                                                          List<VehicleAlertConfigurationNotification> vehicleAlertConfigurationNotifications) {
        for (VehicleAlertConfigurationNotification vehicleAlertConfigurationNotification : vehicleAlertConfigurationNotifications) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VEHICLE_ALERT_CONFIGURATION_NOTIFICATION_URI);
            builder.withValues(VehicleAlertConfigurationNotificationContent.getContentValues(vehicleAlertConfigurationNotification.type,
                                                                                             vehicleAlertConfigurationNotification.value, vehicleAlertConfigurationId));
            // Same parent linkage as the settings: the id comes from the result of the parent
            // configuration insert.
            builder.withValueBackReference("vehicleAlertConfigurationId",
                                           backReferenceIdx);
            contentProviderOperationList.add(builder.build());
        }
    }

    public AlertCatalog getAlertCatalog() {
        // Default value returned when the query yields a null cursor, with Integer.MIN_VALUE, an
        // empty string and null as its fields.
        AlertCatalog alertCatalog = new AlertCatalog(Integer.MIN_VALUE, "", null);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ALERT_CATALOG_URI, AlertCatalogContent.CONTENT_PROJECTION, null, null, null);
            if (cursor != null) {
                // The cursor is read by the content helper; the finally block closes it even if
                // that conversion throws.
                alertCatalog = AlertCatalogContent.getAlertCatalog(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return alertCatalog;
    }

}
