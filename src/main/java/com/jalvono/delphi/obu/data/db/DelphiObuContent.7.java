package com.jalvono.delphi.obu.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the table contracts of the provider. Each nested content class extends this and implements
 * its columns interface, so column constants are usable unqualified. Table URIs append "/" and the
 * table name to CONTENT_URI, so UserContent.CONTENT_URI ends in "/user".
 */
public abstract class DelphiObuContent {

    /**
     * The base content URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");

    public interface ObuColumns extends BaseColumns {
        public static final String OBU_ID = "obuId";
        public static final String ESN = "esn";
        public static final String REG_KEY = "regKey";
        public static final String HOTSPOT_MODE = "hotspotMode";
        public static final String TYPE_ID = "typeId";
        public static final String TYPE_VERSION = "typeVersion";
        public static final String USER_ID = "userId";
        public static final String DEVICE_TYPE = "deviceType";
    }

    public interface UserColumns extends BaseColumns {
        public static final String USER_ID = "userId";
    }

    /**
     * Interface holding the column that references a vehicle.
     */
    public interface VehicleReferenceColumns extends BaseColumns {

        /**
         * Identifies a vehicle.
         */
        public static final String VEHICLE_ID = "vehicleId";
    }

    public interface VehicleColumns extends BaseColumns, VehicleReferenceColumns {
        public static final String USER_ID = "userId";
        public static final String MAKE = "make";
        public static final String MODEL = "model";
        public static final String YEAR = "year";
        public static final String VIN = "vin";
        public static final String FRIENDLY_NAME = "friendlyName";
        public static final String IS_VIN_EDITABLE = "vinEditable";
        public static final String IS_MMY_EDITABLE = "mmyEditable";
        public static final String OBU_CONFIGURED_ID = "configuredObuId";
        public static final String DESCRIPTION = "description";
        public static final String NICKNAME = "nickname";
    }

    /**
     * Interface representing trouble code properties.
     */
    public interface DTCDefinitionColumns extends BaseColumns {

        /**
         * Whether the trouble code was cleared.
         */
        public static final String CLEARED = "cleared";

        /**
         * The trouble code.
         */
        public static final String CODE = "code";

        /**
         * Trouble code description.
         */
        public static final String OBDII_DESCRIPTION = "description";

        /**
         * Identifies the trouble code.
         */
        public static final String DTC_ID = "dtcId";

        /**
         * Time of the trouble code.
         */
        public static final String TIMESTAMP = "timestamp";

        /**
         * Whether the trouble code was viewed.
         */
        public static final String VIEWED = "viewed";

        /**
         * Text lookup code.
         */
        public static final String TEXT_LOOKUP_CODE = "textLookupCode";

        /**
         * Alert Report key.
         */
        public static final String ALERT_REPORT_KEY = "alertReportKey";
    }

    /**
     * Interface representing dtc table properties.
     */
    public interface DTCColumns extends BaseColumns, DTCDefinitionColumns {
        public static final String VEHICLE_ID = "vehicleId";
        public static String TITLE = "title";
        public static final String MEANING = "meaning";
        public static final String CUSTOMER_ACTION = "customerAction";
    }

    /**
     * Interface representing recent trip properties.
     */
    public interface RecentTripColumns extends BaseColumns {
        public static final String IGNITION_CYCLE_ID = "ignitionCycleId";
        /**
         * Reuses the vehicle column name so this table's vehicle column always carries the same
         * name as the vehicle column its foreign key references.
         */
        public static final String VEHICLE_ID = VehicleColumns.VEHICLE_ID;
        public static final String DISTANCE = "distance";
        public static final String IDLE_TIME = "idleTime";
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
    }

    public static final class UserContent extends DelphiObuContent implements UserColumns {

        /**
         * The content URI of the user table.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + "user");

        /**
         * An array that holds all of the column names of the user table.
         */
        public static final String[] CONTENT_PROJECTION = {
            _ID, USER_ID
        };

