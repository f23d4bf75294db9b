package com.jalvono.delphi.obu.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class DelphiObuContent {
    /**
     * Root authority; each content class appends a table name or a join expression to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");

    public static final class DataMaskContent extends DelphiObuContent implements DataMaskColumns {
        /**
         * TABLE_NAME is declared below, but it is a compile-time constant, so it is already
         * inlined here and the URI never contains null.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + DataMaskContent.TABLE_NAME);

        public static final String TABLE_NAME = "dataMask";
        public static final String COLUMN_NAME_VEHICLE_ID = "vehicleId";
        public static final String COLUMN_NAME_AVAILABLE = "available";
        public static final String COLUMN_NAME_CATEGORY_ENUM = "categoryEnum";

        // The default: all columns
        public static final String[] CONTENT_PROJECTION = {
                _ID,
                COLUMN_NAME_VEHICLE_ID,
                COLUMN_NAME_AVAILABLE,
                COLUMN_NAME_CATEGORY_ENUM
        };

        /**
         * Creates the data mask table; its rows are deleted together with the vehicle they belong to.
         */
        static void createTable(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer("create table ");
            sb.append(DataMaskContent.TABLE_NAME);
            sb.append(" (");

            sb.append(DataMaskContent._ID);
            sb.append(" integer primary key autoincrement, ");

            sb.append(DataMaskContent.COLUMN_NAME_VEHICLE_ID);
            sb.append(" integer, ");

            sb.append(DataMaskContent.COLUMN_NAME_AVAILABLE);
            sb.append(" integer, ");

            sb.append(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM);
            sb.append(" text, ");

            // The column names in this clause are literals and do not follow the constants. The
            // cascade only runs while SQLite foreign key enforcement is on for the connection;
            // otherwise data mask rows outlive their vehicle.
            sb.append("FOREIGN KEY(vehicleId) REFERENCES vehicle(vehicleId) ON DELETE CASCADE);");

            db.execSQL(sb.toString());
        }

        /**
         * Drops the data mask table and creates it again.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any SQLException from the drop is ignored and createTable still runs. Every data
            // mask row is lost on each upgrade whatever the versions, since oldVersion and
            // newVersion are not used.
            try {
                String sqlRequest = "DROP TABLE IF EXISTS " + DataMaskContent.TABLE_NAME;
                db.execSQL(sqlRequest);
            } catch (SQLException e) {
                // Ignore.
            }
            createTable(db);
        }

        /**
         * Returns the SQL string to use in the bulk insert operation for this content.
         */
        public static String getBulkInsertString() {
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append(DataMaskContent.TABLE_NAME);
            sqlRequest.append(" ( ");
            sqlRequest.append(DataMaskContent.COLUMN_NAME_VEHICLE_ID);
            sqlRequest.append(", ");
            sqlRequest.append(DataMaskContent.COLUMN_NAME_AVAILABLE);
            sqlRequest.append(", ");
            sqlRequest.append(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM);
            sqlRequest.append(" ) ");
            // The three placeholders follow the listed column order; bindValuesInBulkInsert binds
            // positions 1 to 3 to match.
            sqlRequest.append(" VALUES (?, ?, ?)");

            return sqlRequest.toString();
        }

        /**
         * Binds all the values from a data mask ContentValue to an SQLiteStatement.
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            // vehicleId and available must both be present, or unboxing the null from getAsInteger
            // or getAsBoolean throws NullPointerException. getContentValues stores vehicleId as a
            // String, so it must be numeric text for getAsInteger to convert it.
            stmt.bindLong(1, values.getAsInteger(DataMaskContent.COLUMN_NAME_VEHICLE_ID));
            stmt.bindLong(2, values.getAsBoolean(DataMaskContent.COLUMN_NAME_AVAILABLE) ? 1L : 0L);
            String categoryEnum = values.getAsString(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM);
            // A null category is written as an empty string, so getDataMasks later returns it
            // under an empty key rather than failing.
            if (categoryEnum == null) {
                categoryEnum = "";
            }
            stmt.bindString(3, categoryEnum);
        }

        /**
         * Creates and returns ContentValues object using the parameters passed.
         */
        public static ContentValues getContentValues(String vehicleId, boolean available, String categoryEnum) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataMaskContent.COLUMN_NAME_VEHICLE_ID, vehicleId);
            contentValues.put(DataMaskContent.COLUMN_NAME_AVAILABLE, available);
            contentValues.put(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM, categoryEnum);
            return contentValues;
        }

        /**
         * Reads all rows of the cursor into a table keyed by category; null when the cursor is null or empty.
         */
        public static Hashtable<String, DataMask> getDataMasks(Cursor cursor) {
            Hashtable<String, DataMask> dataMaskHash = null;

            // Returns null, not an empty table, when the cursor is null or has no rows. Hashtable
            // accepts no null key or value, so every row read here needs a non-null category. Two
            // rows with the same category keep only the later one. vehicleId is not read, so rows
            // of several vehicles in one cursor overwrite each other by category.
            if (cursor != null && cursor.moveToFirst()) {
                dataMaskHash = new Hashtable<>();
                while (!cursor.isAfterLast()) {
                    // getColumnIndex returns -1 when the projection lacks a column, and reading
                    // that index fails. The query must therefore include available and
                    // categoryEnum.
                    boolean available = cursor.getInt(cursor.getColumnIndex(DataMaskContent.COLUMN_NAME_AVAILABLE)) != 0;
                    String categoryEnum = cursor.getString(cursor.getColumnIndex(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM));
                    DataMask dataMask = new DataMask(available, categoryEnum);
                    dataMaskHash.put(categoryEnum, dataMask);
                    cursor.moveToNext();
                }
            }

            return dataMaskHash;
        }
    }

    /**
     * Column contract of the data mask table.
     */
    public interface DataMaskColumns extends BaseColumns {
    }

    public static final class ObuVehicleContent extends DelphiObuContent implements ObuVehicleColumns {
        /**
         * The path carries a join expression, not a table name. Because these are LEFT JOINs,
         * every obu row appears once per vehicle configured with it, with null vehicle columns
         * when there is none. obuType must match on both typeId and typeVersion, or its columns
         * come back null.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/obu LEFT JOIN vehicle on vehicle.configuredObuId = obu.obuId" + " LEFT JOIN obuType on obuType.typeId = obu.typeId AND obu.typeVersion = obuType.typeVersion");

        // The default: all columns
        public static final String[] CONTENT_PROJECTION = {
                "vehicle.userId",
                "vehicle.vehicleId",
                "vehicle.vin", "vehicle.year",
                "vehicle.make", "vehicle.model",
                "vehicle.friendlyName",
                "vehicle.nickname",
                "obu.obuId", "obu.esn", "obu.regKey", "obu.hotspotMode", "obu.typeId", "obu.typeVersion", "obuType.type", "obuType.capabilities"
        };

        public static final String COLUMN_NAME_OBUID = "obuId";
        public static final String COLUMN_NAME_ESN = "esn";
        public static final String COLUMN_NAME_REG_KEY = "regKey";
        public static final String COLUMN_NAME_TYPE_ID = "typeId";
        public static final String COLUMN_NAME_TYPE_VERSION = "typeVersion";
        public static final String COLUMN_NAME_HOTSPOT_MODE = "hotspotMode";

        /**
         * Always returns a list, empty when the cursor is null or has no rows, and leaves the
         * cursor after the last row.
         */
        public static List<ObuVehicleInfo> getObuVehicleInfoList(Cursor cursor) {
            List<ObuVehicleInfo> obuVehicleInfoList = new ArrayList<>();
            ObuVehicleInfo obuVehicleInfo = null;

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Columns are found by bare names such as "vin" and "type" although the
                    // projection qualifies them. Each bare name must therefore stay unique across
                    // the joined tables in the projection.
                    int vinIdx = cursor.getColumnIndex("vin");
                    int makeIdx = cursor.getColumnIndex("make");
                    int modelIdx = cursor.getColumnIndex("model");
                    int yearIdx = cursor.getColumnIndex("year");
                    int friendlyNameIdx = cursor.getColumnIndex("friendlyName");
                    int obuIdIdx = cursor.getColumnIndex(COLUMN_NAME_OBUID);
                    int esnIdx = cursor.getColumnIndex(COLUMN_NAME_ESN);
                    int regKeyIdx = cursor.getColumnIndex(COLUMN_NAME_REG_KEY);
                    int hotspotModeIdx = cursor.getColumnIndex(COLUMN_NAME_HOTSPOT_MODE);
                    int obuTypeIdIdx = cursor.getColumnIndex(COLUMN_NAME_TYPE_ID);
                    int obuTypeIdx = cursor.getColumnIndex("type");
                    int obuTypeVersionIdx = cursor.getColumnIndex(COLUMN_NAME_TYPE_VERSION);
                    int obuCapabilitiesIdx = cursor.getColumnIndex("capabilities");
                    int nicknameIdx = cursor.getColumnIndex("nickname");

                    // Values from the LEFT JOINs may be null; getString passes null through into
                    // ObuVehicleInfo.
                    String vin = cursor.getString(vinIdx);
                    String make = cursor.getString(makeIdx);
                    String model = cursor.getString(modelIdx);
                    String year = cursor.getString(yearIdx);
                    String friendlyName = cursor.getString(friendlyNameIdx);
                    String obuId = cursor.getString(obuIdIdx);
                    String regKey = cursor.getString(regKeyIdx);
                    String esn = cursor.getString(esnIdx);
                    String hotspotMode = cursor.getString(hotspotModeIdx);
                    String obuTypeId = cursor.getString(obuTypeIdIdx);
                    String obuType = cursor.getString(obuTypeIdx);
                    String obuTypeVersion = cursor.getString(obuTypeVersionIdx);
                    String obuCapabilities = cursor.getString(obuCapabilitiesIdx);
                    String nickname = cursor.getString(nicknameIdx);

                    obuVehicleInfo = new ObuVehicleInfo(vin, make, model, year, friendlyName,
                            obuId, esn, regKey, hotspotMode, obuTypeId, obuType, obuTypeVersion, obuCapabilities, nickname);
                    obuVehicleInfoList.add(obuVehicleInfo);
                    cursor.moveToNext();
                }
            }

            return obuVehicleInfoList;
        }

        /**
         * Reads only the first row and leaves the cursor on it; returns null when the cursor is
         * null or empty.
         */
        public static ObuVehicleInfo getObuVehicleInfo(Cursor cursor) {
            ObuVehicleInfo obuVehicleInfo = null;

            if (cursor != null && cursor.moveToFirst()) {
                int vinIdx = cursor.getColumnIndex("vin");
                int makeIdx = cursor.getColumnIndex("make");
                int modelIdx = cursor.getColumnIndex("model");
                int yearIdx = cursor.getColumnIndex("year");
                int friendlyNameIdx = cursor.getColumnIndex("friendlyName");
                int obuIdIdx = cursor.getColumnIndex(COLUMN_NAME_OBUID);
                int esnIdx = cursor.getColumnIndex(COLUMN_NAME_ESN);
                int regKeyIdx = cursor.getColumnIndex(COLUMN_NAME_REG_KEY);
                int hotspotModeIdx = cursor.getColumnIndex(COLUMN_NAME_HOTSPOT_MODE);
                int obuTypeIdIdx = cursor.getColumnIndex(COLUMN_NAME_TYPE_ID);
                int obuTypeIdx = cursor.getColumnIndex("type");
                int obuTypeVersionIdx = cursor.getColumnIndex(COLUMN_NAME_TYPE_VERSION);
                int obuCapabilitiesIdx = cursor.getColumnIndex("capabilities");
                int nicknameIdx = cursor.getColumnIndex("nickname");

                String vin = cursor.getString(vinIdx);
                String make = cursor.getString(makeIdx);
                String model = cursor.getString(modelIdx);
                String year = cursor.getString(yearIdx);
                String friendlyName = cursor.getString(friendlyNameIdx);
                String obuId = cursor.getString(obuIdIdx);
                String esn = cursor.getString(esnIdx);
                String regKey = cursor.getString(regKeyIdx);
                String hotspotMode = cursor.getString(hotspotModeIdx);
                String obuTypeId = cursor.getString(obuTypeIdIdx);
                String obuType = cursor.getString(obuTypeIdx);
                String obuTypeVersion = cursor.getString(obuTypeVersionIdx);
                String obuCapabilities = cursor.getString(obuCapabilitiesIdx);
                String nickname = cursor.getString(nicknameIdx);

                obuVehicleInfo = new ObuVehicleInfo(vin, make, model, year, friendlyName, obuId, esn,
                        regKey, hotspotMode, obuTypeId, obuType, obuTypeVersion, obuCapabilities, nickname);
            }

            return obuVehicleInfo;
        }
    }

    /**
     * Column contract of the OBU vehicle join.
     */
    public interface ObuVehicleColumns extends BaseColumns {

    }

    public static final class UserConfigurationContent extends DelphiObuContent implements UserConfigurationColumns {
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + UserConfigurationContent.TABLE_NAME);

        public static final String TABLE_NAME = "userConfiguration";
        public static final String COLUMN_NAME_CONFIG_ID = "configId";
        public static final String COLUMN_NAME_CONFIG_NAME = "configName";
        public static final String COLUMN_NAME_CONFIG_VALUE = "configValue";
        public static final String COLUMN_NAME_USER_ID = "userId";

        // The default: all columns
        public static final String[] CONTENT_PROJECTION = {
                _ID,
                COLUMN_NAME_CONFIG_ID,
                COLUMN_NAME_CONFIG_NAME,
                COLUMN_NAME_CONFIG_VALUE,
                COLUMN_NAME_USER_ID
        };

        /**
         * Creates and returns ContentValues object using the parameters passed.
         */
        public static ContentValues getContentValues(String userId, int configId, String configName, String configValue) {
            ContentValues contentValues = new ContentValues();
            // userId arrives as a String for an integer column; SQLite integer affinity stores
            // numeric text as an integer.
            contentValues.put(UserConfigurationContent.COLUMN_NAME_CONFIG_ID, configId);
            contentValues.put(UserConfigurationContent.COLUMN_NAME_CONFIG_NAME, configName);
            contentValues.put(UserConfigurationContent.COLUMN_NAME_CONFIG_VALUE, configValue);
            contentValues.put(UserConfigurationContent.COLUMN_NAME_USER_ID, userId);
            return contentValues;
        }

        /**
         * Creates the user configuration table in this database.
         */
        static void createTable(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer("create table ");
            sb.append(UserConfigurationContent.TABLE_NAME);
            sb.append(" (");

            sb.append(UserConfigurationContent._ID);
            sb.append(" integer primary key autoincrement, ");

            sb.append(UserConfigurationContent.COLUMN_NAME_CONFIG_ID);
            sb.append(" integer, ");

            sb.append(UserConfigurationContent.COLUMN_NAME_CONFIG_NAME);
            sb.append(" text, ");

            sb.append(UserConfigurationContent.COLUMN_NAME_CONFIG_VALUE);
            sb.append(" text, ");

            sb.append(UserConfigurationContent.COLUMN_NAME_USER_ID);
            // No foreign key here, so configuration rows are not removed with their user.
            sb.append(" integer);");

            db.execSQL(sb.toString());
        }

        /**
         * Drops the user configuration table and creates it again.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Same drop and recreate: all user configuration rows are lost on any upgrade.
            try {
                String sqlRequest = "DROP TABLE IF EXISTS " + UserConfigurationContent.TABLE_NAME;
                db.execSQL(sqlRequest);
            } catch (SQLException e) {
                // Ignore.
            }
            createTable(db);
        }
    }

    /**
     * Column contract of the UserConfiguration table.
     */
    public interface UserConfigurationColumns extends BaseColumns {

    }

    public static final class KeylessRidePairContent extends DelphiObuContent implements KeylessRidePairColumns {
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/" + KeylessRidePairContent.TABLE_NAME);

        public static final String TABLE_NAME = "keylessRidePair";
        public static final String COLUMN_NAME_USER_ID = "userId";
        public static final String COLUMN_NAME_VEHICLE_ID = "vehicleId";
        public static final String COLUMN_NAME_OBU_ID = "obuId";

        public static final String COLUMN_NAME_CONFIG_ENUM = "configEnum";
        public static final String COLUMN_NAME_SLOT = "slot";
        public static final String COLUMN_NAME_END_POINT = "endPoint";
        public static final String COLUMN_NAME_CONFIGURATION_STATUS = "configurationStatus";
        public static final String COLUMN_NAME_PAIRING_STATUS = "pairingStatus";
        public static final String COLUMN_NAME_TOKEN = "token";

        // The default: all columns
        public static final String[] CONTENT_PROJECTION = {
                _ID,
                COLUMN_NAME_USER_ID,
                COLUMN_NAME_VEHICLE_ID,
                COLUMN_NAME_OBU_ID,
                COLUMN_NAME_CONFIG_ENUM,
                COLUMN_NAME_SLOT,
                COLUMN_NAME_END_POINT,
                COLUMN_NAME_TOKEN,
                COLUMN_NAME_CONFIGURATION_STATUS,
                COLUMN_NAME_PAIRING_STATUS
        };

        /**
         * Creates the keyless ride pair table in this database.
         */
        static void createTable(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer("create table ");
            sb.append(KeylessRidePairContent.TABLE_NAME);
            sb.append(" (");

            sb.append(KeylessRidePairContent._ID);
            sb.append(" integer primary key autoincrement, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_USER_ID);
            sb.append(" integer, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_VEHICLE_ID);
            sb.append(" integer, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_OBU_ID);
            sb.append(" integer, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_CONFIG_ENUM);
            sb.append(" text, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_END_POINT);
            sb.append(" text, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_TOKEN);
            sb.append(" text, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_SLOT);
            sb.append(" integer, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_CONFIGURATION_STATUS);
            sb.append(" text, ");

            sb.append(KeylessRidePairContent.COLUMN_NAME_PAIRING_STATUS);
            sb.append(" text);");

            db.execSQL(sb.toString());
        }

        /**
         * Drops the keyless ride pair table and creates it again.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Same drop and recreate: all keyless ride pair rows are lost on any upgrade.
            try {
                String sqlRequest = "DROP TABLE IF EXISTS " + KeylessRidePairContent.TABLE_NAME;
                db.execSQL(sqlRequest);
            } catch (SQLException e) {
                // Ignore.
            }
            createTable(db);
        }

        /**
         * Returns the SQL string to use in the bulk insert operation for this content.
         * This string will be then sent in an SQLiteStatement; each bind value must be specified
         * using the bindXXX methods.
         */
        public static String getBulkInsertString() {
            // This column order fixes the parameter positions used in bindValuesInBulkInsert.
            // Token is position 6 and slot is 7, unlike the table and projection order. Adding a
            // column means adding a placeholder and shifting the bind indices with it.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append(KeylessRidePairContent.TABLE_NAME);
            sqlRequest.append(" ( ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_USER_ID);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_VEHICLE_ID);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_OBU_ID);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_CONFIG_ENUM);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_END_POINT);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_TOKEN);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_SLOT);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_CONFIGURATION_STATUS);
            sqlRequest.append(", ");
            sqlRequest.append(KeylessRidePairContent.COLUMN_NAME_PAIRING_STATUS);
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        /**
         * Binds all the values from a keyless ride pair ContentValue to an SQLiteStatement. This usually done in bulk
         * insert operations.
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            // userId, vehicleId, obuId and slot must be present and numeric. Otherwise
            // getAsInteger returns null, and unboxing it for bindLong throws NullPointerException.
            // getContentValues leaves out null arguments, so its result can only be bulk inserted
            // when those four were given.
            stmt.bindLong(1, values.getAsInteger(KeylessRidePairContent.COLUMN_NAME_USER_ID));
            stmt.bindLong(2, values.getAsInteger(KeylessRidePairContent.COLUMN_NAME_VEHICLE_ID));
            stmt.bindLong(3, values.getAsInteger(KeylessRidePairContent.COLUMN_NAME_OBU_ID));
            String configEnum = values.getAsString(KeylessRidePairContent.COLUMN_NAME_CONFIG_ENUM);
            // Text columns never receive SQL NULL through the bulk path; a missing value is
            // written as an empty string.
            if (configEnum == null) {
                configEnum = "";
            }
            stmt.bindString(4,configEnum);
            String endPoint = values.getAsString(KeylessRidePairContent.COLUMN_NAME_END_POINT);
            if (endPoint == null) {
                endPoint = "";
            }
            stmt.bindString(5,endPoint);
            String token = values.getAsString(KeylessRidePairContent.COLUMN_NAME_TOKEN);
            if (token == null) {
                token = "";
            }
            stmt.bindString(6,token);
            stmt.bindLong(7, values.getAsInteger(KeylessRidePairContent.COLUMN_NAME_SLOT));
            String confStatus = values.getAsString(KeylessRidePairContent.COLUMN_NAME_CONFIGURATION_STATUS);
            if (confStatus == null) {
                confStatus = "";
            }
            stmt.bindString(8,confStatus);
            String pairingStatus = values.getAsString(KeylessRidePairContent.COLUMN_NAME_PAIRING_STATUS);
            if (pairingStatus == null) {
                pairingStatus = "";
            }
            stmt.bindString(9,pairingStatus);

        }

        /**
         * Creates and returns ContentValues object using the parameters passed.
         */
        public static ContentValues getContentValues(String userID, String vehicleID, String obuId, Integer slot, String configEnum, String endPoint, String token,
                                                     KeylessRidePair.KeylessConfigurationStatus confStatus, KeylessRidePair.KeylessPairingStatus pairingStatus) {
            ContentValues contentValues = new ContentValues();
            // A null argument leaves the key out instead of storing NULL. An update with these
            // values then keeps the old column value, and an insert leaves the column NULL, since
            // the table sets no defaults.
            if (userID != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_USER_ID, userID);
            }
            if (vehicleID != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_VEHICLE_ID, vehicleID);
            }
            if (obuId != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_OBU_ID, obuId);
            }
            if (configEnum != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_CONFIG_ENUM, configEnum);
            }
            if (endPoint != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_END_POINT, endPoint);
            }
            if (token != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_TOKEN, token);
            }
            if (slot != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_SLOT, slot);
            }
            if (confStatus != null) {
                // Statuses are stored by name(), so renaming or removing an enum constant makes
                // existing rows unreadable by getKeylessRidePair.
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_CONFIGURATION_STATUS, confStatus.name());
            }
            if (pairingStatus != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_PAIRING_STATUS, pairingStatus.name());
            }

            return contentValues;
        }

        public static KeylessRidePair getKeylessRidePair(Cursor cursor) {
            KeylessRidePair keylessVehicleInfo = null;

            // The cursor is not moved, so the caller must already have it on a row or the reads
            // throw. A null or closed cursor gives null.
            if (cursor != null) {
                // Reads the current row; a closed cursor yields no pair.
                if (!cursor.isClosed()) {
                    // Indices come from names, so the query projection must include all nine
                    // columns; a missing one gives -1 and the read fails.
                    int userIdIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_USER_ID);
                    int vehicleIdIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_VEHICLE_ID);
                    int obuIdIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_OBU_ID);
                    int slotIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_SLOT);
                    int endPointIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_END_POINT);
                    int tokenIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_TOKEN);
                    int confEnumIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_CONFIG_ENUM);
                    int confStatusIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_CONFIGURATION_STATUS);
                    int pairingStatusIdx = cursor.getColumnIndex(KeylessRidePairContent.COLUMN_NAME_PAIRING_STATUS);

                    String userId = cursor.getString(userIdIdx);
                    String vehicleId = cursor.getString(vehicleIdIdx);
                    String obuId = cursor.getString(obuIdIdx);
                    // isNull keeps a missing slot as null; getInt alone would report it as slot 0.
                    Integer slot = cursor.isNull(slotIdx) ?  null : cursor.getInt(slotIdx);
                    String endPoint = cursor.getString(endPointIdx);
                    String token = cursor.getString(tokenIdx);
                    String configurationEnum = cursor.getString(confEnumIdx);
                    // valueOf needs the stored text to match a constant name exactly. Any other
                    // text throws IllegalArgumentException, and that includes the empty string the
                    // bulk path writes for a missing value. Only SQL NULL is read as an absent
                    // status.
                    KeylessRidePair.KeylessConfigurationStatus confStatus = cursor.isNull(confStatusIdx) ? null : KeylessRidePair.KeylessConfigurationStatus.valueOf(cursor.getString(confStatusIdx));
                    KeylessRidePair.KeylessPairingStatus pairingStatus = cursor.isNull(pairingStatusIdx) ? null : KeylessRidePair.KeylessPairingStatus.valueOf(cursor.getString(pairingStatusIdx));

                    keylessVehicleInfo = new KeylessRidePair(userId, vehicleId, obuId, slot, endPoint, token, configurationEnum, confStatus, pairingStatus);
                }
            }

            return keylessVehicleInfo;
        }
    }

    /**
     * Column contract of the KeylessRidePair table.
     */
    public interface KeylessRidePairColumns extends BaseColumns {

    }

    public static final class UserVehicleInfoLocationContent extends DelphiObuContent {
        /**
         * A user appears even without vehicles, with every vehicle, location and address column
         * null. More than one location or address row for a vehicle repeats that vehicle in the
         * result.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/user LEFT JOIN vehicleReference ON vehicleReference.userId = user.userId LEFT JOIN vehicle ON vehicle.vehicleId = vehicleReference.vehicleId LEFT JOIN vehicleLocation ON vehicleLocation.vehicleId = vehicleReference.vehicleId LEFT JOIN vehicleAddress ON vehicleAddress.vehicleId = vehicleReference.vehicleId");

        // The default: all columns
        public static final String[] CONTENT_PROJECTION = {
                // User column
                "user.userId",

                // From vehicleReference
                "vehicleReference.vehicleId",
                "vehicleReference.selected",
                "vehicleReference.visibility",

                // From Vehicle table
                "vehicle.model", "vehicle.year", "vehicle.friendlyName", "vehicle.nickname", "vehicle.description", "vehicle.vin",

                // From VehicleLocation table
                "vehicleLocation.dateObserved",
                "vehicleLocation.heading",
                "vehicleLocation.latitude",
                "vehicleLocation.longitude",
                "vehicleLocation.speed",
                "vehicleLocation.uncertaintyAngle",
                "vehicleLocation.uncertaintyAltitude",
                "vehicleLocation.uncertaintyRadius",
                "vehicleLocation.xUncertainty",
                "vehicleLocation.yUncertainty",

                // From VehicleAddress
                "vehicleAddress.addressNumberStreet",
                "vehicleAddress.addressCityState",
                "vehicleAddress.addressCountry",
                "vehicleAddress.addressLocale",
                "vehicleAddress.latitude as addressLatitude",
                "vehicleAddress.longitude as addressLongitude"
        };

        /**
         * Reads the current row without moving the cursor. The coordinates come through the
         * aliases addressLatitude and addressLongitude, because vehicleLocation has latitude and
         * longitude columns in the same projection. When no address row joined, getDouble on an
         * SQLite cursor returns 0.0, so the address then carries coordinates 0,0.
         */
        public static Address getVehicleAddress(Cursor cursor) {
            Address address = null;
            if (cursor != null) {
                String addrNumStreet = cursor.getString(cursor.getColumnIndex("addressNumberStreet"));
                String addrCityState = cursor.getString(cursor.getColumnIndex("addressCityState"));
                String addrCountry = cursor.getString(cursor.getColumnIndex("addressCountry"));
                String addrLocale = cursor.getString(cursor.getColumnIndex("addressLocale"));
                double addrLat = cursor.getDouble(cursor.getColumnIndex("addressLatitude"));
                double addrLong = cursor.getDouble(cursor.getColumnIndex("addressLongitude"));
                address = new Address(addrNumStreet, addrCityState, addrCountry, addrLocale, addrLat, addrLong);
            }
            return address;
        }

        /**
         * A set nickname wins. A null or empty nickname falls back to a name built from the model,
         * year and friendlyName of the same row.
         */
        public static String getVehicleName(Cursor cursor) {
            String vehicleName = null;

            if (cursor != null) {
                vehicleName = cursor.getString(cursor.getColumnIndex("nickname"));
                if (TextUtils.isEmpty(vehicleName)) {
                    vehicleName = VehicleInfo.buildVehicleName(cursor.getString(cursor.getColumnIndex("model")),
                            cursor.getString(cursor.getColumnIndex("year")),
                            cursor.getString(cursor.getColumnIndex("friendlyName")));
                }
            }

            return vehicleName;
        }

        /**
         * An empty or null description falls back to the vin, which may itself be null when no
         * vehicle joined.
         */
        public static String getVehicleDescription(Cursor cursor) {
            String vehicleDesc = null;

            if (cursor != null) {
                vehicleDesc = cursor.getString(cursor.getColumnIndex("description"));
                if (TextUtils.isEmpty(vehicleDesc)) {
                    vehicleDesc = cursor.getString(cursor.getColumnIndex("vin"));
                }
            }
            return vehicleDesc;
        }
    }

    public static final class UserObuVehicleContent extends DelphiObuContent implements UserObuVehicleColumns {
        /**
         * Same join as UserVehicleInfoLocationContent without location and address. A user appears
         * once per vehicle reference, or once with null vehicle columns when there is none.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/user LEFT JOIN vehicleReference ON vehicleReference.userId = user.userId LEFT JOIN vehicle ON vehicle.vehicleId = vehicleReference.vehicleId");

        // The default: all columns
        public static final String[] CONTENT_PROJECTION = {
                // User column
                "user.userId",

                // From vehicleReference
                "vehicleReference.vehicleId",
                "vehicleReference.selected",
                "vehicleReference.visibility",

                // From Vehicle table
                "vehicle.vin",
                "vehicle.configuredObuId",
                "vehicle.nickname",
                "vehicle.description",
                "vehicle.make",
                "vehicle.model",
                "vehicle.year",
                "vehicle.friendlyName",
        };
    }

    /**
     * Column contract of the user, vehicle reference and vehicle join.
     */
    public interface UserObuVehicleColumns extends BaseColumns {
    }
}
