/*
 * Defines the SQLite schema of the OBU data store. SQLiteOpenHelper runs onConfigure on every
 * connection it opens, then onCreate on a new database or onUpgrade when the stored version is
 * below DATABASE_VERSION. Both hand each table to its content class in one fixed order and end
 * with trip_breadcrumbs, which is defined here. The helper opens nothing itself; the file is first
 * opened when the provider asks for a readable or writable database.
 */
package com.jalvono.delphi.obu.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.*;

/**
 * Creates and upgrades the tables of every content class, plus trip_breadcrumbs, which has no
 * content class of its own. Foreign keys are enforced, since the content classes rely on
 * ON DELETE CASCADE to remove child rows.
 */
class DelphiObuDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's private database directory; changing it starts a new,
     * empty database and leaves the old file where it is.
     */
    static final String DATABASE_NAME = "delphiobu.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, for example
     * onUpgrade(db, 1, 2) after a change to 2, while new installs get onCreate only; lowering it
     * below an installed version makes the default onDowngrade throw.
     */
    static final int DATABASE_VERSION = 1;

    /**
     * Passes a null cursor factory, so queries return the platform's standard cursors.
     */
    DelphiObuDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // setForeignKeyConstraintsEnabled may not be called inside a transaction, and onCreate and
        // onUpgrade run inside one, so it belongs here; it runs again for each connection because
        // SQLite keeps this setting per connection.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each content class issues its own CREATE TABLE, and the whole of onCreate runs in one
        // transaction, so a failure in any of them leaves no tables and onCreate runs again on the
        // next open.
        ReportConfigurationContent.createTable(db);
        EcoDriveContent.createTable(db);
        EcoDriveCategoryContent.createTable(db);
        EcoDriveScoreHistoryContent.createTable(db);
        EcoDriveTripContent.createTable(db);
        EcoDriveTripCategoryContent.createTable(db);
        EcoDriveCategoryTypeContent.createTable(db);
        DealerContent.createTable(db);
        ObuTypePropertiesContent.createTable(db);
        HotspotClientsContent.createTable(db);
        ObuTypeContent.createTable(db);
        HotspotConfigContent.createTable(db);
        DTCDefinitionContent.createTable(db);
        DTCCatalogContent.createTable(db);
        VehicleAlertConfigurationNotificationContent.createTable(db);
        VehicleAlertConfigurationSettingContent.createTable(db);
        VehicleAlertConfigurationContent.createTable(db);
        AlertConfigTypeContent.createTable(db);
        AlertTypeContent.createTable(db);
        AlertCatalogContent.createTable(db);
        AddressSearchResultsContent.createTable(db);
        UserProfileInfoContent.createTable(db);
        VehicleReferenceContent.createTable(db);
        SnapshotRequestContent.createTable(db);
        KeyfobSupportedCommandsContent.createTable(db);
        RecentTripVehicleLocationContent.createTable(db);
        AuthorizationDeviceRecordContent.createTable(db);
        GeofenceContent.createTable(db);
        BluetoothPairedDeviceContent.createTable(db);
        KeyfobCommandContent.createTable(db);
        LiveTrackingContent.createTable(db);
        DataMaskContent.createTable(db);
        UserConfigurationContent.createTable(db);
        KeylessRidePairContent.createTable(db);
        UserContent.createTable(db);
        ObuContent.createTable(db);
        VehicleContent.createTable(db);
        DTCContent.createTable(db);
        RecentTripContent.createTable(db);
        AlertConfigurationContent.createTable(db);
        AlertContent.createTable(db);
        UserAlertContent.createTable(db);
        VehicleStatusContent.createTable(db);
        VehicleStaticMapContent.createTable(db);
        VehicleAddressContent.createTable(db);
        VehicleLocationContent.createTable(db);
        // The breadcrumbs table has no foreign keys, so its place at the end of the order does not
        // matter.
        createTripBreadcrumbsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each upgradeTable gets both versions and decides what to change in its own table; while
        // DATABASE_VERSION is 1 this method is never reached.
        ReportConfigurationContent.upgradeTable(db, oldVersion, newVersion);
        EcoDriveContent.upgradeTable(db, oldVersion, newVersion);
        EcoDriveCategoryContent.upgradeTable(db, oldVersion, newVersion);
        EcoDriveScoreHistoryContent.upgradeTable(db, oldVersion, newVersion);
        EcoDriveTripContent.upgradeTable(db, oldVersion, newVersion);
        EcoDriveTripCategoryContent.upgradeTable(db, oldVersion, newVersion);
        EcoDriveCategoryTypeContent.upgradeTable(db, oldVersion, newVersion);
        DealerContent.upgradeTable(db, oldVersion, newVersion);
        ObuTypePropertiesContent.upgradeTable(db, oldVersion, newVersion);
        HotspotClientsContent.upgradeTable(db, oldVersion, newVersion);
        ObuTypeContent.upgradeTable(db, oldVersion, newVersion);
        HotspotConfigContent.upgradeTable(db, oldVersion, newVersion);
        DTCDefinitionContent.upgradeTable(db, oldVersion, newVersion);
        DTCCatalogContent.upgradeTable(db, oldVersion, newVersion);
        VehicleAlertConfigurationNotificationContent.upgradeTable(db, oldVersion, newVersion);
        VehicleAlertConfigurationSettingContent.upgradeTable(db, oldVersion, newVersion);
        VehicleAlertConfigurationContent.upgradeTable(db, oldVersion, newVersion);
        AlertConfigTypeContent.upgradeTable(db, oldVersion, newVersion);
        AlertTypeContent.upgradeTable(db, oldVersion, newVersion);
        AlertCatalogContent.upgradeTable(db, oldVersion, newVersion);
        AddressSearchResultsContent.upgradeTable(db, oldVersion, newVersion);
        UserProfileInfoContent.upgradeTable(db, oldVersion, newVersion);
        VehicleReferenceContent.upgradeTable(db, oldVersion, newVersion);
        SnapshotRequestContent.upgradeTable(db, oldVersion, newVersion);
        KeyfobSupportedCommandsContent.upgradeTable(db, oldVersion, newVersion);
        RecentTripVehicleLocationContent.upgradeTable(db, oldVersion, newVersion);
        AuthorizationDeviceRecordContent.upgradeTable(db, oldVersion, newVersion);
        GeofenceContent.upgradeTable(db, oldVersion, newVersion);
        BluetoothPairedDeviceContent.upgradeTable(db, oldVersion, newVersion);
        KeyfobCommandContent.upgradeTable(db, oldVersion, newVersion);
        LiveTrackingContent.upgradeTable(db, oldVersion, newVersion);
        DataMaskContent.upgradeTable(db, oldVersion, newVersion);
        UserConfigurationContent.upgradeTable(db, oldVersion, newVersion);
        KeylessRidePairContent.upgradeTable(db, oldVersion, newVersion);
        UserContent.upgradeTable(db, oldVersion, newVersion);
        ObuContent.upgradeTable(db, oldVersion, newVersion);
        VehicleContent.upgradeTable(db, oldVersion, newVersion);
        DTCContent.upgradeTable(db, oldVersion, newVersion);
        RecentTripContent.upgradeTable(db, oldVersion, newVersion);
        AlertConfigurationContent.upgradeTable(db, oldVersion, newVersion);
        AlertContent.upgradeTable(db, oldVersion, newVersion);
        UserAlertContent.upgradeTable(db, oldVersion, newVersion);
        VehicleStatusContent.upgradeTable(db, oldVersion, newVersion);
        VehicleStaticMapContent.upgradeTable(db, oldVersion, newVersion);
        VehicleAddressContent.upgradeTable(db, oldVersion, newVersion);
        VehicleLocationContent.upgradeTable(db, oldVersion, newVersion);
        // Breadcrumbs are not migrated: any upgrade drops the table with every stored breadcrumb
        // and recreates it empty, and IF EXISTS keeps the drop from failing when the table is
        // missing.
        db.execSQL("DROP TABLE IF EXISTS trip_breadcrumbs");
        createTripBreadcrumbsTable(db);
    }

    private static void createTripBreadcrumbsTable(SQLiteDatabase db) {
        // Trip URIs match vehicle_id, trip_start_time and trip_end_time exactly, so rows must be
        // stored with the same values the URI carries; AUTOINCREMENT means an _id is never reused,
        // even after deletes.
        db.execSQL("create table trip_breadcrumbs (_id integer primary key autoincrement, "
                + "vehicle_id integer, "
                + "trip_start_time integer, "
                + "trip_end_time integer, "
                + "date_observed integer, "
                + "latitude real, "
                + "longitude real);");
    }
}
