package com.jalvono.delphi.obu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.data.rest.ResourceColumns;
import com.jalvono.delphi.obu.domain.model.alert.AlertKeyValuePair;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatusFormatted;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertFormatted;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Each nested class describes one table. It holds the table name, its URI under this authority,
 * its schema, the upgrade step and the conversions between rows and model objects. Column names
 * are repeated as literals in every place, so a rename has to touch all of them.
 */
public abstract class DelphiObuContent {
    /**
     * Authority root. Each table's URI appends "/" and the table name, for example
     * ".../DelphiObuProvider/alertConfiguration".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");

    public interface AlertConfigurationColumns extends ResourceColumns {
    }

    public static final class AlertConfigurationContent extends DelphiObuContent
                                                        implements AlertConfigurationColumns {
        public static final Uri CONTENT_URI;
        /**
         * Same columns, in the same order, as createTable below. A column added to one must be
         * added to the other.
         */
        public static final String[] CONTENT_PROJECTION = new String[] {
                             "_id",
                             "_status",
                             "_resultCode",
                             "_resultMsg",
                             "vehicleId",
                             "vehicleAlertConfigurationId",
                             "alertType",
                             "currentStateDescription",
                             "durationThreshold",
                             "limitValue",
                             "enabled",
                             "secondsElapsedSinceEnabled",
                             "secondsElapsedTimestamp" };

        static {
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/alertConfiguration");
        }

        /**
         * Columns prefixed with an underscore hold the request status, result code and message.
         * They sit next to the row's data.
         */
        static void createTable(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table "   + "alertConfiguration" + " ("
                                   + "_id"           + " integer primary key autoincrement, "
                                   + "_status"       + " integer, "
                                   + "_resultCode"   + " integer, "
                                   + "_resultMsg"    + " text, "
                                   + "vehicleId"     + " integer, "
                                   + "vehicleAlertConfigurationId" + " text, "
                                   + "alertType"     + " text, "
                                   + "currentStateDescription" + " text, "
                                   + "durationThreshold" + " integer, "
                                   + "limitValue" + " real, "
                                   + "enabled" + " integer, "
                                   + "secondsElapsedSinceEnabled" + " real, "
                                   + "secondsElapsedTimestamp" + " integer"
                                   + ");");
        }

