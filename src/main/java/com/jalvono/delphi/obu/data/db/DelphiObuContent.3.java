package com.jalvono.delphi.obu.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import com.jalvono.delphi.obu.data.rest.ResourceColumns;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.AlertConfigTypeFormatted;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

public abstract class DelphiObuContent {

    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");

    public static interface VehicleAlertConfigurationSettingColumns extends BaseColumns {
    }

    public static final class VehicleAlertConfigurationSettingContent extends DelphiObuContent implements VehicleAlertConfigurationSettingColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleAlertConfigurationSetting");

        static final String TABLE_NAME = "vehicleAlertConfigurationSetting";

        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String ALERT_TYPE_ID = "alertTypeId";

        public static final String[] CONTENT_PROJECTION = new String[]{_ID, KEY, VALUE, ALERT_TYPE_ID};

        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (" + _ID + " integer primary key autoincrement, " + KEY
                    + " text, " + VALUE + " text, " + ALERT_TYPE_ID + " text, vehicleAlertConfigurationId integer, "
                    + "FOREIGN KEY(vehicleAlertConfigurationId) REFERENCES vehicleAlertConfiguration(_id) ON DELETE CASCADE);");
        }

        /**
         * Always drops the table and recreates it empty; the versions are not consulted, so stored
         * rows are lost on every upgrade.
         */
        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (final SQLException e) {
                // Ignore, and build tables anew.
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            // Produces "INSERT INTO vehicleAlertConfigurationSetting ( key, value, alertTypeId )
            // VALUES (?, ?, ?)"; the column order here fixes the bind indexes used in
            // bindValuesInBulkInsert.
            final StringBuffer sqlRequest = new StringBuffer();
            sqlRequest.append("INSERT INTO ");
            sqlRequest.append(TABLE_NAME);
            sqlRequest.append(" ( ");
            sqlRequest.append(KEY);

            sqlRequest.append(", ");

            sqlRequest.append(VALUE);

            sqlRequest.append(", ");

            sqlRequest.append(ALERT_TYPE_ID);

            sqlRequest.append(" ) ");

            sqlRequest.append(" VALUES (?, ?, ?)");

            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            String _key = values.getAsString(KEY);
            // bindString throws IllegalArgumentException on null, so a missing value is stored as
            // an empty string instead.
            if (_key == null) {
                _key = "";
            }
            stmt.bindString(1, _key);

            String _value = values.getAsString(VALUE);
            if (_value == null) {
                _value = "";
            }
            stmt.bindString(2, _value);

            // ContentValues.getAsInteger parses a stored String, so "12" becomes 12 and is stored
            // as text '12' because of the column's text affinity; a missing or non-numeric id
            // yields null, and unboxing that null throws NullPointerException.
            stmt.bindLong(3, values.getAsInteger(ALERT_TYPE_ID));
        }

        public static ContentValues getContentValues(final String key, final String value,
                                                     final String vehicleAlertConfigurationId) {

            final ContentValues contentValues = new ContentValues();

            contentValues.put(VehicleAlertConfigurationSettingContent.KEY, key);
            contentValues.put(VehicleAlertConfigurationSettingContent.VALUE, value);
            contentValues.put(VehicleAlertConfigurationSettingContent.ALERT_TYPE_ID, vehicleAlertConfigurationId);

            return contentValues;
        }

        public static Map<String, String> getVehicleAlertConfigurationSettings(final Cursor cursor) {
            final Map<String, String> vehicleAlertConfigurationSettingsTable = new Hashtable<String, String>();

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final String key = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationSettingContent.KEY));
                    final String value = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationSettingContent.VALUE));

                    if (key != null && value != null) {
                        // Hashtable throws NullPointerException on a null key or value, hence the
                        // check; on duplicate keys the later row overwrites the earlier one.
                        vehicleAlertConfigurationSettingsTable.put(key, value);
                    }

                    cursor.moveToNext();
                }
            }
            return vehicleAlertConfigurationSettingsTable;
        }

    }

    public static interface VehicleAlertConfigurationColumns extends ResourceColumns {
    }

    public static final class VehicleAlertConfigurationContent extends DelphiObuContent implements VehicleAlertConfigurationColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleAlertConfiguration");

        static final String TABLE_NAME = "vehicleAlertConfiguration";

        public static final String ALERT_TYPE_ID = "alertTypeId";
        public static final String ENABLED = "enabled";
        public static final String VEHICLE_ID = "vehicleId";
        public static final String TABLE_ID = "tableId";
        public static final String IN_PROGRESS = "inprogress";

        public static final String[] CONTENT_PROJECTION = new String[]{"_id", ALERT_TYPE_ID, ENABLED, VEHICLE_ID, TABLE_ID,
                IN_PROGRESS};

        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (_id integer primary key autoincrement, _status integer, "
                    + "_resultCode integer, _resultMsg text, " + ALERT_TYPE_ID + " text, " + ENABLED
                    + " integer, " + VEHICLE_ID + " integer, " + TABLE_ID + " integer, " + IN_PROGRESS + " text " + ");");
        }

        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (final SQLException e) {
                // Ignore, and build tables anew.
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            final StringBuffer sqlRequest = new StringBuffer();
            sqlRequest.append("INSERT INTO ");
            sqlRequest.append(TABLE_NAME);
            sqlRequest.append(" ( ");
            sqlRequest.append("_status");

            sqlRequest.append(", ");

            sqlRequest.append("_resultCode");

            sqlRequest.append(", ");

            sqlRequest.append("_resultMsg");

            sqlRequest.append(", ");

            sqlRequest.append(ALERT_TYPE_ID);

            sqlRequest.append(", ");

            sqlRequest.append(ENABLED);

            sqlRequest.append(", ");

            sqlRequest.append(VEHICLE_ID);

            sqlRequest.append(", ");

            sqlRequest.append(TABLE_ID);

            sqlRequest.append(", ");

            sqlRequest.append(IN_PROGRESS);

            sqlRequest.append(" ) ");

            // One placeholder per listed column; bindValuesInBulkInsert must bind indexes 1 to 8
            // in this same order.
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // _status and _resultCode must be present, since unboxing a missing Integer throws
            // NullPointerException.
            stmt.bindLong(1, values.getAsInteger("_status"));

            stmt.bindLong(2, values.getAsInteger("_resultCode"));

            String _resultMsg = values.getAsString("_resultMsg");
            // bindString rejects null, so a missing message is stored as an empty string.
            if (_resultMsg == null) {
                _resultMsg = "";
            }
            stmt.bindString(3, _resultMsg);
            stmt.bindLong(4, values.getAsInteger(ALERT_TYPE_ID));
            stmt.bindLong(5, values.getAsInteger(ENABLED));
            stmt.bindLong(6, values.getAsInteger(VEHICLE_ID));
            stmt.bindLong(7, values.getAsInteger(TABLE_ID));
            // IN_PROGRESS is declared text, so a bound 1 is stored as '1'; the readers use getInt,
            // which turns it back into 1.
            stmt.bindLong(8, values.getAsInteger(IN_PROGRESS));
        }


        public static ContentValues getContentValues(final String vehicleAlertConfigurationId,
                                                     final boolean enabled, final String vehicleId, final int tableId, final boolean inprogress) {

            final ContentValues contentValues = new ContentValues();

            // The first argument is stored as the alert type id.
            contentValues.put(VehicleAlertConfigurationContent.ALERT_TYPE_ID, vehicleAlertConfigurationId);
            // Booleans are stored as 1 or 0, which is what the readers compare against.
            contentValues.put(VehicleAlertConfigurationContent.ENABLED, (enabled ? 1 : 0));
            contentValues.put(VehicleAlertConfigurationContent.VEHICLE_ID, vehicleId);
            contentValues.put(VehicleAlertConfigurationContent.TABLE_ID, tableId);
            contentValues.put(VehicleAlertConfigurationContent.IN_PROGRESS, (inprogress ? 1 : 0));

            return contentValues;
        }


        /**
         * Leaves IN_PROGRESS out, so an insert with these values stores NULL there, while an
         * update keeps the existing value.
         */
        public static ContentValues getContentValues(final String vehicleAlertConfigurationId,
                                                     final boolean enabled, final String vehicleId, final int tableId) {

            final ContentValues contentValues = new ContentValues();

            contentValues.put(VehicleAlertConfigurationContent.ALERT_TYPE_ID, vehicleAlertConfigurationId);
            contentValues.put(VehicleAlertConfigurationContent.ENABLED, (enabled ? 1 : 0));
            contentValues.put(VehicleAlertConfigurationContent.VEHICLE_ID, vehicleId);
            contentValues.put(VehicleAlertConfigurationContent.TABLE_ID, tableId);

            return contentValues;
        }

        public static Map<String, Boolean> getVehicleAlertConfigurationEnabledStateMap(final Cursor cursor) {
            final Map<String, Boolean> vehicleAlertConfigurationTable = new Hashtable<String, Boolean>();

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final String alertTypeId = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationContent.ALERT_TYPE_ID));
                    // Only a stored value of exactly 1 counts as enabled; NULL reads as 0 and so
                    // as false.
                    final boolean enabled = cursor.getInt(cursor.getColumnIndex(VehicleAlertConfigurationContent.ENABLED)) == 1 ? true
                            : false;

                    if (alertTypeId != null) {
                        // Null ids are skipped because Hashtable rejects null keys; a repeated id
                        // keeps the state of the last row read.
                        vehicleAlertConfigurationTable.put(alertTypeId, enabled);
                    }

                    cursor.moveToNext();
                }
            }
            return vehicleAlertConfigurationTable;
        }

        /**
         * Map containing all Alert Ids with true if the associated alert is currently being updated, false otherwise
         */
        public static Map<String, Boolean> getVehicleAlertConfigurationInProgressList(final Cursor cursor) {
            final Map<String, Boolean> vehicleAlertConfigurationInProgressTable = new Hashtable<String, Boolean>();

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final String alertId = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationContent.ALERT_TYPE_ID));
                    final boolean inProgress = cursor.getInt(cursor.getColumnIndex(VehicleAlertConfigurationContent.IN_PROGRESS)) == 1 ? true
                            : false;
                    Ln.d("retrieveVehicleAlertCurrentState %s is: %d", alertId,
                            cursor.getInt(cursor.getColumnIndex(VehicleAlertConfigurationContent.IN_PROGRESS)));
                    if (alertId != null) {
                        // Null ids are skipped for the same Hashtable reason; only a stored value
                        // of exactly 1 maps to true.
                        vehicleAlertConfigurationInProgressTable.put(alertId, inProgress);
                    }

                    cursor.moveToNext();
                }
            }
            return vehicleAlertConfigurationInProgressTable;
        }

        public static boolean getVehicleAlertEnabledState(final Cursor cursor) {
            int alertEnabledState = 0;

            if (cursor != null && cursor.moveToFirst()) {
                // Unlike the map readers, any nonzero value counts as enabled here; a null or
                // empty cursor gives false.
                alertEnabledState = cursor.getInt(cursor.getColumnIndex(ENABLED));
            }
            return alertEnabledState != 0;
        }

        public static int getVehicleAlertTableId(final Cursor cursor) {
            // Does not move the cursor, so the caller must already have positioned it on a row; a
            // null cursor gives 0.
            return cursor != null ? cursor.getInt(cursor.getColumnIndex(TABLE_ID)) : 0;
        }

    }

    public static interface AlertConfigTypeColumns extends BaseColumns {
    }

    public static final class AlertConfigTypeContent extends DelphiObuContent implements AlertConfigTypeColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/alertConfigType");

        static final String TABLE_NAME = "alertConfigType";

        public static final String DISPLAY_NAME = "displayName";
        public static final String INPUT_TYPE = "inputType";
        public static final String DATA_TYPE = "dataType";
        public static final String KEY = "key";
        /**
         * Shares the settings table's constant so that the column name stays identical across
         * tables and the foreign key below matches alertType's column.
         */
        public static final String ALERT_TYPE_ID =
                DelphiObuContent.VehicleAlertConfigurationSettingContent.ALERT_TYPE_ID;

        public static final String[] CONTENT_PROJECTION = new String[]{_ID, DISPLAY_NAME, INPUT_TYPE, DATA_TYPE, KEY,
                ALERT_TYPE_ID};

        static void createTable(final SQLiteDatabase db) {
            // The foreign key requires alertType.alertTypeId to be unique, which alertType's
            // UNIQUE constraint provides.
            db.execSQL("create table " + TABLE_NAME + " (" + _ID + " integer primary key autoincrement, " + DISPLAY_NAME
                    + " text, " + INPUT_TYPE + " text, " + DATA_TYPE + " text, " + KEY + " text, " + ALERT_TYPE_ID + " text, "
                    + "FOREIGN KEY(" + ALERT_TYPE_ID + ") REFERENCES alertType("
                    + ALERT_TYPE_ID + ") ON DELETE CASCADE);");
        }

        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (final SQLException e) {
                // Ignore, and build tables anew.
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            final StringBuffer sqlRequest = new StringBuffer();
            sqlRequest.append("INSERT INTO ");
            sqlRequest.append(TABLE_NAME);
            sqlRequest.append(" ( ");
            sqlRequest.append(DISPLAY_NAME);

            sqlRequest.append(", ");

            sqlRequest.append(INPUT_TYPE);

            sqlRequest.append(", ");

            sqlRequest.append(DATA_TYPE);

            sqlRequest.append(", ");

            sqlRequest.append(KEY);

            sqlRequest.append(", ");

            sqlRequest.append(ALERT_TYPE_ID);

            sqlRequest.append(" ) ");

            // Five placeholders, bound in the same order as the column list above.
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // Every column is bound as a string, with null replaced by an empty string because
            // bindString rejects null.
            String _displayName = values.getAsString(DISPLAY_NAME);
            if (_displayName == null) {
                _displayName = "";
            }
            stmt.bindString(1, _displayName);

            String _inputType = values.getAsString(INPUT_TYPE);
            if (_inputType == null) {
                _inputType = "";
            }
            stmt.bindString(2, _inputType);

            String _dataType = values.getAsString(DATA_TYPE);
            if (_dataType == null) {
                _dataType = "";
            }
            stmt.bindString(3, _dataType);

            String _key = values.getAsString(KEY);
            if (_key == null) {
                _key = "";
            }
            stmt.bindString(4, _key);

            String _alertTypeId = values.getAsString(ALERT_TYPE_ID);
            if (_alertTypeId == null) {
                _alertTypeId = "";
            }
            stmt.bindString(5, _alertTypeId);
        }


        public static ContentValues getContentValues(final String displayName, final String inputType,
                                                     final String dataType, final String key, final String alertTypeId) {

            final ContentValues contentValues = new ContentValues();

            contentValues.put(AlertConfigTypeContent.DISPLAY_NAME, displayName);
            contentValues.put(AlertConfigTypeContent.INPUT_TYPE, inputType);
            contentValues.put(AlertConfigTypeContent.DATA_TYPE, dataType);
            contentValues.put(AlertConfigTypeContent.KEY, key);
            contentValues.put(AlertConfigTypeContent.ALERT_TYPE_ID, alertTypeId);

            return contentValues;
        }

        /**
         * Builds an alert configuration type from each row of the cursor.
         */
        public static List<AlertConfigTypeFormatted> getAlertConfigTypes(final Cursor alertConfigTypeCursor) {

            final List<AlertConfigTypeFormatted> alertTypes = new ArrayList<AlertConfigTypeFormatted>();


            if (alertConfigTypeCursor != null && alertConfigTypeCursor.moveToFirst()) {

                // The do-while is entered only after moveToFirst succeeded, so an empty cursor
                // gives an empty list.
                do {
                    final String displayName = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.DISPLAY_NAME));

                    final String inputType = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.INPUT_TYPE));

                    final String dataType = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.DATA_TYPE));

                    final String key = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.KEY));

                    // alertTypeId is not read, so the built objects carry only the four listed
                    // fields.
                    alertTypes.add(new AlertConfigTypeFormatted(displayName, inputType, dataType, key));

                    alertConfigTypeCursor.moveToNext();
                } while (!alertConfigTypeCursor.isAfterLast());

            }

            return alertTypes;
        }

    }

    public static interface AlertTypeColumns extends BaseColumns {
    }

    public static final class AlertTypeContent extends DelphiObuContent implements AlertTypeColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/alertType");

        static final String TABLE_NAME = "alertType";

        /**
         * Same column name as the settings table, so alertConfigType's foreign key can refer to
         * it.
         */
        public static final String ALERT_TYPE_ID =
                DelphiObuContent.VehicleAlertConfigurationSettingContent.ALERT_TYPE_ID;
        public static final String DISPLAY_NAME = "displayName";
        public static final String CATEGORY = "category";

        public static final String[] CONTENT_PROJECTION = new String[]{_ID, ALERT_TYPE_ID, DISPLAY_NAME, CATEGORY};

        static void createTable(final SQLiteDatabase db) {
            // UNIQUE on alertTypeId is what lets alertConfigType declare a foreign key on this
            // column; a second row with the same id is rejected with a constraint error.
            db.execSQL("create table " + TABLE_NAME + " (" + _ID + " integer primary key autoincrement, " + ALERT_TYPE_ID
                    + " text UNIQUE, " + DISPLAY_NAME + " text, " + CATEGORY + " text " + ");");
        }

        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (final SQLException e) {
                // Ignore, and build tables anew.
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            final StringBuffer sqlRequest = new StringBuffer();
            sqlRequest.append("INSERT INTO ");
            sqlRequest.append(TABLE_NAME);
            sqlRequest.append(" ( ");
            sqlRequest.append(ALERT_TYPE_ID);

            sqlRequest.append(", ");

            sqlRequest.append(DISPLAY_NAME);

            sqlRequest.append(", ");

            sqlRequest.append(CATEGORY);

            sqlRequest.append(" ) ");

            sqlRequest.append(" VALUES (?, ?, ?)");

            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            String _alertTypeId = values.getAsString(ALERT_TYPE_ID);
            if (_alertTypeId == null) {
                _alertTypeId = "";
            }
            stmt.bindString(1, _alertTypeId);

            String _displayName = values.getAsString(DISPLAY_NAME);
            if (_displayName == null) {
                _displayName = "";
            }
            stmt.bindString(2, _displayName);

            String _category = values.getAsString(CATEGORY);
            if (_category == null) {
                _category = "";
            }
            stmt.bindString(3, _category);
        }


        public static ContentValues getContentValues(final String alertId, final String displayName,
                                                     final String category) {

            final ContentValues contentValues = new ContentValues();

            contentValues.put(AlertTypeContent.ALERT_TYPE_ID, alertId);
            contentValues.put(AlertTypeContent.DISPLAY_NAME, displayName);
            contentValues.put(AlertTypeContent.CATEGORY, category);

            return contentValues;
        }

        /**
         * Builds an alert type from each row of the cursor.
         */
        public static List<AlertCatalog.AlertType> getAlertTypes(final Cursor alertTypeCursor) {

            // Outer instance needed to create the inner AlertType objects.
            final AlertCatalog alertCatalog = new AlertCatalog(0, "", null);

            final List<AlertCatalog.AlertType> alertTypes = new ArrayList<AlertCatalog.AlertType>();

            if (alertTypeCursor != null && alertTypeCursor.moveToFirst()) {

                // Entered only after moveToFirst succeeded; an empty or null cursor gives an empty
                // list.
                do {
                    final String alertId = alertTypeCursor.getString(alertTypeCursor.getColumnIndex(
                            AlertTypeContent.ALERT_TYPE_ID));

                    final String displayName = alertTypeCursor.getString(alertTypeCursor.getColumnIndex(
                            AlertTypeContent.DISPLAY_NAME));

                    final String category = alertTypeCursor.getString(alertTypeCursor
                            .getColumnIndex(AlertTypeContent.CATEGORY));

                    alertTypes.add(alertCatalog.new AlertType(alertId, displayName, category, null));

                    alertTypeCursor.moveToNext();
                } while (!alertTypeCursor.isAfterLast());

            }

            return alertTypes;
        }
    }

    public static interface AlertCatalogColumns extends ResourceColumns {
    }

    public static final class AlertCatalogContent extends DelphiObuContent implements AlertCatalogColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/alertCatalog");

        static final String TABLE_NAME = "alertCatalog";

        public static final String CATALOG_VERSION = "catalogVersion";
        public static final String LANGUAGE = "language";

        /**
         * This table has no _id column, so the projection lists the status columns instead.
         */
        public static final String[] CONTENT_PROJECTION = new String[]{"_status", "_resultCode", "_resultMsg", CATALOG_VERSION,
                LANGUAGE};

        static void createTable(final SQLiteDatabase db) {
            // The table has no primary key, so several rows can accumulate; getAlertCatalog reads
            // only the first.
            db.execSQL("create table " + TABLE_NAME + " (_status integer, _resultCode integer, _resultMsg"
                    + " text, " + CATALOG_VERSION + " integer, " + LANGUAGE + " text " + ");");
        }

        static void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (final SQLException e) {
                // Ignore, and build tables anew.
            }
            createTable(db);
        }

        public static ContentValues getContentValues(final int status, final int resultCode, final String resultMsg,
                                                     final int version, final String language) {
            final ContentValues contentValues = new ContentValues();
            // Status, result code and message go into the columns that ResourceColumns tables
            // carry alongside their own data.
            contentValues.put("_status", status);
            contentValues.put("_resultCode", resultCode);
            contentValues.put("_resultMsg", resultMsg);
            contentValues.put(AlertCatalogContent.CATALOG_VERSION, version);
            contentValues.put(AlertCatalogContent.LANGUAGE, language);

            return contentValues;
        }

        /**
         * Reads the catalog version and language from the first row of the cursor.
         */
        public static AlertCatalog getAlertCatalog(final Cursor alertCatalogCursor) {

            // Integer.MIN_VALUE marks "no catalog stored", so callers can tell it apart from any
            // real version; it is returned for a null or empty cursor.
            AlertCatalog alertCatalog = new AlertCatalog(Integer.MIN_VALUE, "", null);

            if (alertCatalogCursor != null && alertCatalogCursor.moveToFirst()) {

                // getColumnIndex returns -1 when the cursor lacks a column, so the query
                // projection must include catalogVersion and language.
                final int versionIdx = alertCatalogCursor.getColumnIndex(AlertCatalogContent.CATALOG_VERSION);
                final int languageIdx = alertCatalogCursor.getColumnIndex(AlertCatalogContent.LANGUAGE);


                final int version = alertCatalogCursor.getInt(versionIdx);
                final String language = alertCatalogCursor.getString(languageIdx);

                alertCatalog = new AlertCatalog(version, language, null);
            }

            return alertCatalog;
        }

    }
}