        /**
         * Create the user table.
         * 
         * @param db
         *            the db
         */
        static void createTable(final SQLiteDatabase db) {

            // UNIQUE(userId) does more than prevent duplicates: vehicle.userId references this
            // column, and SQLite only accepts a foreign-key parent column that is a primary key or
            // unique.
            db.execSQL(
                    "CREATE TABLE "
                    + "user"
                    + " ("
                    + _ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", "
                    + USER_ID
                    + " INTEGER NOT NULL"
                    + ", UNIQUE("
                    + USER_ID
                    + ")"
                    + ")");
        }

        /**
         * Upgrade.
         * 
         * @param db
         *            the db
         * @param oldVersion
         *            the old version
         * @param newVersion
         *            the new version
         */
        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Every upgrade drops the table with all its rows, whatever the old and new versions
            // are. A failed drop is swallowed so the create still runs; if the table was in fact
            // left in place, createTable then throws, because its statement has no IF NOT EXISTS.
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "user");
            } catch (SQLException e) {
                // We do nothing
            }
            createTable(db);
        }

        /**
         * Gets the content values.
         * 
         * @param userId
         *            the user id
         * @return the content values
         */
        public static ContentValues getContentValues(final long userId) {

            // Create a map of values, where column names are the keys.
            final ContentValues contentValues = new ContentValues();

            contentValues.put(USER_ID, userId);

            return contentValues;
        }
    }

    /**
     * The Class ObuContent.
     */
    public static final class ObuContent extends DelphiObuContent implements ObuColumns {

        /**
         * The content URI of the obu table.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + "obu");

        /**
         * An array that holds the column names of the obu table.
         */
        public static final String[] CONTENT_PROJECTION = {
                _ID, OBU_ID, ESN, REG_KEY, HOTSPOT_MODE, TYPE_ID, TYPE_VERSION, USER_ID
        };

        /**
         * Create the obu table.
         * 
         * @param db
         *            the db
         */
        static void createTable(final SQLiteDatabase db) {

            db.execSQL(
                    "create table "
                    + "obu"
                    + " ("
                    + _ID
                    + " integer primary key autoincrement"
                    + ", "
                    + OBU_ID
                    + " integer UNIQUE"
                    + ", "
                    + ESN
                    + " text"
                    + ", "
                    + REG_KEY
                    + " text"
                    + ", "
                    + HOTSPOT_MODE
                    + " text"
                    + ", "
                    + TYPE_ID
                    + " integer"
                    + ", "
                    + TYPE_VERSION
                    + " integer"
                    + ", "
                    + USER_ID
                    + " integer"
                    + ", "
                    + DEVICE_TYPE
                    + " text"
                    + " );");
        }

        /**
         * Upgrade a table.
         * 
         * @param db
         *            the db
         * @param oldVersion
         *            the old version
         * @param newVersion
         *            the new version
         */
        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Same drop-and-recreate as the user table; all stored obu rows are lost on upgrade.
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "obu");
            } catch (SQLException e) {
                // We do nothing
            }
            createTable(db);
        }

        /**
         * Gets the content values.
         * 
         * @param userId
         *            the user id
         * @param obu
         *            the obu
         * @return the content values
         */
        public static ContentValues getContentValues(final String userId, final Obu obu) {

            // Create a map of values, where column names are the keys.
            final ContentValues contentValues = new ContentValues();

            // obuId is UNIQUE in the table, so inserting a second row with the same value fails
            // unless the insert uses a conflict strategy. userId is put as text into an integer
            // column, whose affinity stores numeric text as a number.
            contentValues.put(OBU_ID, obu.obuId);
            contentValues.put(ESN, obu.esn);
            contentValues.put(REG_KEY, obu.regKey);
            contentValues.put(HOTSPOT_MODE, obu.hotspotMode);
            contentValues.put(TYPE_ID, obu.typeId);
            contentValues.put(TYPE_VERSION, obu.typeVersion);
            contentValues.put(DEVICE_TYPE, obu.deviceType);
            contentValues.put(USER_ID, userId);

            return contentValues;
        }

    }

    /**
     * The Class VehicleContent.
     */
    public static final class VehicleContent extends DelphiObuContent implements VehicleColumns {

        /**
         * The content URI of the vehicle table.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + "vehicle");

        /**
         * An array that holds all of the column names of the vehicle table.
         */
        public static final String[] CONTENT_PROJECTION = {
                _ID, VEHICLE_ID, MAKE, MODEL, VIN, YEAR, OBU_CONFIGURED_ID,
                USER_ID, FRIENDLY_NAME, IS_VIN_EDITABLE, IS_MMY_EDITABLE, NICKNAME, DESCRIPTION
        };

        /**
         * Create the vehicle table.
         * 
         * @param db
         *            the db
         */
        static void createTable(final SQLiteDatabase db) {

            // vehicleId is UNIQUE so that dtc and recentTrip can reference it as a foreign-key
            // parent. userId references user.userId with cascade, which takes effect only when
            // foreign-key enforcement is on.
            db.execSQL(
                    "create table "
                    + "vehicle"
                    + " (" + _ID + " integer primary key autoincrement"
                    + ", " + VEHICLE_ID + " integer UNIQUE"
                    + ", " + MAKE + " text"
                    + ", " + MODEL + " text"
                    + ", " + VIN + " text"
                    + ", " + YEAR + " integer"
                    + ", " + OBU_CONFIGURED_ID + " integer"
                    + ", " + USER_ID + " integer"
                    + ", " + FRIENDLY_NAME + " text"
                    + ", " + IS_VIN_EDITABLE + " integer"
                    + ", " + IS_MMY_EDITABLE + " integer"
                    + ", " + NICKNAME + " text"
                    + ", " + DESCRIPTION + " text" + ", FOREIGN KEY(" + USER_ID + ") REFERENCES " + "user" + "(" + VehicleContent.USER_ID
                    + ") ON DELETE CASCADE" + ");");
        }

        /**
         * Upgrade a table.
         * 
         * @param db
         *            the db
         * @param oldVersion
         *            the old version
         * @param newVersion
         *            the new version
         */
        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Same drop-and-recreate as the user table; all stored vehicles are lost on upgrade.
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "vehicle");
            } catch (SQLException e) {
                // We do nothing
            }
            createTable(db);
        }

        /**
         * Gets the content values.
         * 
         * @param userId
         *            the user id
         * @param vehicle
         *            the vehicle
         * @return the content values
         */
        public static ContentValues getContentValues(final String userId, final VehicleIdentification vehicle) {

            // Create a map of values, where column names are the keys.
            final ContentValues contentValues = new ContentValues();

            // userId and vehicleId are only added when non-null, so an update built from these
            // values leaves the stored ids as they are instead of clearing them. Every other field
            // is put even when null and overwrites the stored value with NULL.
            if (userId != null) {
                contentValues.put(USER_ID, userId);
            }

            if (vehicle.vehicleId != null) {
                contentValues.put(VEHICLE_ID, vehicle.vehicleId);
            }

            contentValues.put(MAKE, vehicle.make);
            contentValues.put(MODEL, vehicle.model);
            contentValues.put(VIN, vehicle.vin);
            contentValues.put(OBU_CONFIGURED_ID, vehicle.connectedDeviceId);
            contentValues.put(FRIENDLY_NAME, vehicle.friendlyName);
            contentValues.put(IS_VIN_EDITABLE, vehicle.isVinEditable);
            contentValues.put(IS_MMY_EDITABLE, vehicle.isMMYEditable);
            contentValues.put(NICKNAME, vehicle.nickname);
            contentValues.put(DESCRIPTION, vehicle.description);
            // A null or non-positive year is stored as NULL, so 0 or -1 both give NULL. A positive
            // year is stored as its decimal text, which the integer column's affinity turns back
            // into a number.
            contentValues.put(YEAR, (vehicle.year != null) && (vehicle.year > 0) ? Integer.toString(vehicle.year) : null);

            return contentValues;
        }

        /**
         * Walks every row from the first and leaves the cursor past the end; the cursor stays open
         * for the caller to close. A null or empty cursor gives an empty list.
         */
        public static List<VehicleInfo> getVehicleInfoList(final Context mContext, final Cursor cursor) {
            final List<VehicleInfo> vehicleInfoFormattedList = new ArrayList<VehicleInfo>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        vehicleInfoFormattedList.add(getVehicleInfo(mContext, cursor));
                        cursor.moveToNext();
                    }
                }
            }

            return vehicleInfoFormattedList;
        }

        /**
         * Reads the row the cursor already points at and neither moves nor closes it. Every column
         * read below must be in the cursor's projection, as in CONTENT_PROJECTION, since
         * getColumnIndex returns -1 for an absent one. Returns null only when the cursor is null.
         */
        public static VehicleInfo getVehicleInfo(final Context mContext, final Cursor cursor) {
            VehicleInfo vehicleInfoResult = null;
            if (cursor != null) {
                final int vehicleMakeIdx = cursor.getColumnIndex(MAKE);
                final int vehicleModelIdx = cursor.getColumnIndex(MODEL);
                final int vehicleYearIdx = cursor.getColumnIndex(YEAR);
                final int vehicleFriendlyNameIdx = cursor.getColumnIndex(FRIENDLY_NAME);
                final int vehicleIdIdx = cursor.getColumnIndex(VEHICLE_ID);
                final int vinIdx = cursor.getColumnIndex(VIN);
                final int isVinEditableIdx = cursor.getColumnIndex(IS_VIN_EDITABLE);
                final int isMMYEditableIdx = cursor.getColumnIndex(IS_MMY_EDITABLE);
                final int connectedObuIdIdx = cursor.getColumnIndex(OBU_CONFIGURED_ID);
                final int nicknameIdx = cursor.getColumnIndex(NICKNAME);
                final int descriptionIdx = cursor.getColumnIndex(DESCRIPTION);

                final String vehicleMake = cursor.getString(vehicleMakeIdx);
                final String vehicleModel = cursor.getString(vehicleModelIdx);
                final String vehicleYear = cursor.getString(vehicleYearIdx);
                String vehicleFriendlyName = cursor.getString(vehicleFriendlyNameIdx);
                // A null or empty friendly name is replaced by the localized unknown-vehicle
                // label, so the result always carries display text.
                if (TextUtils.isEmpty(vehicleFriendlyName)) {
                    vehicleFriendlyName = mContext.getString(R.string.obu__page_location_unknownVehicle);
                }
                final String vehicleId = cursor.getString(vehicleIdIdx);
                String vin = cursor.getString(vinIdx);
                // Only the exact, case-sensitive text "Unknown VIN" is localized; a null VIN stays
                // null.
                if ("Unknown VIN".equals(vin)) {
                    vin = mContext.getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
                }
                // Flags are stored as integers; any non-zero value reads as true.
                final boolean isVinEditable = cursor.getInt(isVinEditableIdx) != 0;
                final boolean isMMYEditable = cursor.getInt(isMMYEditableIdx) != 0;
                final String connectedObuId = cursor.getString(connectedObuIdIdx);
                final String nickname = cursor.getString(nicknameIdx);
                final String description = cursor.getString(descriptionIdx);

                vehicleInfoResult = new VehicleInfo(vehicleMake, vehicleModel, vehicleYear, vehicleFriendlyName, vehicleId, vin, isVinEditable, isMMYEditable, connectedObuId, nickname, description);
            }

            return vehicleInfoResult;
        }

    }

    /**
     * The Class DTCContent.
     */
    public static final class DTCContent extends DelphiObuContent implements DTCColumns {

        /**
         * The content URI of the dtc table.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + "dtc");

        /**
         * An array that holds the column names queried for dtcs.
         */
        public static final String[] PROJECTION = {
                _ID, VEHICLE_ID, CLEARED, CODE, OBDII_DESCRIPTION, DTC_ID, TIMESTAMP, TITLE, VIEWED,
                MEANING, CUSTOMER_ACTION, TEXT_LOOKUP_CODE, ALERT_REPORT_KEY
        };

        /**
         * Create the dtc table.
         * 
         * @param db
         *            the db
         */
        static void createTable(final SQLiteDatabase db) {

            // Apart from _ID there is no unique constraint, so storing the same trouble code twice
            // keeps two rows. Deleting a vehicle removes its trouble codes only when foreign-key
            // enforcement is on.
            db.execSQL(
                    "create table " + "dtc"
                    + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + VEHICLE_ID + " INTEGER"
                    + ", " + CLEARED + " INTEGER"
                    + ", " + CODE + " TEXT "
                    + "," + OBDII_DESCRIPTION + " TEXT"
                    + ", " + DTC_ID + " INTEGER"
                    + ", " + TIMESTAMP + " INTEGER"
                    + ", " + VIEWED + " INTEGER"
                    + ", " + TEXT_LOOKUP_CODE + " TEXT"
                    + ", " + ALERT_REPORT_KEY + " TEXT"
                    + ", FOREIGN KEY(" + VEHICLE_ID + ") REFERENCES " + "vehicle" + "(" + VehicleContent.VEHICLE_ID + ") ON DELETE CASCADE" + ");");
        }

        /**
         * Upgrade a table.
         * 
         * @param db
         *            the db
         * @param oldVersion
         *            the old version
         * @param newVersion
         *            the new version
         */
        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Same drop-and-recreate as the user table; all stored trouble codes are lost on
            // upgrade.
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "dtc");
            } catch (SQLException e) {
                // We do nothing
            }
            createTable(db);
        }

        /**
         * Column list and placeholder count must stay in step with bindValuesInBulkInsert: nine
         * columns, nine placeholders, bound in this order. _ID is left out so SQLite assigns it.
         */
        public static String getBulkInsertString() {
            final StringBuffer sqlRequest = new StringBuffer("INSERT INTO ").append("dtc").append(" ( ")
                    .append(VEHICLE_ID).append(", ")
                    .append(CLEARED).append(", ")
                    .append(CODE).append(", ")
                    .append(OBDII_DESCRIPTION).append(", ")
                    .append(DTC_ID).append(", ")
                    .append(TIMESTAMP).append(", ")
                    .append(VIEWED).append(", ")
                    .append(TEXT_LOOKUP_CODE).append(", ")
                    .append(ALERT_REPORT_KEY)
                    .append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            return sqlRequest.toString();
        }

        /**
         * Binds by position, so indices 1 to 9 must follow the column order of
         * getBulkInsertString; changing one without the other puts values in the wrong columns.
         * VEHICLE_ID, CLEARED, DTC_ID, TIMESTAMP and VIEWED must be present and convertible,
         * because a null from the ContentValues getters is unboxed here and throws
         * NullPointerException. A vehicle id put as text, as getContentValues does, is parsed to a
         * number by getAsInteger, so it must be numeric.
         */
        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            stmt.bindLong(1, values.getAsInteger(VEHICLE_ID));
            stmt.bindLong(2, values.getAsBoolean(CLEARED) ? 1 : 0);
            // bindString does not accept null, so a missing code, description, text lookup code or
            // alert report key is stored as an empty string, and readers see "" rather than SQL
            // NULL.
            String code = values.getAsString(CODE);
            if (code == null) {
                code = "";
            }
            stmt.bindString(3, code);

            String obdiiDescription = values.getAsString(OBDII_DESCRIPTION);
            if (obdiiDescription == null) {
                obdiiDescription = "";
            }
            stmt.bindString(4, obdiiDescription);
            stmt.bindLong(5, values.getAsInteger(DTC_ID));
            stmt.bindLong(6, values.getAsLong(TIMESTAMP));
            stmt.bindLong(7, values.getAsBoolean(VIEWED) ? 1 : 0);
            String textLookupCode = values.getAsString(TEXT_LOOKUP_CODE);
            if (textLookupCode == null) {
                textLookupCode = "";
            }
            stmt.bindString(8, textLookupCode);
            String alertReportKey = values.getAsString(ALERT_REPORT_KEY);
            if (alertReportKey == null) {
                alertReportKey = "";
            }
            stmt.bindString(9, alertReportKey);
        }

        /**
         * Gets the content values.
         * 
         * @param vehicleId
         *            the vehicle id
         * @param dtc
         *            the dtc
         * @return the content values
         */
        public static ContentValues getContentValues(final String vehicleId, final DiagnosticTroubleCode dtc) {
            // Create a map of values, where column names are the keys.
            final ContentValues contentValues = new ContentValues();

            // vehicleId goes in as text; bindValuesInBulkInsert parses it with getAsInteger, so it
            // must be numeric.
            contentValues.put(VEHICLE_ID, vehicleId);
            contentValues.put(CLEARED, dtc.cleared);
            contentValues.put(CODE, dtc.code);
            // Only the description gets its "" default here; code, text lookup code and alert
            // report key may stay null and become "" when bound in bindValuesInBulkInsert.
            contentValues.put(OBDII_DESCRIPTION, dtc.description == null ? "" : dtc.description);
            contentValues.put(DTC_ID, dtc.dtcId);
            contentValues.put(TIMESTAMP, dtc.timestamp);
            contentValues.put(VIEWED, dtc.viewed);
            contentValues.put(TEXT_LOOKUP_CODE, dtc.textLookupCode);
            contentValues.put(ALERT_REPORT_KEY, dtc.alertReportKey);

            return contentValues;
        }

        /**
         * Gets the formatted dt cs.
         * 
         * @param mContext
         *            the context
         * @param formatString
         *            the format string
         * @param cursor
         *            the cursor
         * @return the formatted dt cs
         */
        public static List<VehicleHealthFormatted> getFormattedDTCS(final Context mContext, final String formatString, final Cursor cursor) {

            // Same cursor contract as getVehicleInfoList: all rows are read, the cursor is not
            // closed, and a null cursor gives an empty list. The cursor must also carry TITLE,
            // MEANING and CUSTOMER_ACTION, or getColumnIndex yields -1 for them.
            final List<VehicleHealthFormatted> dtcs = new ArrayList<VehicleHealthFormatted>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        final boolean cleared = cursor.getInt(cursor.getColumnIndex(DTCColumns.CLEARED)) != 0;
                        final String code = cursor.getString(cursor.getColumnIndex(DTCColumns.CODE));
                        final String description = cursor.getString(cursor.getColumnIndex(DTCColumns.OBDII_DESCRIPTION));
                        final int dtcId = cursor.getInt(cursor.getColumnIndex(DTCColumns.DTC_ID));
                        // The stored value is taken as milliseconds since the epoch, the unit
                        // Date(long) expects.
                        final Date timestamp = new Date(cursor.getLong(cursor.getColumnIndex(DTCColumns.TIMESTAMP)));
                        final String title = cursor.getString(cursor.getColumnIndex(DTCColumns.TITLE));
                        final boolean viewed = cursor.getInt(cursor.getColumnIndex(DTCColumns.VIEWED)) != 0;
                        final String meaning = cursor.getString(cursor.getColumnIndex(DTCColumns.MEANING));
                        final String customerAction = cursor.getString(cursor.getColumnIndex(DTCColumns.CUSTOMER_ACTION));

                        dtcs.add(new VehicleHealthFormatted(mContext, formatString, cleared, code, description, dtcId, timestamp, title, viewed, meaning, customerAction));
                        cursor.moveToNext();
                    }
                }
            }

            return dtcs;
        }

        /**
         * Gets the dtcs stored for a vehicle.
         * 
         * @param contentResolver
         *            the content resolver
         * @param vehicleId
         *            the vehicle id
         * @return the dtcs
         */
        public static List<DiagnosticTroubleCode> getDTCs(final ContentResolver contentResolver, final String vehicleId) {
            // This method owns its cursor and closes it in finally, even when reading a row
            // throws. A null cursor gives an empty list.
            final List<DiagnosticTroubleCode> dtcs = new ArrayList<>();
            Cursor cursor = null;
            try {
                final Uri contentURi = CONTENT_URI;
                final String[] projection = PROJECTION;
                // vehicleId is bound as text; the INTEGER affinity of the column converts numeric
                // text before comparing, so "42" matches a stored 42.
                final String selection = VEHICLE_ID + " = ?";
                final String[] selectionArgs = new String[] {
                    vehicleId
                };
                cursor = contentResolver.query(contentURi, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (cursor.isAfterLast() == false) {
                            final int id = cursor.getInt(cursor.getColumnIndex(DTCColumns._ID));
                            final boolean cleared = cursor.getInt(cursor.getColumnIndex(DTCColumns.CLEARED)) != 0;
                            final String title = cursor.getString(cursor.getColumnIndex(DTCColumns.TITLE));
                            final String code = cursor.getString(cursor.getColumnIndex(DTCColumns.CODE));
                            final String description = cursor.getString(cursor.getColumnIndex(DTCColumns.OBDII_DESCRIPTION));
                            final int dtcId = cursor.getInt(cursor.getColumnIndex(DTCColumns.DTC_ID));
                            final long timestamp = cursor.getLong(cursor.getColumnIndex(DTCColumns.TIMESTAMP));
                            final boolean viewed = cursor.getInt(cursor.getColumnIndex(DTCColumns.VIEWED)) != 0;
                            final String meaning = cursor.getString(cursor.getColumnIndex(DTCColumns.MEANING));
                            final String customerAction = cursor.getString(cursor.getColumnIndex(DTCColumns.CUSTOMER_ACTION));
                            final String textLookupCode = cursor.getString(cursor.getColumnIndex(DTCColumns.TEXT_LOOKUP_CODE));
                            final String alertReportKey = cursor.getString(cursor.getColumnIndex(DTCColumns.ALERT_REPORT_KEY));

                            dtcs.add(new DiagnosticTroubleCode(id, cleared, title, code, description, dtcId, timestamp, viewed, meaning, customerAction, textLookupCode, alertReportKey));
                            cursor.moveToNext();
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return dtcs;
        }
    }

    public static final class RecentTripContent extends DelphiObuContent implements RecentTripColumns {

        /**
         * The content URI of the recent trip table.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + "recentTrip");

        /**
         * An array that holds all of the column names of the recent trip table.
         */
        public static final String[] CONTENT_PROJECTION = {
                _ID,
                IGNITION_CYCLE_ID,
                VEHICLE_ID,
                DISTANCE,
                START_DATE,
                END_DATE,
                IDLE_TIME
        };

        /**
         * Create the recent trip table.
         * 
         * @param db
         *            the db
         */
        static void createTable(final SQLiteDatabase db) {

            // On an ignition cycle conflict SQLite deletes the old row and inserts the new one
            // with a new _ID, so storing the same trip again never leaves two rows. The foreign
            // key points at vehicle.vehicleId, which is UNIQUE there as SQLite requires of a
            // parent column; ON DELETE CASCADE only acts when the connection has foreign-key
            // enforcement on, which SQLite leaves off by default.
            db.execSQL(
                    "create table "
                    + "recentTrip"
                    + " ("
                    + _ID
                    + " integer primary key autoincrement"
                    + ", "
                    + IGNITION_CYCLE_ID
                    + " integer UNIQUE ON CONFLICT REPLACE"
                    + ", "
                    + VEHICLE_ID
                    + " integer"
                    + ", "
                    + DISTANCE
                    + " real"
                    + ", "
                    + START_DATE
                    + " integer"
                    + ", "
                    + END_DATE
                    + " integer"
                    + ", "
                    + IDLE_TIME
                    + " integer"
                    + ", FOREIGN KEY("
                    + VEHICLE_ID
                    + ") REFERENCES "
                    + "vehicle"
                    + "("
                    + VehicleColumns.VEHICLE_ID
                    + ") ON DELETE CASCADE"
                    + ");");
        }

        /**
         * Upgrade a table.
         * 
         * @param db
         *            the db
         * @param oldVersion
         *            the old version
         * @param newVersion
         *            the new version
         */
        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Same drop-and-recreate as the user table; all stored trips are lost on upgrade.
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "recentTrip");
            } catch (SQLException e) {
                // We do nothing
            }
            createTable(db);
        }

        /**
         * Six columns and six placeholders, in the order bindValuesInBulkInsert binds them.
         * Because IGNITION_CYCLE_ID is declared UNIQUE ON CONFLICT REPLACE, inserting a trip whose
         * ignition cycle is already stored replaces that row instead of failing.
         */
        public static String getBulkInsertString() {
            final StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append("recentTrip");
            sqlRequest.append(" ( ");
            sqlRequest.append(IGNITION_CYCLE_ID);
            sqlRequest.append(", ");
            sqlRequest.append(VEHICLE_ID);
            sqlRequest.append(", ");
            sqlRequest.append(DISTANCE);
            sqlRequest.append(", ");
            sqlRequest.append(START_DATE);
            sqlRequest.append(", ");
            sqlRequest.append(END_DATE);
            sqlRequest.append(", ");
            sqlRequest.append(IDLE_TIME);
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?)");
            return sqlRequest.toString();
        }

        /**
         * Positions 1 to 6 follow getBulkInsertString. Every key must be present; a missing or
         * unconvertible value makes a getter return null, which throws when unboxed.
         * IGNITION_CYCLE_ID, VEHICLE_ID and IDLE_TIME go through getAsInteger, so a Long value
         * outside int range is narrowed by intValue before binding, while START_DATE and END_DATE
         * keep the full long.
         */
        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            stmt.bindLong(1, values.getAsInteger(IGNITION_CYCLE_ID));
            stmt.bindLong(2, values.getAsInteger(VEHICLE_ID));
            stmt.bindDouble(3, values.getAsDouble(DISTANCE));
            stmt.bindLong(4, values.getAsLong(START_DATE));
            stmt.bindLong(5, values.getAsLong(END_DATE));
            stmt.bindLong(6, values.getAsInteger(IDLE_TIME));
        }

        /**
         * Trips come back with the latest start first. The cursor is closed here, after
         * getRecentTripsFromCursor has copied every row into the list.
         */
        public static List<RecentTrip> getRecentTrips(final ContentResolver contentResolver, final String vehicleId) {
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, CONTENT_PROJECTION, VEHICLE_ID + " = ?", new String[] {
                    vehicleId
                }, RecentTripColumns.START_DATE + " DESC");
                return getRecentTripsFromCursor(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * ignitionCycleId is unique in the table, so at most one row matches; returns null when
         * none does.
         */
        public static RecentTrip getRecentTrip(final ContentResolver contentResolver, final String ignitionCycleId) {
            RecentTrip recentTrip = null;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, CONTENT_PROJECTION, IGNITION_CYCLE_ID + " = ?", new String[] {
                    ignitionCycleId
                }, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        recentTrip = createTripFromCursor(cursor);

                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return recentTrip;
        }

        /**
         * Requires a non-null cursor; an empty one gives an empty list. The cursor is left open
         * for the caller.
         */
        private static List<RecentTrip> getRecentTripsFromCursor(final Cursor cursor) {
            final List<RecentTrip> recentTrips = new ArrayList<>();

            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    final RecentTrip recentTrip = createTripFromCursor(cursor);
                    recentTrips.add(recentTrip);
                    cursor.moveToNext();
                }
            }
            return recentTrips;
        }

        /**
         * The table stores no locations, so both VehicleLocation objects are freshly constructed
         * empty ones. DISTANCE is bound as a double but read back as float, so precision beyond
         * float is lost. Dates are milliseconds since the epoch.
         */
        private static RecentTrip createTripFromCursor(final Cursor cursor) {
            final int ignitionCycle_id = cursor.getInt(cursor.getColumnIndex(RecentTripColumns.IGNITION_CYCLE_ID));
            final Float distance = cursor.getFloat(cursor.getColumnIndex(RecentTripColumns.DISTANCE));
            final Date startDate = new Date(cursor.getLong(cursor.getColumnIndex(RecentTripColumns.START_DATE)));
            final Date endDate = new Date(cursor.getLong(cursor.getColumnIndex(RecentTripColumns.END_DATE)));
            final VehicleLocation startLocation = new VehicleLocation();
            final VehicleLocation endLocation = new VehicleLocation();
            final Long idleTime = cursor.getLong(cursor.getColumnIndex(RecentTripColumns.IDLE_TIME));
            final RecentTrip recentTrip = new RecentTrip(
                    ignitionCycle_id,
                    distance,
                    startDate,
                    endDate,
                    startLocation,
                    endLocation,
                    idleTime);
            return recentTrip;
        }
    }

}