        /**
         * Any version change ends with an empty table in the current schema. Existing rows are
         * never carried over.
         */
        static void upgradeTable(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            try {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "alertConfiguration");
            }
            catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            // This runs even when the drop failed. If the old table still exists, the create
            // statement throws.
            createTable(sqLiteDatabase);
        }

        /**
         * Only the three status columns are put. An update with these values leaves the
         * configuration columns as they were.
         */
        public static ContentValues getAlertConfigurationChangeContentValues(final Integer status,
                                                                       final Integer result,
                                                                       final String resultMsg) {
            final ContentValues newAlertConfigurationContentValues = new ContentValues();
            newAlertConfigurationContentValues.put("_status", status);
            newAlertConfigurationContentValues.put("_resultCode", result);
            newAlertConfigurationContentValues.put("_resultMsg", resultMsg);

            return newAlertConfigurationContentValues;
        }

        /**
         * Reads the first row only. A null or empty cursor gives zeros, nulls and false.
         */
        public static LiveTrackingState getAlertConfiguration(final Cursor cursor) {
            int vehicleAlertConfigurationId = 0;
            String alertType = null;
            String currentDescription = null;
            int durationThreshold = 0;
            int limitValue = 0;
            boolean isEnabled = false;
            float secondsElapsedSinceEnabled = 0;
            long secondsElapsedTimestamp = 0;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    vehicleAlertConfigurationId = cursor.getInt(cursor.getColumnIndex("vehicleAlertConfigurationId"));
                    alertType = cursor.getString(cursor.getColumnIndex("alertType"));
                    currentDescription = cursor.getString(cursor.getColumnIndex("currentStateDescription"));
                    durationThreshold = cursor.getInt(cursor.getColumnIndex("durationThreshold"));
                    limitValue = cursor.getInt(cursor.getColumnIndex("limitValue"));
                    // Any nonzero stored value counts as enabled.
                    isEnabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 0 ? false : true;
                    secondsElapsedSinceEnabled = cursor.getFloat(cursor.getColumnIndex("secondsElapsedSinceEnabled"));
                    secondsElapsedTimestamp = cursor.getLong(cursor.getColumnIndex("secondsElapsedTimestamp"));
                }
            }

            return new LiveTrackingState(vehicleAlertConfigurationId, alertType, currentDescription, durationThreshold, limitValue, isEnabled, secondsElapsedSinceEnabled, secondsElapsedTimestamp);
        }
    }

    public interface AlertColumns extends BaseColumns {
    }

    public static final class AlertContent extends DelphiObuContent
                                                        implements AlertColumns {
        public static final Uri CONTENT_URI;
        public static final String[] CONTENT_PROJECTION = new String[] {
                             _ID,
                             "vehicleId",
                             "alertHeader",
                             "description",
                             "timestamp",
                             "limitValue",
                             "units",
                             "rowKey",
                             "entered",
                             "alertType",
                             "valuesJson"};

        static {
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/alert");
        }

        /**
         * The cascade removes a vehicle's alerts when that vehicle row is deleted. SQLite applies
         * it only on connections where foreign keys are enabled.
         */
        static void createTable(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table "   + "alert" + " ("
                                   + _ID             + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                   + "vehicleId"     + " INTEGER, "
                                   + "alertHeader"   + " TEXT, "
                                   + "description"   + " TEXT, "
                                   + "timestamp"     + " INTEGER, "
                                   + "limitValue"    + " REAL, "
                                   + "units"         + " TEXT, "
                                   + "rowKey"        + " TEXT, "
                                   + "entered"       + " INTEGER, "
                                   + "alertType"     + " TEXT, "
                                   + "valuesJson"    + " TEXT, "
                                   + "FOREIGN KEY(vehicleId) REFERENCES vehicle(vehicleId) ON DELETE CASCADE"
                                   + ");");
        }

        static void upgradeTable(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            try {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "alert");
            }
            catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            createTable(sqLiteDatabase);
        }

        /**
         * Produces "INSERT INTO alert ( vehicleId, alertHeader, ..., valuesJson ) VALUES (?, ...)"
         * with ten placeholders. _id is left out so SQLite assigns it. The column order here
         * defines the bind indexes used in bindValuesInBulkInsert.
         */
        public static String getBulkInsertString() {
            final StringBuffer sqlRequest =
                    new StringBuffer("INSERT INTO ");

            sqlRequest.append("alert")
                      .append(" ( ")
                      .append("vehicleId");
            sqlRequest.append(", ").append("alertHeader");
            sqlRequest.append(", ").append("description");
            sqlRequest.append(", ").append("timestamp");
            sqlRequest.append(", ").append("limitValue");
            sqlRequest.append(", ").append("units");
            sqlRequest.append(", ").append("rowKey");
            sqlRequest.append(", ").append("entered");
            sqlRequest.append(", ").append("alertType");
            sqlRequest.append(", ").append("valuesJson");
            sqlRequest.append(" ) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        /**
         * Binds one row into a statement built from getBulkInsertString. The caller owns the
         * statement and executes it. Each call overwrites all ten positions, so one statement can
         * be reused for every row.
         */
        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues contentValues) {
            // vehicleId, timestamp, limitValue and entered are unboxed to primitives. A missing
            // key among them throws NullPointerException before anything is bound.
            final int vehicleid = contentValues.getAsInteger("vehicleId");
            String alertheader = contentValues.getAsString("alertHeader");
            String description = contentValues.getAsString("description");
            final long timestamp = contentValues.getAsLong("timestamp");
            final double limitvalue = contentValues.getAsDouble("limitValue");
            String units = contentValues.getAsString("units");
            String rowKey = contentValues.getAsString("rowKey");
            final int entered = contentValues.getAsInteger("entered");
            String alerttype = contentValues.getAsString("alertType");
            String valuesArray = contentValues.getAsString("valuesJson");

            // SQLiteStatement.bindString rejects null. Missing text values are therefore stored as
            // empty strings, not NULL.
            alertheader = alertheader == null ? "" : alertheader;
            description = description == null ? "" : description;
            units = units == null ? "" : units;
            rowKey = rowKey == null ? "" : rowKey;
            alerttype = alerttype == null ? "" : alerttype;
            valuesArray = valuesArray == null ? "" : valuesArray;

            // Indexes 1 to 10 follow the column list in getBulkInsertString.
            stmt.bindLong(1, vehicleid);
            stmt.bindString(2, alertheader);
            stmt.bindString(3, description);
            stmt.bindLong(4, timestamp);
            stmt.bindDouble(5, limitvalue);
            stmt.bindString(6, units);
            stmt.bindString(7, rowKey);
            stmt.bindLong(8, entered);
            stmt.bindString(9, alerttype);
            stmt.bindString(10, valuesArray);
        }

        /**
         * Walks every row from the first. The cursor is left after the last row and is not closed
         * here. A null or empty cursor gives an empty list, never null.
         */
        public static List<VehicleAlertFormatted> getVehicleAlerts(Context context, String timeFormat, Cursor cursor, MeasurementSystemType measureSyst, String oilLifeLowLimit, String oilLifeUrgentLimit) {
            final List<VehicleAlertFormatted> vehicleAlerts = new ArrayList<VehicleAlertFormatted>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        VehicleAlert vehicleAlert = getVehicleAlert(cursor);
                        vehicleAlerts.add(new VehicleAlertFormatted(context, vehicleAlert, timeFormat, measureSyst, oilLifeLowLimit, oilLifeUrgentLimit));

                        cursor.moveToNext();
                    }
                }
            }

            return vehicleAlerts;
        }

        /**
         * Reads the row the cursor is currently on without moving it. The caller positions the
         * cursor. A null cursor returns an alert with default fields.
         */
        public static VehicleAlert getVehicleAlert(final Cursor cursor) {
            final VehicleAlert vehicleAlert = new VehicleAlert();
            if (cursor != null) {
                vehicleAlert.id = cursor.getInt(cursor.getColumnIndex(_ID));
                vehicleAlert.vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleId"));
                vehicleAlert.alertHeader = cursor.getString(cursor.getColumnIndex("alertHeader"));
                vehicleAlert.description = cursor.getString(cursor.getColumnIndex("description"));
                vehicleAlert.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                vehicleAlert.limitValue = cursor.getDouble(cursor.getColumnIndex("limitValue"));
                vehicleAlert.units = cursor.getString(cursor.getColumnIndex("units"));
                vehicleAlert.rowKey = cursor.getString(cursor.getColumnIndex("rowKey"));
                // Only a stored 1 counts as entered. Other tables in this file treat any nonzero
                // value as true.
                vehicleAlert.entered = cursor.getInt(cursor.getColumnIndex("entered")) == 1;
                vehicleAlert.alertType = cursor.getString(cursor.getColumnIndex("alertType"));
                String valuesJson = cursor.getString(cursor.getColumnIndex("valuesJson"));
                // The stored JSON may be empty or the literal "null" when an alert has no values.
                if (!TextUtils.isEmpty(valuesJson) && !"null".equals(valuesJson)) {
                    // Arrays.asList returns a fixed-size list backed by the parsed array. Adding
                    // or removing elements throws.
                    vehicleAlert.values = Arrays.asList(new Gson().fromJson(valuesJson, AlertKeyValuePair[].class));
                }
            }

            return vehicleAlert;
        }
    }

    public interface UserAlertColumns extends BaseColumns {}

    public static final class UserAlertContent extends DelphiObuContent
            implements UserAlertColumns {
        public static final Uri CONTENT_URI;
        public static final String[] CONTENT_PROJECTION = new String[]{
                _ID,
                "guid",
                "userId",
                "userGuid",
                "token",
                "timestamp",
                "userMessageType",
                "titleToken",
                "entityType",
                "vehicleId",
                "limitValue",
                "units",
                "nextRemindBy"};

        static {
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/userAlert");
        }

        /**
         * vehicleId is TEXT here, while other tables store it as INTEGER. getUserAlert reads it as
         * a string to match.
         */
        static void createTable(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table " + "userAlert" + " ("
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "guid" + " TEXT, "
                    + "userId" + " INTEGER, "
                    + "userGuid" + " TEXT, "
                    + "token" + " TEXT, "
                    + "timestamp" + " INTEGER, "
                    + "userMessageType" + " TEXT, "
                    + "titleToken" + " TEXT, "
                    + "entityType" + " TEXT,"
                    + "vehicleId" + " TEXT,"
                    + "limitValue" + " REAL,"
                    + "units" + " TEXT,"
                    + "nextRemindBy" + " TEXT,"
                    + "FOREIGN KEY(userId) REFERENCES user(userId) ON DELETE CASCADE"
                    + ");");

        }

        static void upgradeTable(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            try {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "userAlert");
            } catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            createTable(sqLiteDatabase);
        }

        /**
         * Reads the current row without moving the cursor. A null cursor returns a UserAlert with
         * default fields.
         */
        public static UserAlert getUserAlert(final Cursor cursor) {
            final UserAlert userAlert = new UserAlert();
            if (cursor != null) {
                userAlert.id = cursor.getLong(cursor.getColumnIndex(_ID));
                userAlert.guid = cursor.getString(cursor.getColumnIndex("guid"));
                userAlert.userId = cursor.getLong(cursor.getColumnIndex("userId"));
                userAlert.userGuid = cursor.getString(cursor.getColumnIndex("userGuid"));
                userAlert.token = cursor.getString(cursor.getColumnIndex("token"));
                userAlert.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                String userMessageTypeString = cursor.getString(cursor.getColumnIndex("userMessageType"));
                if (userMessageTypeString != null) {
                    // The column holds the enum constant's name. A name with no matching constant
                    // makes valueOf throw IllegalArgumentException. A NULL leaves the field at its
                    // default.
                    userAlert.userMessageType = UserAlert.UserMessageType.valueOf(userMessageTypeString);
                }
                userAlert.titleToken = cursor.getString(cursor.getColumnIndex("titleToken"));

                String entityTypeString = cursor.getString(cursor.getColumnIndex("entityType"));
                if (entityTypeString != null) {
                    // As with userMessageType, an unknown name throws and NULL is skipped.
                    userAlert.entityType = UserAlert.EntityType.valueOf(entityTypeString);
                }
                userAlert.vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
                userAlert.limitValue = cursor.getDouble(cursor.getColumnIndex("limitValue"));
                userAlert.units = cursor.getString(cursor.getColumnIndex("units"));
                userAlert.nextRemindBy = cursor.getString(cursor.getColumnIndex("nextRemindBy"));
            }

            return userAlert;
        }
    }

    public interface VehicleStatusColumns extends BaseColumns {
    }

    public static final class VehicleStatusContent extends DelphiObuContent
            implements VehicleStatusColumns {
        public static final Uri CONTENT_URI;
        public static final String[] CONTENT_PROJECTION = new String[] {
                             _ID,
                             "vehicleId",
                             "accelerationXYZ",
                             "batteryPercentage",
                             "batteryVoltage",
                             "coolantTemperature",
                             "engineRPM",
                             "fuelCostCADPerL",
                             "fuelCostUSDPerG",
                             "fuelLevel",
                             "ignitionStateOn",
                             "lastFillupDate",
                             "massAirFlow",
                             "mileageLPer100KM",
                             "mileageMPG",
                             "odometer",
                             "isOdometerReadOnly",
                             "oilLifePercentage"};

        static {
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleStatus");
        }

        /**
         * batteryVoltage and fuelLevel are TEXT. lastFillupDate is REAL and holds epoch
         * milliseconds.
         */
        static void createTable(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table " + "vehicleStatus" + " ("
                                   + _ID                     + " integer primary key autoincrement, "
                                   + "vehicleId"             + " integer, "
                                   + "accelerationXYZ"       + " real, "
                                   + "batteryPercentage"     + " real, "
                                   + "batteryVoltage"        + " text, "
                                   + "coolantTemperature"    + " real, "
                                   + "engineRPM"             + " integer, "
                                   + "fuelCostCADPerL"       + " real, "
                                   + "fuelCostUSDPerG"       + " real, "
                                   + "fuelLevel"             + " text, "
                                   + "ignitionStateOn"       + " integer, "
                                   + "lastFillupDate"        + " real, "
                                   + "massAirFlow"           + " integer, "
                                   + "mileageLPer100KM"      + " real, "
                                   + "mileageMPG"            + " real, "
                                   + "odometer"              + " real, "
                                   + "isOdometerReadOnly"    + " integer, "
                                   + "oilLifePercentage"     + " real, "
                                   + "FOREIGN KEY(vehicleId) REFERENCES vehicle(vehicleId) ON DELETE CASCADE"
                                   + ");");
        }

        static void upgradeTable(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            try {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "vehicleStatus");
            }
            catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            createTable(sqLiteDatabase);
        }

        /**
         * vehicleId is put as a string into an INTEGER column. SQLite's integer affinity converts
         * numeric text such as "42" to 42 when it stores it. Boxed fields that are null are put as
         * NULL.
         */
        public static ContentValues getContentValues(final String vehicleId,
                                                     final VehicleEngineStatus vehicleEngineStatus) {
            final ContentValues newVehicleStatusContentValues = new ContentValues();
            newVehicleStatusContentValues.put("vehicleId", vehicleId);
            newVehicleStatusContentValues.put("accelerationXYZ", vehicleEngineStatus.accelerationXYZ);
            newVehicleStatusContentValues.put("batteryPercentage", vehicleEngineStatus.batteryPercentage);
            // When batteryVoltage is null the key is left out. An insert then stores NULL and an
            // update keeps the previous value.
            if (vehicleEngineStatus.batteryVoltage != null) {
                // Rounded to one decimal place.
                newVehicleStatusContentValues.put("batteryVoltage", String.valueOf(Math.round(vehicleEngineStatus.batteryVoltage * 10) / 10F));
            }
            newVehicleStatusContentValues.put("coolantTemperature", vehicleEngineStatus.coolantTemperature);
            newVehicleStatusContentValues.put("engineRPM", vehicleEngineStatus.engineRPM);
            newVehicleStatusContentValues.put("fuelCostCADPerL", vehicleEngineStatus.fuelCostCADPerL);
            newVehicleStatusContentValues.put("fuelCostUSDPerG", vehicleEngineStatus.fuelCostUSDPerG);
            newVehicleStatusContentValues.put("fuelLevel", vehicleEngineStatus.fuelLevel);
            newVehicleStatusContentValues.put("ignitionStateOn", vehicleEngineStatus.ignitionStateON);
            // Stored as milliseconds since the epoch, or NULL when there is no date.
            newVehicleStatusContentValues.put("lastFillupDate", vehicleEngineStatus.lastFillupDate != null ? vehicleEngineStatus.lastFillupDate.getTime() : null);
            newVehicleStatusContentValues.put("massAirFlow", vehicleEngineStatus.massAirFlow);
            newVehicleStatusContentValues.put("mileageLPer100KM", vehicleEngineStatus.mileageLPer100KM);
            newVehicleStatusContentValues.put("mileageMPG", vehicleEngineStatus.mileageMPG);
            newVehicleStatusContentValues.put("odometer", vehicleEngineStatus.odometer);
            newVehicleStatusContentValues.put("isOdometerReadOnly", vehicleEngineStatus.isOdometerReadOnly);
            newVehicleStatusContentValues.put("oilLifePercentage", vehicleEngineStatus.oilLifePercentage);

            return newVehicleStatusContentValues;
        }

        /**
         * Reads the first row only. A null or empty cursor gives a default-constructed
         * VehicleEngineStatusFormatted.
         */
        public static VehicleEngineStatusFormatted getVehicleEngineStatus(final Context context, final Cursor cursor) {
            final VehicleEngineStatusFormatted vehicleEngineStatus;

            if (cursor !=null && cursor.moveToFirst()) {
                float accelerationXYZ = cursor.getFloat(cursor.getColumnIndex("accelerationXYZ"));
                float batteryPercentage = cursor.getFloat(cursor.getColumnIndex("batteryPercentage"));
                String batteryVoltage = cursor.getString(cursor.getColumnIndex("batteryVoltage"));
                float coolantTemperature = cursor.getFloat(cursor.getColumnIndex("coolantTemperature"));
                int engineRPM = cursor.getInt(cursor.getColumnIndex("engineRPM"));
                float fuelCostCADPerL = cursor.getFloat(cursor.getColumnIndex("fuelCostCADPerL"));
                float fuelCostUSDPerG = cursor.getFloat(cursor.getColumnIndex("fuelCostUSDPerG"));
                String fuelLevel = cursor.getString(cursor.getColumnIndex("fuelLevel"));
                boolean ignitionStateON = cursor.getInt(cursor.getColumnIndex("ignitionStateOn")) != 0 ? true : false;
                Date lastFillupDate =  new Date(cursor.getLong(cursor.getColumnIndex("lastFillupDate")));
                int massAirFlow = cursor.getInt(cursor.getColumnIndex("massAirFlow"));
                float mileagePer100KM = cursor.getFloat(cursor.getColumnIndex("mileageLPer100KM"));
                float milagePerMPG = cursor.getFloat(cursor.getColumnIndex("mileageMPG"));
                double odometerMiles = cursor.getDouble(cursor.getColumnIndex("odometer"));
                boolean isOdometerReadOnly = cursor.getInt(cursor.getColumnIndex("isOdometerReadOnly")) != 0;
                // Both data masks are always passed as true for rows read from this table.
                boolean batteryVoltageDataMask = true;
                boolean fuelLevelDataMask = true;
                double oilLifePercentage = cursor.getDouble(cursor.getColumnIndex("oilLifePercentage"));

                vehicleEngineStatus = new VehicleEngineStatusFormatted(context, accelerationXYZ, batteryPercentage, batteryVoltage, coolantTemperature, engineRPM, fuelCostCADPerL, fuelCostUSDPerG, fuelLevel, ignitionStateON, lastFillupDate, massAirFlow, mileagePer100KM, milagePerMPG, odometerMiles, batteryVoltageDataMask , fuelLevelDataMask, isOdometerReadOnly, oilLifePercentage);
            } else {
                vehicleEngineStatus = new VehicleEngineStatusFormatted();
            }

            return vehicleEngineStatus;
        }
    }
}
