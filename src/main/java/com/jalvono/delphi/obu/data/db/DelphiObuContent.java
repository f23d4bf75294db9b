/*
 * Defines the SQLite schema and the content-provider contract for the app's local store. Each
 * nested Content class pairs a content URI under one shared authority with a column projection and
 * a createTable/upgradeTable pair. Where needed it adds helpers that build ContentValues for
 * writes, give SQL text and bind steps for bulk inserts through a reused SQLiteStatement, and turn
 * Cursor rows into model objects. The column strings are the only link between writers and
 * readers, so the names in createTable, the projections, the insert text and the readers must stay
 * in step. Every upgradeTable drops its table and rebuilds it, so an upgrade discards the stored
 * rows. Readers never close a cursor they are given, while methods that run their own query close
 * that cursor in a finally block.
 */
package com.jalvono.delphi.obu.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.data.rest.ResourceStatus;
import com.jalvono.delphi.obu.domain.model.core.Brand;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryType;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveScore;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTrip;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;
import android.database.sqlite.SQLiteStatement;
import com.jalvono.delphi.obu.data.rest.ResourceColumns;
import com.jalvono.delphi.obu.domain.model.core.ObuType;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;
import com.jalvono.delphi.obu.domain.model.status.DTCCatalog;
import java.util.Hashtable;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.AlertConfigTypeFormatted;
import android.text.TextUtils;
import com.jalvono.delphi.obu.data.preference.configuration.ConfigUtil;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import android.content.Context;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDeviceFormatted;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.alert.AlertKeyValuePair;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatusFormatted;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocationFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleStaticMap;

public abstract class DelphiObuContent {

    /**
     * Authority root for every URI below. Each nested class appends a table name, and the join
     * classes append a whole SQL join expression as that path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");

    /**
     * Shorthand for the first page: the offset is 0, so setLimit(uri, 10) appends limit=0, 10.
     */
    public static Uri setLimit(final Uri uri, final int rowCount) {
        return setLimit(uri, rowCount, 0);
    }

    public static Uri setLimit(final Uri uri, final int rowCount, final int offset) {
        if (uri != null) {
            // Appends a query parameter of the form "offset, rowCount", the order SQLite's LIMIT
            // clause accepts. setLimit(uri, 20, 40) gives limit=40, 20, meaning skip 40 rows and
            // return 20. Only the parameter is added here; applying it is up to whatever serves
            // the URI.
            return uri.buildUpon().appendQueryParameter("limit", offset + ", " + rowCount).build();
        }
        // A null URI is handed back unchanged rather than throwing.
        return uri;
    }

    public static void clearAllResourceColumns(ContentResolver contentResolver, final Uri contentUri, final String where, final String[] whereArgs) {
        // Resets the three request-tracking columns to NULL on every row matched by where and
        // whereArgs, so a finished request can be tracked afresh. A null where matches every row
        // of the URI under the usual ContentResolver contract.
        ContentValues cv = new ContentValues();
        // The casts select a ContentValues.put overload; a bare null would match several overloads
        // and not compile. A key mapped to null is written as SQL NULL rather than being skipped.
        cv.put("_status", (Integer) null);
        cv.put("_resultCode", (Integer) null);
        cv.put("_resultMsg", (String) null);
        // update returns how many rows it changed; the count is only logged, and an exception from
        // update reaches the caller.
        final int updated = contentResolver.update(contentUri, cv, where, whereArgs);
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("clearAllResourceColumns()").append('\n')
                .append("contentUri: ").append(contentUri).append('\n')
                .append("where: ").append(where).append('\n')
                .append("whereArgs: ").append(Arrays.toString(whereArgs)).append('\n')
                .append("updated (").append(updated).append(") records");
        Ln.d(logMsg.toString());
    }

    public static ResourceStatus getResourceStatus(final Cursor cursor) {
        // The -1, -1 and empty message are returned when the cursor is null or holds no rows, so
        // -1 marks that no status row was found.
        int status = -1;
        int resultCode = -1;
        String msg = "";
        if (cursor != null) {
            // Only the first row is read and the cursor is left on it. The cursor must project
            // _status, _resultCode and _resultMsg for the index lookups to find them.
            if (cursor.moveToFirst()) {
                msg = cursor.getString(cursor.getColumnIndex("_resultMsg"));
                // A NULL column reads as 0 through getInt, so a row cleared by
                // clearAllResourceColumns gives status 0 and result code 0, not -1, and a null
                // message.
                resultCode = cursor.getInt(cursor.getColumnIndex("_resultCode"));
                status = cursor.getInt(cursor.getColumnIndex("_status"));
            }
        }
        return new ResourceStatus(status, resultCode, msg);
    }

    /**
     * Column names of the reportConfiguration table; the trailing notes give the SQL type each
     * column is created with.
     */
    public interface ReportConfigurationColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // integer

        String REPORT_TYPE = "reportType"; // string

        String REPORT_CONFIGURATION_ID = "reportConfigurationId"; // integer

        String ENABLED = "enabled"; // integer (boolean)

        String START_DATE = "startDate"; // integer (timestamp)

        String END_DATE = "endDate"; // integer (timestamp)

        /**
         * The constant REPORT_CONFIGURATION_CODE maps to the column reportFrequencyCode; schema
         * and projection both go through the constant, so they agree.
         */
        String REPORT_CONFIGURATION_CODE = "reportFrequencyCode"; // string

    }

    /**
     * Schema holder for report configurations. It has no readers or writers of its own, so rows
     * are written and read elsewhere through these column names.
     */
    public static final class ReportConfigurationContent extends DelphiObuContent implements ReportConfigurationColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/reportConfiguration");

        /**
         * Full projection in table order, for queries that want every column.
         */
        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, REPORT_TYPE, REPORT_CONFIGURATION_ID,
                ENABLED, START_DATE, END_DATE, REPORT_CONFIGURATION_CODE };

        /**
         * Declares a cascading foreign key to vehicle(vehicleId): when SQLite enforces foreign
         * keys, deleting a vehicle also deletes its report configurations. Dates are stored as
         * integer epoch milliseconds and enabled as 1 or 0.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table reportConfiguration ("
                    + _ID + " integer primary key autoincrement, "
                    + VEHICLE_ID + " integer, "
                    + REPORT_TYPE + " text, "
                    + REPORT_CONFIGURATION_ID + " integer, "
                    + ENABLED + " integer, "
                    + START_DATE + " integer, "
                    + END_DATE + " integer, "
                    + REPORT_CONFIGURATION_CODE + " text, "
                    + "FOREIGN KEY(" + VEHICLE_ID + ") REFERENCES vehicle(vehicleId) ON DELETE CASCADE" + ");");
            //@formatter:on
        }

        /**
         * Upgrades do not migrate data: oldVersion and newVersion are ignored, the table and all
         * its rows are dropped, and an empty table is created from the current schema.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // An SQLException from the drop is swallowed so that createTable is still reached.
                db.execSQL("DROP TABLE IF EXISTS reportConfiguration");
            } catch (SQLException e) {
            }
            createTable(db);
        }
    }

    /**
     * Column names of the ecodrive summary table, which holds one row per vehicle and is the
     * parent of the category, score-history and trip tables.
     */
    public interface EcoDriveColumns extends BaseColumns {

        /**
         * VEHCLE_ID is spelled this way here and EcoDriveTripContent refers to it under that name
         * in its foreign key, so a rename reaches beyond this interface.
         */
        String VEHCLE_ID = "vehicleId"; // string

        String SCORE = "score"; // real

        String GOODNESS = "goodness"; // string

        String TREND = "trend"; // string

        String START_DATE = "startDate"; // integer (timestamp)

        String END_DATE = "endDate"; // integer (timestamp)

        String LAST_MODIFIED = "lastModified"; // integer (timestamp)

        String TRIP_COUNT = "tripCount"; // integer

        String DIST_KM = "distKm"; // real

        String TIME_HRS = "timeHrs"; // integer

        String SCORE_HISTORY_MEAN = "scoreHistoryMean"; // real

    }

    /**
     * Eco-driving summary per vehicle. The ecodriveCategory, ecodriveScoreHistory and ecodriveTrip
     * tables reference its vehicleId column, so this table must exist for their foreign keys to
     * have a parent.
     */
    public static final class EcoDriveContent extends DelphiObuContent implements EcoDriveColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodrive");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHCLE_ID, SCORE, GOODNESS, TREND, START_DATE, END_DATE, LAST_MODIFIED,
                TRIP_COUNT, DIST_KM, TIME_HRS, SCORE_HISTORY_MEAN };

        /**
         * UNIQUE ON CONFLICT REPLACE on vehicleId makes a second insert for the same vehicle
         * delete the old row and insert the new one, which receives a fresh _id. lastModified
         * defaults to 0 when an insert leaves it out. vehicleId is a text column here, while the
         * vehicle table stores it as integer.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table ecodrive ("
                    + _ID + " integer primary key autoincrement, "
                    + VEHCLE_ID + " text UNIQUE ON CONFLICT REPLACE, "
                    + SCORE + " real, "
                    + GOODNESS + " text, "
                    + TREND + " text, "
                    + START_DATE + " integer, "
                    + END_DATE + " integer, "
                    + LAST_MODIFIED + " integer  DEFAULT 0, "
                    + TRIP_COUNT + " integer, "
                    + DIST_KM + " real, "
                    + TIME_HRS + " integer, "
                    + SCORE_HISTORY_MEAN + " real, "
                    + "FOREIGN KEY(" + VEHCLE_ID + ") REFERENCES vehicle(vehicleId) ON DELETE CASCADE"
                    + ");");
            //@formatter:on
        }

        /**
         * Rebuilds the summary table empty; the version numbers are not consulted.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodrive");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static EcoDrive getEcoDrive(final Cursor cursor) {
            // Stays null for a null or empty cursor; otherwise only the first row is mapped and
            // the cursor is left on it.
            EcoDrive ecoDrive = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ecoDrive = new EcoDrive();
                    ecoDrive.id = cursor.getInt(cursor.getColumnIndex(_ID));
                    ecoDrive.vehicleId = cursor.getString(cursor.getColumnIndex(VEHCLE_ID));
                    ecoDrive.score = cursor.getFloat(cursor.getColumnIndex(SCORE));
                    // goodness and trend are stored as enum constant names. valueOf throws
                    // IllegalArgumentException when the text matches no constant and
                    // NullPointerException when the column is NULL, so both columns must be filled
                    // for this reader to succeed.
                    ecoDrive.goodness = EcoDriveTypes.GoodnessTypes.valueOf(cursor.getString(cursor.getColumnIndex(GOODNESS)));
                    ecoDrive.trend = EcoDriveTypes.TrendTypes.valueOf(cursor.getString(cursor.getColumnIndex(TREND)));
                    // Dates are epoch milliseconds in integer columns. A NULL reads as 0 and
                    // becomes the epoch Date (time 0) rather than null.
                    ecoDrive.startDate = new Date(cursor.getLong(cursor.getColumnIndex(START_DATE)));
                    ecoDrive.endDate = new Date(cursor.getLong(cursor.getColumnIndex(END_DATE)));
                    ecoDrive.lastModified = new Date(cursor.getLong(cursor.getColumnIndex(LAST_MODIFIED)));
                    // A NULL trip count reads as 0, as does a NULL distance or score below.
                    ecoDrive.tripCount = cursor.getInt(cursor.getColumnIndex(TRIP_COUNT));
                    ecoDrive.distKm = cursor.getFloat(cursor.getColumnIndex(DIST_KM));
                    ecoDrive.timeHrs = cursor.getFloat(cursor.getColumnIndex(TIME_HRS));
                    ecoDrive.scoreHistoryMean = cursor.getFloat(cursor.getColumnIndex(SCORE_HISTORY_MEAN));
                }
            }
            return ecoDrive;
        }
    }

    /**
     * Per-vehicle category scores. Each row's code is matched against the typeId of
     * ecoDriveCategoryType to attach a display name and sort order.
     */
    public interface EcoDriveCategoryColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // string

        String CODE = "code"; // integer

        String CURRENT_SCORE = "currentScore"; // real

        String GOODNESS = "goodness"; // string

        String ALLTIME_SCORE = "alltimeScore"; // real

    }

    /**
     * Category scores for a vehicle's summary, read together with the category type table to fill
     * in each category's type.
     */
    public static final class EcoDriveCategoryContent extends DelphiObuContent implements EcoDriveCategoryColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveCategory");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, CODE, CURRENT_SCORE, GOODNESS, ALLTIME_SCORE };

        /**
         * Rows reference ecodrive(vehicleId), not the vehicle table, so they belong to the summary
         * row. code is created as an integer column here, while ecodriveTripCategory stores it as
         * text.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table ecodriveCategory ("
                    + _ID + " integer primary key autoincrement, "
                    + VEHICLE_ID + " text, "
                    + CODE + " integer, "
                    + CURRENT_SCORE + " real, "
                    + GOODNESS + " text, "
                    + ALLTIME_SCORE + " real, "
                    + "FOREIGN KEY(" + VEHICLE_ID + ") REFERENCES ecodrive(vehicleId) ON DELETE CASCADE"
                    + ");");
            //@formatter:on
        }

        /**
         * Drops and recreates the category table; stored scores are lost on every upgrade.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveCategory");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static List<EcoDriveCategory> getEcoDriveCategories(final Cursor cursor, final Cursor categoryTypesCursor) {
            // The capacity of 3 is only a sizing hint; the list grows to hold every row of the
            // cursor.
            List<EcoDriveCategory> ecoDriveCategories = new ArrayList<EcoDriveCategory>(3);
            // The type cursor is read completely into a map before the category cursor is walked,
            // so each category's type is a single map lookup. A null or empty type cursor yields
            // an empty map, and then no category gets a type.
            Map<String, EcoDriveCategoryType> categoryTypeMap = EcoDriveCategoryTypeContent.getCategoryTypesAsMap(categoryTypesCursor);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveCategory ecoDriveCategory = new EcoDriveCategory();
                        ecoDriveCategory.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        ecoDriveCategory.vehicleId = cursor.getString(cursor.getColumnIndex(VEHICLE_ID));
                        // code is read with getString, so a stored integer 7 comes back as "7";
                        // that string must equal a typeId key in the map for a type to be
                        // attached.
                        ecoDriveCategory.code = cursor.getString(cursor.getColumnIndex(CODE));
                        // getInt on a real column truncates toward zero, so a stored current score
                        // of 87.6 reads as 87; the same holds for the all-time score below.
                        ecoDriveCategory.currentScore = cursor.getInt(cursor.getColumnIndex(CURRENT_SCORE));
                        ecoDriveCategory.goodness = EcoDriveTypes.GoodnessTypes.valueOf(cursor.getString(cursor.getColumnIndex(GOODNESS)));
                        ecoDriveCategory.alltimeScore = cursor.getInt(cursor.getColumnIndex(ALLTIME_SCORE));

                        // If we have a type, let's copy it over
                        EcoDriveCategoryType type = categoryTypeMap.get(ecoDriveCategory.code);
                        // Categories whose code has no entry in the type map keep their type
                        // unset.
                        if (type != null) {
                            // A fresh EcoDriveCategoryType is made for each category, so no two
                            // categories share the map's object.
                            ecoDriveCategory.type = new EcoDriveCategoryType(type.order, type.typeId, type.displayName);
                        }

                        ecoDriveCategories.add(ecoDriveCategory);
                        // The loop leaves the cursor after its last row; a caller that reads it
                        // again must move it first.
                        cursor.moveToNext();
                    }
                }
            }
            return ecoDriveCategories;
        }
    }

    /**
     * Column names of the score history table, one row per dated score for a vehicle.
     */
    public interface EcoDriveScoreHistoryColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // string

        String SCORE = "score"; // real

        String DATE = "date"; // integer (timestamp)

    }

    /**
     * Dated eco-driving scores per vehicle, kept as separate rows under the ecodrive summary.
     */
    public static final class EcoDriveScoreHistoryContent extends DelphiObuContent implements EcoDriveScoreHistoryColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveScoreHistory");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, SCORE, DATE };

        /**
         * No unique key, so any number of scores can be stored per vehicle; each row references
         * ecodrive(vehicleId) with a cascading delete.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table ecodriveScoreHistory ("
                    + _ID + " integer primary key autoincrement, "
                    + VEHICLE_ID + " text, "
                    + SCORE + " real, "
                    + DATE + " integer, "
                    + "FOREIGN KEY(" + VEHICLE_ID + ") REFERENCES ecodrive(vehicleId) ON DELETE CASCADE"
                    + ");");
            //@formatter:on
        }

        /**
         * Rebuilds the score history table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveScoreHistory");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static List<EcoDriveScore> getEcoDriveHistory(final Cursor cursor) {
            // Returns an empty list, never null, for a null or empty cursor.
            List<EcoDriveScore> ecoDriveScores = new ArrayList<EcoDriveScore>(3);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveScore ecoDriveScore = new EcoDriveScore();
                        ecoDriveScore.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        ecoDriveScore.vehicleId = cursor.getString(cursor.getColumnIndex(VEHICLE_ID));
                        ecoDriveScore.score = cursor.getFloat(cursor.getColumnIndex(SCORE));
                        // date is epoch milliseconds; rows keep the cursor's order, so any
                        // ordering must come from the query's sort order.
                        ecoDriveScore.date = new Date(cursor.getLong(cursor.getColumnIndex(DATE)));
                        ecoDriveScores.add(ecoDriveScore);
                        cursor.moveToNext();
                    }
                }
            }
            return ecoDriveScores;
        }
    }

    /**
     * Column names of the per-trip eco-driving table.
     */
    public interface EcoDriveTripColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // string

        String TRIP_ID = "tripId"; // string

        String START_DATE = "startDate"; // integer (timestamp)

        String END_DATE = "endDate"; // integer (timestamp)

        /**
         * The constant DIST_KM maps to the column disKm; table, projection and reader all go
         * through the constant, so they agree.
         */
        String DIST_KM = "disKm"; // real

        String SCORE = "score"; // real

        String GOODNESS = "goodness"; // string

    }

    /**
     * Individual trips with their eco-driving score, each belonging to a vehicle's ecodrive
     * summary.
     */
    public static final class EcoDriveTripContent extends DelphiObuContent implements EcoDriveTripColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveTrip");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, TRIP_ID, START_DATE, END_DATE, DIST_KM, SCORE, GOODNESS };

        /**
         * tripId is UNIQUE without a conflict clause, so inserting a trip id that is already
         * stored is rejected with a constraint error rather than replacing the row. Trips
         * reference the summary through EcoDriveContent.VEHCLE_ID, and ecodriveTripCategory rows
         * reference tripId.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table ecodriveTrip ("
                    + _ID + " integer primary key autoincrement, "
                    + TRIP_ID + " text UNIQUE, "
                    + VEHICLE_ID + " text, "
                    + START_DATE + " integer, "
                    + END_DATE + " integer, "
                    + DIST_KM + " real, "
                    + SCORE + " real, "
                    + GOODNESS + " text, "
                    + "FOREIGN KEY(" + VEHICLE_ID + ") REFERENCES ecodrive(" + EcoDriveContent.VEHCLE_ID + ") ON DELETE CASCADE"
                    + ");");
            //@formatter:on
        }

        /**
         * Rebuilds the trip table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveTrip");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static List<EcoDriveTrip> getEcoDriveTrips(final Cursor cursor) {
            // Returns an empty list, never null, when the cursor is null or empty.
            List<EcoDriveTrip> ecoDriveTrips = new ArrayList<EcoDriveTrip>(3);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveTrip ecoDriveTrip = new EcoDriveTrip();
                        ecoDriveTrip.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        ecoDriveTrip.vehicleId = cursor.getString(cursor.getColumnIndex(VEHICLE_ID));
                        ecoDriveTrip.tripId = cursor.getString(cursor.getColumnIndex(TRIP_ID));
                        // startTime and endTime come from the startDate and endDate columns; a
                        // NULL becomes the epoch Date.
                        ecoDriveTrip.startTime = new Date(cursor.getLong(cursor.getColumnIndex(START_DATE)));
                        ecoDriveTrip.endTime = new Date(cursor.getLong(cursor.getColumnIndex(END_DATE)));
                        ecoDriveTrip.score = cursor.getFloat(cursor.getColumnIndex(SCORE));
                        // goodness must hold a GoodnessTypes constant name; NULL or an unknown
                        // name makes valueOf throw and aborts the whole list.
                        ecoDriveTrip.goodness = EcoDriveTypes.GoodnessTypes.valueOf(cursor.getString(cursor.getColumnIndex(GOODNESS)));
                        ecoDriveTrip.distKm = cursor.getFloat(cursor.getColumnIndex(DIST_KM));
                        ecoDriveTrips.add(ecoDriveTrip);
                        cursor.moveToNext();
                    }
                }

            }
            return ecoDriveTrips;
        }
    }

    /**
     * Column names of per-trip category scores.
     */
    public interface EcoDriveTripCategoryColumns extends BaseColumns {

        String TRIP_ID = "tripId";

        String CODE = "code";

        String CURRENT_SCORE = "currentScore";

        String GOODNESS = "goodness";

    }

    /**
     * Category scores for a single trip, read with the same type lookup as the per-vehicle
     * categories.
     */
    public static final class EcoDriveTripCategoryContent extends DelphiObuContent implements EcoDriveTripCategoryColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveTripCategory");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, TRIP_ID, CODE, CURRENT_SCORE, GOODNESS };

        /**
         * Rows hang off ecodriveTrip by tripId with a cascading delete; code is a text column
         * here, so it matches typeId strings directly.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table ecodriveTripCategory ("
                    + _ID + " integer primary key autoincrement, "
                    + TRIP_ID + " text, "
                    + CODE + " text, "
                    + CURRENT_SCORE + " real, "
                    + GOODNESS + " text, "
                    + "FOREIGN KEY(" + TRIP_ID + ") REFERENCES ecodriveTrip(" + EcoDriveTripContent.TRIP_ID + ") ON DELETE CASCADE"
                    + ");");
            //@formatter:on
        }

        /**
         * Rebuilds the trip category table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveTripCategory");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static List<EcoDriveCategory> getEcoDriveCategories(final Cursor cursor, final Cursor categoryTypesCursor) {
            List<EcoDriveCategory> ecoDriveTripCategories = new ArrayList<EcoDriveCategory>(3);
            // Same type lookup as EcoDriveCategoryContent.getEcoDriveCategories, but each row
            // carries tripId instead of vehicleId and has no all-time score.
            Map<String, EcoDriveCategoryType> categoryTypeMap = EcoDriveCategoryTypeContent.getCategoryTypesAsMap(categoryTypesCursor);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveCategory ecoDriveTripCategory = new EcoDriveCategory();
                        ecoDriveTripCategory.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        // The shared EcoDriveCategory model is reused for trip categories: only
                        // tripId is set here, and vehicleId and alltimeScore keep their defaults.
                        ecoDriveTripCategory.tripId = cursor.getString(cursor.getColumnIndex(TRIP_ID));
                        ecoDriveTripCategory.code = cursor.getString(cursor.getColumnIndex(CODE));
                        // getInt truncates the stored real score, e.g. 64.9 reads as 64.
                        ecoDriveTripCategory.currentScore = cursor.getInt(cursor.getColumnIndex(CURRENT_SCORE));
                        ecoDriveTripCategory.goodness = EcoDriveTypes.GoodnessTypes.valueOf(cursor.getString(cursor.getColumnIndex(GOODNESS)));

                        // If we have a type, let's copy it over
                        EcoDriveCategoryType type = categoryTypeMap.get(ecoDriveTripCategory.code);
                        if (type != null) {
                            // Each trip category gets its own copy of the matched type.
                            ecoDriveTripCategory.type = new EcoDriveCategoryType(type.order, type.typeId, type.displayName);
                        }

                        ecoDriveTripCategories.add(ecoDriveTripCategory);
                        cursor.moveToNext();
                    }
                }
            }
            return ecoDriveTripCategories;
        }

    }

    /**
     * Column names of the category type table that supplies display names and sort order.
     */
    public interface EcoDriveCategoryTypeColumns extends BaseColumns {

        String TYPE_ID = "typeId";

        String DISPLAY_NAME = "displayName";

        String SORT_ORDER = "sortOrder";

    }

    /**
     * Lookup table of eco-driving category types, keyed by typeId.
     */
    public static final class EcoDriveCategoryTypeContent extends DelphiObuContent implements EcoDriveCategoryTypeColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecoDriveCategoryType");

        public static final String[] CONTENT_PROJECTION = new String[] {
                _ID,
                TYPE_ID,
                DISPLAY_NAME,
                SORT_ORDER
        };

        /**
         * typeId is UNIQUE without a conflict clause, so each type appears once and a duplicate
         * insert fails; sortOrder becomes the type's order.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table ecoDriveCategoryType (" +
                    _ID + " integer primary key autoincrement, " +
                    TYPE_ID + " text UNIQUE, " +
                    DISPLAY_NAME + " text, " +
                    SORT_ORDER + " integer" +
                    ");"
            );
            //@formatter:on
        }

        /**
         * Rebuilds the category type table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecoDriveCategoryType");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Maps every category type in the cursor by its typeId, so that many
         * lookups can be made against the result without re-reading the cursor.
         */
        public static Map<String, EcoDriveCategoryType> getCategoryTypesAsMap(final Cursor cursor) {
            // Returns an empty map, never null, when the cursor is null or empty, which the
            // category readers rely on for their lookups.
            Map<String, EcoDriveCategoryType> categoryTypes = new HashMap<String, EcoDriveCategoryType>(3);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String typeId = cursor.getString(cursor.getColumnIndex(TYPE_ID));
                        String displayName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                        // A NULL sort order reads as 0.
                        int order = cursor.getInt(cursor.getColumnIndex(SORT_ORDER));
                        // A repeated typeId overwrites the earlier entry, so the last such row
                        // wins.
                        categoryTypes.put(typeId, new EcoDriveCategoryType(order, typeId, displayName));
                        cursor.moveToNext();
                    }
                }
            }
            return categoryTypes;
        }

    }

    /**
     * Column names of the dealer table; the trailing notes give the stored type of each column.
     */
    public interface DealerColumns extends BaseColumns {

        String OEM_DEALER_ID = "oemDealerId"; // string

        String DEALER_ID = "dealerId"; // string

        String NAME = "dealerName"; // string

        String ADDRESS1 = "address1"; // string

        String ADDRESS2 = "address2"; // string

        String ADDRESS3 = "address3"; // string

        String CITY = "city"; // string

        String STATE = "state"; // string

        String ZIP = "zip"; // string

        String PHONE = "phone"; // string

        String WEBSITEURL = "websiteUrl"; // string

        String SERVICE_SCHEDULING_URL = "serviceSchedulingUrl"; // string

        String LATITUDE = "latitude"; // real

        String LONGITUDE = "longitude"; // real

        String LAST_UPDATED = "lastUpdated"; // integer (timestamp)

        /**
         * The brand is kept as Gson-produced JSON in a text column and decoded in
         * getDefaultDealer.
         */
        String BRAND = "brand";  // JSON text

    }

    /**
     * Dealers linked to a user, with address, contact, location and brand.
     */
    public static final class DealerContent extends DelphiObuContent implements DealerColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/dealer");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, OEM_DEALER_ID, DEALER_ID, NAME, ADDRESS1, ADDRESS2, ADDRESS3, CITY, STATE,
                ZIP, PHONE, WEBSITEURL, SERVICE_SCHEDULING_URL, LATITUDE, LONGITUDE, LAST_UPDATED, BRAND };

        /**
         * userId is not among the column constants or the projection; it only ties each dealer to
         * user(userId) through a cascading foreign key.
         */
        static void createTable(SQLiteDatabase db) {
            //@formatter:off
            db.execSQL("create table dealer ("
                    + _ID + " integer primary key autoincrement, "
                    + "userId integer, "
                    + OEM_DEALER_ID + " text, "
                    + DEALER_ID + " text, "
                    + NAME + " text, "
                    + ADDRESS1 + " text, "
                    + ADDRESS2 + " text, "
                    + ADDRESS3 + " text, "
                    + CITY + " text, "
                    + STATE + " text, "
                    + ZIP + " text, "
                    + PHONE + " text, "
                    + WEBSITEURL + " text, "
                    + SERVICE_SCHEDULING_URL + " text, "
                    + LATITUDE + " real, "
                    + LONGITUDE + " real, "
                    + LAST_UPDATED + " integer, "
                    + BRAND + " text, "
                    + "FOREIGN KEY(userId) REFERENCES user(userId) ON DELETE CASCADE"
                    + ");");
            //@formatter:on
        }

        /**
         * Rebuilds the dealer table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS dealer");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static Dealer getDefaultDealer(final Cursor cursor) {
            // null for a null or empty cursor. With several rows only the first is used, so the
            // query's order decides which dealer counts as the default.
            Dealer dealer = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dealer = new Dealer();
                    dealer.oemDealerId = cursor.getString(cursor.getColumnIndex(OEM_DEALER_ID));
                    dealer.dealerId = cursor.getString(cursor.getColumnIndex(DEALER_ID));
                    dealer.dealerName = cursor.getString(cursor.getColumnIndex(NAME));
                    dealer.address1 = cursor.getString(cursor.getColumnIndex(ADDRESS1));
                    dealer.address2 = cursor.getString(cursor.getColumnIndex(ADDRESS2));
                    dealer.address3 = cursor.getString(cursor.getColumnIndex(ADDRESS3));
                    dealer.city = cursor.getString(cursor.getColumnIndex(CITY));
                    dealer.state = cursor.getString(cursor.getColumnIndex(STATE));
                    dealer.zip = cursor.getString(cursor.getColumnIndex(ZIP));
                    dealer.phone = cursor.getString(cursor.getColumnIndex(PHONE));
                    dealer.websiteUrl = cursor.getString(cursor.getColumnIndex(WEBSITEURL));
                    dealer.serviceSchedulingUrl = cursor.getString(cursor.getColumnIndex(SERVICE_SCHEDULING_URL));
                    // NULL coordinates read as 0.0.
                    dealer.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                    dealer.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                    // A NULL lastUpdated becomes the epoch Date.
                    dealer.lastUpdated = new Date(cursor.getLong(cursor.getColumnIndex(LAST_UPDATED)));
                    // Gson decodes the stored JSON into a Brand; a NULL column gives a null brand,
                    // and malformed JSON makes Gson throw.
                    dealer.brand = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(BRAND)), Brand.class);
                }
            }
            return dealer;
        }
    }





    /**
     * Empty column contract; the join's columns are named directly in the projection.
     */
    public interface ObuObuTypePropertiesColumns extends BaseColumns {
    }

    /**
     * Join of the obu table with the properties of its obu type.
     */
    public static final class ObuObuTypePropertiesContent extends DelphiObuContent implements
            ObuObuTypePropertiesColumns {

        /**
         * The path is a LEFT JOIN expression matching properties on both typeId and typeVersion,
         * so an obu only picks up properties stored for its exact type version.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI +
                "/obu LEFT JOIN obuTypeProperties ON obuTypeProperties.typeId = obu.typeId AND obuTypeProperties.typeVersion = obu.typeVersion");


        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "obu.obuId",
                "obu.typeId",
                "obu.typeVersion",
                "obuTypeProperties.name",
                "obuTypeProperties.value"};


        /**
         * create a list of ObuTypeProperty from a cursor
         * 
         * @param cursor : cursor containing a query with one or several ObuTypeProperty
         * @return list of ObuTypeProperty returned by the database query
         */
        public static List<ObuType.ObuTypeProperty> getObuTypeProperties(Cursor cursor) {
            // Returns an empty list, never null, for a null or empty cursor.
            List<ObuType.ObuTypeProperty> obuTypeProperties = new ArrayList<ObuType.ObuTypeProperty>();

            // The && short-circuits, so a null cursor is never asked to move.
            if ((cursor != null) && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    // Bare names are looked up for the qualified projection entries
                    // obuTypeProperties.name and .value. Because of the LEFT JOIN, an obu with no
                    // matching properties still yields one row with NULL name and value, which
                    // becomes a property with null fields.
                    int propertyNameIdx = cursor.getColumnIndex("name");
                    int propertyValueIdx = cursor.getColumnIndex("value");

                    String propertyName = cursor.getString(propertyNameIdx);
                    String propertyValue = cursor.getString(propertyValueIdx);
                    obuTypeProperties.add(new ObuType.ObuTypeProperty(propertyName, propertyValue));
                    cursor.moveToNext();
                }
            }
            return obuTypeProperties;
        }
    }

    /**
     * Empty column contract; obuTypeProperties columns are named as literals.
     */
    public interface ObuTypePropertiesColumns extends BaseColumns {
    }

    /**
     * ObuTypeProperties columns with specific methods to create the table and alter the table
     * between two db versions
     */
    public static final class ObuTypePropertiesContent extends DelphiObuContent implements
            ObuTypePropertiesColumns {

        /**
         * Plain table URI for obuTypeProperties, used for writes; reads joined to the obu go
         * through ObuObuTypePropertiesContent.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI +
                "/obuTypeProperties");
        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id",
                "typeId",
                "typeVersion",
                "name",
                "value"};


        /**
         * No unique key, so the same name can be stored twice for one type and version. typeId
         * references obuType(typeId) with a cascading delete, which needs typeId to be UNIQUE in
         * obuType, as it is.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table obuTypeProperties (_id"
                    + " integer primary key autoincrement, "
                    + "typeId integer, "
                    + "typeVersion integer, "
                    + "name text, "
                    + "value text, "
                    + "FOREIGN KEY(typeId) REFERENCES obuType"
                    + "(typeId) ON DELETE CASCADE"
                    + ");");
        }

        /**
         * Rebuilds the properties table empty; versions are not consulted.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS obuTypeProperties");
            } catch (SQLException e) {
            }
            createTable(db);
        }


        public static String getBulkInsertString() {
            // Builds the insert text for a reusable SQLiteStatement. The column order here fixes
            // the placeholder order, so bindValuesInBulkInsert must bind typeId, typeVersion, name
            // and value as 1 to 4.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append("obuTypeProperties");
            sqlRequest.append(" ( ");
            sqlRequest.append("typeId, ");
            sqlRequest.append("typeVersion, ");
            sqlRequest.append("name, ");
            sqlRequest.append("value");
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?)");
            return sqlRequest.toString();
        }


        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            // SQLiteStatement indexes start at 1, and index advances after each bind, so the bind
            // order must follow getBulkInsertString.
            int index = 1;
            // typeId and typeVersion must be present and numeric. getAsInteger parses the String
            // typeId that getContentValues stores, so "12" becomes 12; an absent or unparsable
            // value gives null, which throws when unboxed into int.
            int obuTypeId = values.getAsInteger("typeId");
            stmt.bindLong(index++, obuTypeId);
            int typeVersion = values.getAsInteger("typeVersion");
            stmt.bindLong(index++, typeVersion);
            String name = values.getAsString("name");
            // bindString does not take null, so a missing name or value is stored as an empty
            // string; a read-back then gives "" where null was written.
            if (name == null) {
                name = "";
            }
            stmt.bindString(index++, name);
            String value = values.getAsString("value");
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }


        /**
         * create ContentValues from values to insert or update columns in the content provider
         * @param obuTypeId id of the obuType
         * @param obuTypeVersion version of the obuType
         * @param propertyName name of the obuType property
         * @param propertyValue value of the obuType property
         * @return ContentValues to insert or update in the content provider
         */
        public static ContentValues getContentValues(String obuTypeId, int obuTypeVersion, String propertyName, String propertyValue){
            ContentValues cv = new ContentValues();
            // typeId goes in as a String and is parsed by getAsInteger when the row is bound for a
            // bulk insert.
            cv.put("typeId", obuTypeId);
            cv.put("typeVersion", obuTypeVersion);
            cv.put("name", propertyName);
            cv.put("value", propertyValue);
            return cv;
        }

    }

    /**
     * Empty column contract; the hotspot client columns are named as literals.
     */
    public interface HotspotClientsColumns extends BaseColumns {
    }

    public static final class HotspotClientsContent extends DelphiObuContent implements
            HotspotClientsColumns {

        /**
         * The table name hotpotConnectedDevices is spelled the same way in the URI, schema and
         * insert text, so all three must change together.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI +
                "/hotpotConnectedDevices");

        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id",
                "obuId",
                "clientId",
                "clientName",
                "macAddressBase64"};


        static void createTable(SQLiteDatabase db) {
            // One row per client connected to an obu's hotspot; rows go with their obu through the
            // cascading foreign key on obuId, which references the UNIQUE obu.obuId.
            db.execSQL("create table hotpotConnectedDevices (_id"
                    + " integer primary key autoincrement, "
                    + "obuId integer, "
                    + "clientId integer, "
                    + "clientName text, "
                    + "macAddressBase64 text, "
                    + "FOREIGN KEY(obuId) REFERENCES obu(obuId) ON DELETE CASCADE"
                    + ");");
        }

        /**
         * Rebuilds the connected-device table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS hotpotConnectedDevices");
            } catch (SQLException e) {
            }
            createTable(db);
        }



        public static String getBulkInsertString() {
            // Column order obuId, clientId, clientName, macAddressBase64 fixes placeholders 1 to 4
            // for bindValuesInBulkInsert.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append("hotpotConnectedDevices");
            sqlRequest.append(" ( ");
            sqlRequest.append("obuId, ");
            sqlRequest.append("clientId, ");
            sqlRequest.append("clientName, ");
            sqlRequest.append("macAddressBase64");
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?)");
            return sqlRequest.toString();
        }


        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            // obuId arrives as a String from getContentValues and is parsed by getAsInteger;
            // clientId must also be present, since a missing or non-numeric value throws when
            // unboxed.
            int obuId = values.getAsInteger("obuId");
            stmt.bindLong(index++, obuId);
            int clientId = values.getAsInteger("clientId");
            stmt.bindLong(index++, clientId);
            String clientName = values.getAsString("clientName");
            // A missing name or address is stored as an empty string because bindString does not
            // take null.
            if (clientName == null) {
                clientName = "";
            }
            stmt.bindString(index++, clientName);
            String macAddressBase64 = values.getAsString("macAddressBase64");
            if (macAddressBase64 == null) {
                macAddressBase64 = "";
            }

            stmt.bindString(index++, macAddressBase64);
        }


        public static ObuHotspotClients getHotspotClients(Cursor cursor) {
            // Always returns an object; a null or empty cursor gives one whose client list is
            // empty.
            ObuHotspotClients obuHotspotClients = new ObuHotspotClients();

            if ((cursor != null) && cursor.moveToFirst()) {
                // Indexes are resolved once before the loop, since every row has the same columns.
                int clientIdIdx = cursor.getColumnIndex("clientId");
                int clientNameIdx = cursor.getColumnIndex("clientName");
                int macAddressIdx = cursor.getColumnIndex("macAddressBase64");

                while (!cursor.isAfterLast()) {
                    int clientId = cursor.getInt(clientIdIdx);
                    String clientName = cursor.getString(clientNameIdx);
                    String macAddressBase64 = cursor.getString(macAddressIdx);
                    // HotSpotClient is an inner class, so each client is created through the
                    // ObuHotspotClients instance it belongs to and then added to that instance's
                    // list.
                    obuHotspotClients.hotSpotClients.add(obuHotspotClients.new HotSpotClient(clientId, clientName, macAddressBase64));
                    cursor.moveToNext();
                }
            }



            return obuHotspotClients;
        }


        public static ContentValues getContentValues(ObuHotspotClients.HotSpotClient hotsSpotClient, String obuId) {
            ContentValues cv = new ContentValues();
            // obuId is stored as the given String; the client's id, name and Base64 address come
            // from its getters.
            cv.put("obuId", obuId);
            cv.put("clientId", hotsSpotClient.getHotSpotClientId());
            cv.put("clientName", hotsSpotClient.getClientName());
            cv.put("macAddressBase64", hotsSpotClient.getMacAddressBase64());

            return cv;
        }
    }


    public interface ObuTypeColumns extends BaseColumns {
    }

    /**
     * Obu type definitions, one row per typeId, with capabilities kept as a single text value.
     */
    public static final class ObuTypeContent extends DelphiObuContent implements
            ObuTypeColumns {

        /**
         * Plain table URI for obuType; the obu and vehicle join reads type and capabilities
         * through ObuVehicleContent.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/obuType");
        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id",
                "typeId",
                "typeVersion",
                "type",
                "capabilities"};


        /**
         * typeId is UNIQUE, so only one version of a given type is stored at a time, while
         * obuTypeProperties rows are keyed by both typeId and typeVersion.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table obuType (_id"
                    + " integer primary key autoincrement, "
                    + "typeId integer UNIQUE, "
                    + "typeVersion integer, "
                    + "type text, "
                    + "capabilities text"
                    + " );");
        }

        /**
         * Rebuilds the obuType table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS obuType");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static ContentValues getContentValues(int obuTypeId, int obuTypeVersion, String obuType,
                List<String> obuCapabilities) {
            ContentValues cv = new ContentValues();
            cv.put("typeId", obuTypeId);
            cv.put("typeVersion", obuTypeVersion);
            cv.put("type", obuType);
            // capabilities is left out when the list is null or empty, so an insert stores NULL
            // and an update keeps the old value.
            if (obuCapabilities != null && !obuCapabilities.isEmpty()) {
                // List.toString gives "[A, B]"; the regex removes brackets and commas, leaving "A
                // B", a space-separated string. A capability that itself contains a comma or
                // bracket loses those characters.
                String capabilities = obuCapabilities.toString();
                capabilities = capabilities.replaceAll("[\\[,\\]]", "");
                cv.put("capabilities", capabilities);
            }
            return cv;
        }
    }


    public interface HotspotConfigColumns extends BaseColumns {
    }

    /**
     * Hotspot configuration per user and obu; only the schema is defined here.
     */
    public static final class HotspotConfigContent extends DelphiObuContent implements
            HotspotConfigColumns {

        /**
         * Table URI for hotspotConfig.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/"
                + "hotspotConfig");
        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id",
                "userId",
                "obuId",
                "hotSpotMode",
                "hotSpotSSIDBroadcastFlag",
                "hotSpotSSIDName",
                "hotSpotAutoShutOffTime",
                "hotSpotForceShutOffTime",
                "advancedSettingsAvailable",
                "hotspotPassword",
                "hotSpotAutoShutOffTimeOuts",
                "hotSpotForceShutOffTimeOuts"
        };


        /**
         * Time-out choices are kept as text lists beside the chosen times; rows cascade with
         * user(userId), and flags are integers.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table hotspotConfig (_id"
                    + " integer primary key autoincrement, "
                    + "userId integer, "
                    + "obuId integer, "
                    + "hotSpotMode text, "
                    + "hotSpotSSIDBroadcastFlag integer, "
                    + "hotSpotSSIDName text, "
                    + "hotSpotAutoShutOffTime integer, "
                    + "hotSpotForceShutOffTime integer, "
                    + "advancedSettingsAvailable integer, "
                    + "hotspotPassword text, "
                    + "hotSpotAutoShutOffTimeOuts text, "
                    + "hotSpotForceShutOffTimeOuts text, "
                    + "FOREIGN KEY(userId) REFERENCES user(userId) ON DELETE CASCADE"
                    + ");");
        }

        /**
         * Rebuilds the hotspot configuration table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS hotspotConfig");
            } catch (SQLException e) {
            }
            createTable(db);
        }

    }


    /**
     * Unlike the other contract classes this one neither extends the base class nor defines a
     * table; it only builds and parses breadcrumb URIs for a vehicle and time range.
     */
    public static class TripBreadcrumbLocation implements TripBreadcrumbLocationColumns {

        /**
         * Projection that includes the columns required to populate breadcrumb geolocations.
         */
        public static final String[] PROJECTION = new String[]{
                "vehicle_id",
                "trip_start_time",
                "trip_end_time",
                "date_observed",
                "latitude",
                "longitude"};
        /**
         * Content URI of the trip breadcrumbs.
         */
        public static final Uri CONTENT_URI = DelphiObuContent.CONTENT_URI.buildUpon().appendPath("trip_breadcrumbs")
                .build();

        public static final Uri buildStartEndTimeUri(long vehicleId, long start, long end) {
            // Path layout is trip_breadcrumbs/vehicle/{id}/start/{start}/end/{end}. Vehicle 5 with
            // start 100 and end 200 gives the segments trip_breadcrumbs, vehicle, 5, start, 100,
            // end, 200, which the getters below read by position.
            return CONTENT_URI.buildUpon().appendPath("vehicle").appendPath(String.valueOf(vehicleId)).appendPath("start").appendPath(String.valueOf(start)).appendPath("end").appendPath(String.valueOf(end)).build();
        }

        public static final String getVehicleId(Uri uri) {
            // Segment 2 is the vehicle id in that layout; a URI with fewer segments makes get
            // throw IndexOutOfBoundsException.
            return uri.getPathSegments().get(2);
        }

        public static final String getStartTime(Uri uri) {
            // Segment 4 is the start time, returned as the raw string without parsing.
            return uri.getPathSegments().get(4);
        }

        public static final String getEndTime(Uri uri) {
            // Segment 6 is the end time, also returned as a string.
            return uri.getPathSegments().get(6);
        }

    }

    /**
     * Package-private column contract for the breadcrumb URIs; it adds no names of its own.
     */
    interface TripBreadcrumbLocationColumns extends BaseColumns, ResourceColumns {
    }

    /**
     * Catalog of trouble-code texts keyed by code; it writes literal columns title, meaning and
     * customerAction beside the code.
     */
    public static final class DTCDefinitionContent extends DelphiObuContent implements
            DTCDefinitionColumns {

        /**
         * Table URI for dtcDefinition.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/dtcDefinition");
        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id", "code",
                "title", "meaning", "customerAction"};


        /**
         * code is UNIQUE without a conflict clause, so a bulk insert carrying a code that is
         * already stored fails with a constraint error rather than overwriting it.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table dtcDefinition (_id"
                    + " integer primary key autoincrement, "
                    + "code text UNIQUE, "
                    + "title text, "
                    + "meaning text, "
                    + "customerAction text);");
        }

        /**
         * Rebuilds the definition table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS dtcDefinition");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            // Column order code, title, meaning, customerAction fixes placeholders 1 to 4.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append("dtcDefinition");
            sqlRequest.append(" ( ");
            sqlRequest.append("code, ");
            sqlRequest.append("title, ");
            sqlRequest.append("meaning, ");
            sqlRequest.append("customerAction");
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?)");
            return sqlRequest.toString();
        }


        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            // All four values may be missing: each null becomes an empty string before binding,
            // because bindString does not take null.
            String code = values.getAsString("code");
            if (code == null) {
                code = "";
            }
            stmt.bindString(index++, code);
            // The local named description holds the title value and is bound to the title column
            // at index 2.
            String description = values.getAsString("title");
            if (description == null) {
                description = "";
            }
            stmt.bindString(index++, description);
            String meaning = values.getAsString("meaning");
            if (meaning == null) {
                meaning = "";
            }
            stmt.bindString(index++, meaning);
            String customerAction = values.getAsString("customerAction");
            if (customerAction == null) {
                customerAction = "";
            }
            stmt.bindString(index++, customerAction);
        }


        public static ContentValues getContentValues(String code, String title, String meaning, String customerAction){
            // Values for one definition row in the same four columns the bulk insert uses.
            ContentValues contentValues = new ContentValues();
            contentValues.put("code",code);
            contentValues.put("title",title);
            contentValues.put("meaning",meaning);
            contentValues.put("customerAction",customerAction);
            return contentValues;
        }
    }


    /**
     * Single-record table for the trouble-code catalog's version, locale and ETag plus request
     * status; it has no _id column.
     */
    public static final class DTCCatalogContent extends DelphiObuContent implements DTCCatalogColumns {
        /**
         * Table URI for dtcCatalog.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/dtcCatalog");

        public static final String[] CONTENT_PROJECTION = new String[] {
                "_status", "_resultCode", "_resultMsg",
                "catalogVersion", "catalogLocale", "catalogETag"};

        /**
         * No primary key or unique constraint, so nothing stops several rows from existing;
         * getDTCCatalog reads only the first.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table dtcCatalog"
                    + " (_status integer, "
                    + "_resultCode integer, "
                    + "_resultMsg text, "
                    + "catalogVersion integer, "
                    + "catalogLocale text, "
                    + "catalogETag text"
                    + " );");
        }

        /**
         * Rebuilds the catalog table empty, so the stored version and ETag are gone after an
         * upgrade.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS dtcCatalog");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static ContentValues getContentValues(int version, String locale, String eTag){
            // The status columns are left out, so an update built from these values keeps _status,
            // _resultCode and _resultMsg as they are.
            ContentValues contentValues = new ContentValues();
            contentValues.put("catalogVersion",version);
            contentValues.put("catalogLocale",locale);
            contentValues.put("catalogETag",eTag);
            return contentValues;
        }

        public static DTCCatalog getDTCCatalog(Cursor cursor) {
            // The defaults -1, "" and "" are returned when the cursor is null or empty, so version
            // -1 means no stored catalog.
            DTCCatalog dtcCatalog = new DTCCatalog(-1, "", "");

            int versionIdx;
            int localeIdx;
            int eTagIdx;

            if ((cursor != null) && (cursor.moveToFirst())) {
                versionIdx = cursor.getColumnIndex("catalogVersion");
                localeIdx = cursor.getColumnIndex("catalogLocale");
                eTagIdx = cursor.getColumnIndex("catalogETag");
                // A NULL version column reads as 0, not -1.
                dtcCatalog.catalogVersion = cursor.getInt(versionIdx);
                dtcCatalog.locale = cursor.getString(localeIdx);
                dtcCatalog.eTag = cursor.getString(eTagIdx);
            }

            return dtcCatalog;

        }

    }


    public interface DTCCatalogColumns extends ResourceColumns {
    }

    /**
     * Geocoder search results with request status; only the URI, projection and schema are defined
     * here.
     */
    public static class AddressSearchResultsContent extends DelphiObuContent implements
            AddressSearchResultsColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/addressSearchResults");

        public static final String[] CONTENT_PROJECTION = new String[] {
                "_id",
                "_status",
                "_resultCode",
                "_resultMsg",
                "address",
                "cityState",
                "country",
                "postalCode",
                "latitude",
                "longitude"
        };

        /**
         * Results have no foreign key, so they are kept until deleted explicitly or dropped by an
         * upgrade.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table addressSearchResults"
                    + " (_id integer primary key autoincrement, "
                    + "_status integer, "
                    + "_resultCode integer, "
                    + "_resultMsg text, "
                    + "address text, "
                    + "cityState text, "
                    + "country text, "
                    + "postalCode text, "
                    + "latitude real, "
                    + "longitude real"
                    + ");");
        }

        /**
         * Unlike most tables here, a failed drop is logged before the table is recreated.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS addressSearchResults");
            } catch (SQLException e) {
                Ln.d(e, "Drop table '%s' failed", "addressSearchResults");
            }
            createTable(db);
        }
    }

    public interface AddressSearchResultsColumns extends ResourceColumns {
    }

    /**
     * Notification targets for a vehicle alert configuration, written by bulk insert and read back
     * as a value-to-type map.
     */
    public static final class VehicleAlertConfigurationNotificationContent extends DelphiObuContent
            implements VehicleAlertConfigurationNotificationColumns {

        /**
         * Table URI for vehicleAlertConfigurationNotification.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleAlertConfigurationNotification");

        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[] {"_id", "type", "value", "alertTypeId"};

        /**
         * Rows belong to a vehicleAlertConfiguration row through vehicleAlertConfigurationId with
         * a cascading delete; alertTypeId is a text column.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table vehicleAlertConfigurationNotification"
                    + " (_id integer primary key autoincrement, "
                    + "type text, "
                    + "value text, "
                    + "alertTypeId text, "
                    + "vehicleAlertConfigurationId integer, "
                    + "FOREIGN KEY(vehicleAlertConfigurationId) REFERENCES "
                    + "vehicleAlertConfiguration(_id) ON DELETE CASCADE"
                    + ");");
        }

        /**
         * Rebuilds the notification table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS vehicleAlertConfigurationNotification");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            // Column order type, value, alertTypeId fixes placeholders 1 to 3.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append("vehicleAlertConfigurationNotification");
            sqlRequest.append(" ( ");
            sqlRequest.append("type, ");
            sqlRequest.append("value, ");
            sqlRequest.append("alertTypeId");
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?)");
            return sqlRequest.toString();
        }


        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            // Missing type or value is stored as an empty string because bindString does not take
            // null.
            String type = values.getAsString("type");
            if (type == null) {
                type = "";
            }
            stmt.bindString(index++, type);
            String value = values.getAsString("value");
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
            // alertTypeId must be present and numeric: getAsInteger parses the String
            // getContentValues stores, so "17" becomes 17, and the text column then holds "17". A
            // non-numeric id gives null and throws when unboxed.
            int alertTypeId = values.getAsInteger("alertTypeId");
            stmt.bindLong(index++, alertTypeId);
        }


        public static ContentValues getContentValues(String type, String value, String vehicleAlertConfigurationId){
            ContentValues contentValues = new ContentValues();
            contentValues.put("type",type);
            contentValues.put("value",value);
            // The parameter named vehicleAlertConfigurationId is stored in the alertTypeId column.
            contentValues.put("alertTypeId",vehicleAlertConfigurationId);
            return contentValues;
        }

        /***
         * get a map of {value, type} of the notifications from the cursor
         * @param cursor cursor to an array of results from the database for VehicleNotificationContent
         * @return map from notification value to notification type
         */
        public static Map<String, String> getVehicleAlertNotifications(Cursor cursor){
           // Hashtable takes no null keys or values, which is why rows with a null type or value
           // are skipped below.
           Map<String, String> vehicleAlertNotificationsTable=new Hashtable<String, String>();
            if(cursor != null && cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    String type=cursor.getString(cursor.getColumnIndex("type"));
                    String value=cursor.getString(cursor.getColumnIndex("value"));
                    if(type==null || value==null){
                        //DO NOT ADD
                    }else{
                        // Keyed by value, not type, so two rows with the same value keep only the
                        // later one's type: rows (T1, V) then (T2, V) give {V=T2}.
                        vehicleAlertNotificationsTable.put(value, type);
                    }
                    cursor.moveToNext();
                }
            }
            return vehicleAlertNotificationsTable;
        }

    }

    public interface VehicleAlertConfigurationNotificationColumns extends BaseColumns {

    }


    /**
     * Empty column contract; the setting columns are the constants in the class below.
     */
    public static interface VehicleAlertConfigurationSettingColumns extends BaseColumns {
    }

    /**
     * Key/value settings of a vehicle alert configuration, read back as a key-to-value map.
     */
    public static final class VehicleAlertConfigurationSettingContent extends DelphiObuContent implements VehicleAlertConfigurationSettingColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleAlertConfigurationSetting");

        /**
         * Package-private so the schema, drop and insert text share one table name.
         */
        static final String TABLE_NAME = "vehicleAlertConfigurationSetting";

        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String ALERT_TYPE_ID = "alertTypeId";

        public static final String[] CONTENT_PROJECTION = new String[]{_ID, KEY, VALUE, ALERT_TYPE_ID};

        /**
         * Each setting belongs to a vehicleAlertConfiguration row and is deleted with it through
         * the cascading foreign key.
         */
        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (" + _ID + " integer primary key autoincrement, " + KEY
                    + " text, " + VALUE + " text, " + ALERT_TYPE_ID + " text, vehicleAlertConfigurationId integer, "
                    + "FOREIGN KEY(vehicleAlertConfigurationId) REFERENCES vehicleAlertConfiguration(_id) ON DELETE CASCADE);");
        }

        /**
         * Rebuilds the setting table empty.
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
            // Column order key, value, alertTypeId fixes placeholders 1 to 3 for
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
            // A missing key or value is stored as an empty string because bindString does not take
            // null.
            String _key = values.getAsString(KEY);
            if (_key == null) {
                _key = "";
            }
            stmt.bindString(1, _key);

            String _value = values.getAsString(VALUE);
            if (_value == null) {
                _value = "";
            }
            stmt.bindString(2, _value);

            // alertTypeId must be present and numeric; getAsInteger parses the String
            // getContentValues stores, and the bound long lands in a text column.
            stmt.bindLong(3, values.getAsInteger(ALERT_TYPE_ID));
        }

        public static ContentValues getContentValues(final String key, final String value,
                                                     final String vehicleAlertConfigurationId) {

            final ContentValues contentValues = new ContentValues();

            // The three values match the three columns of the bulk insert; the parameter named
            // vehicleAlertConfigurationId fills alertTypeId.
            contentValues.put(VehicleAlertConfigurationSettingContent.KEY, key);
            contentValues.put(VehicleAlertConfigurationSettingContent.VALUE, value);
            contentValues.put(VehicleAlertConfigurationSettingContent.ALERT_TYPE_ID, vehicleAlertConfigurationId);

            return contentValues;
        }

        public static Map<String, String> getVehicleAlertConfigurationSettings(final Cursor cursor) {
            // Hashtable takes no nulls, so rows with a null key or value are skipped; a repeated
            // key keeps the later row's value.
            final Map<String, String> vehicleAlertConfigurationSettingsTable = new Hashtable<String, String>();

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final String key = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationSettingContent.KEY));
                    final String value = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationSettingContent.VALUE));

                    if (key != null && value != null) {
                        vehicleAlertConfigurationSettingsTable.put(key, value);
                    }

                    cursor.moveToNext();
                }
            }
            return vehicleAlertConfigurationSettingsTable;
        }

    }

    /**
     * Column contract extending ResourceColumns, matching the request-status columns the table
     * below creates.
     */
    public static interface VehicleAlertConfigurationColumns extends ResourceColumns {
    }

    /**
     * Per-vehicle enabled and in-progress state of each alert type, with request status.
     */
    public static final class VehicleAlertConfigurationContent extends DelphiObuContent implements VehicleAlertConfigurationColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleAlertConfiguration");

        /**
         * Package-private table name shared by the schema, drop and insert text.
         */
        static final String TABLE_NAME = "vehicleAlertConfiguration";

        public static final String ALERT_TYPE_ID = "alertTypeId";
        public static final String ENABLED = "enabled";
        public static final String VEHICLE_ID = "vehicleId";
        public static final String TABLE_ID = "tableId";
        /**
         * The in-progress column, written as 1 or 0 by getContentValues.
         */
        public static final String IN_PROGRESS = "inprogress";

        public static final String[] CONTENT_PROJECTION = new String[]{"_id", ALERT_TYPE_ID, ENABLED, VEHICLE_ID, TABLE_ID,
                IN_PROGRESS};

        /**
         * Holds request-status columns next to the flags. inprogress is declared text yet receives
         * 1 or 0, which the column stores as "1" or "0"; getInt reads them back as 1 or 0.
         */
        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (_id integer primary key autoincrement, _status integer, "
                    + "_resultCode integer, _resultMsg text, " + ALERT_TYPE_ID + " text, " + ENABLED
                    + " integer, " + VEHICLE_ID + " integer, " + TABLE_ID + " integer, " + IN_PROGRESS + " text " + ");");
        }

        /**
         * Rebuilds the configuration table empty.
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
            // Eight columns in this order fix placeholders 1 to 8: the three status columns, then
            // alertTypeId, enabled, vehicleId, tableId and inprogress.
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

            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // Every numeric key must be present: _status, _resultCode, alertTypeId, enabled,
            // vehicleId, tableId and inprogress are unboxed directly, and a missing key throws
            // NullPointerException. Only _resultMsg may be absent.
            stmt.bindLong(1, values.getAsInteger("_status"));

            stmt.bindLong(2, values.getAsInteger("_resultCode"));

            String _resultMsg = values.getAsString("_resultMsg");
            if (_resultMsg == null) {
                _resultMsg = "";
            }
            stmt.bindString(3, _resultMsg);
            // String ids such as the alert type and the vehicle id are parsed by getAsInteger, so
            // they must hold numeric text.
            stmt.bindLong(4, values.getAsInteger(ALERT_TYPE_ID));
            stmt.bindLong(5, values.getAsInteger(ENABLED));
            stmt.bindLong(6, values.getAsInteger(VEHICLE_ID));
            stmt.bindLong(7, values.getAsInteger(TABLE_ID));
            stmt.bindLong(8, values.getAsInteger(IN_PROGRESS));
        }


        public static ContentValues getContentValues(final String vehicleAlertConfigurationId,
                                                     final boolean enabled, final String vehicleId, final int tableId, final boolean inprogress) {

            final ContentValues contentValues = new ContentValues();

            contentValues.put(VehicleAlertConfigurationContent.ALERT_TYPE_ID, vehicleAlertConfigurationId);
            // Booleans are written as 1 or 0 so readers can compare the stored value with 1.
            contentValues.put(VehicleAlertConfigurationContent.ENABLED, (enabled ? 1 : 0));
            contentValues.put(VehicleAlertConfigurationContent.VEHICLE_ID, vehicleId);
            contentValues.put(VehicleAlertConfigurationContent.TABLE_ID, tableId);
            contentValues.put(VehicleAlertConfigurationContent.IN_PROGRESS, (inprogress ? 1 : 0));

            return contentValues;
        }


        public static ContentValues getContentValues(final String vehicleAlertConfigurationId,
                                                     final boolean enabled, final String vehicleId, final int tableId) {

            // This overload omits the in-progress flag, so an update built from it leaves that
            // column as it was.
            final ContentValues contentValues = new ContentValues();

            contentValues.put(VehicleAlertConfigurationContent.ALERT_TYPE_ID, vehicleAlertConfigurationId);
            contentValues.put(VehicleAlertConfigurationContent.ENABLED, (enabled ? 1 : 0));
            contentValues.put(VehicleAlertConfigurationContent.VEHICLE_ID, vehicleId);
            contentValues.put(VehicleAlertConfigurationContent.TABLE_ID, tableId);

            return contentValues;
        }

        public static Map<String, Boolean> getVehicleAlertConfigurationEnabledStateMap(final Cursor cursor) {
            // Returns an empty map, never null, for a null or empty cursor.
            final Map<String, Boolean> vehicleAlertConfigurationTable = new Hashtable<String, Boolean>();

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final String alertTypeId = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationContent.ALERT_TYPE_ID));
                    // Only a stored 1 counts as enabled; 0, 2 and NULL all map to false.
                    final boolean enabled = cursor.getInt(cursor.getColumnIndex(VehicleAlertConfigurationContent.ENABLED)) == 1 ? true
                            : false;

                    // Rows with a null alert type id are skipped because Hashtable takes no null
                    // keys; a repeated id keeps the later row's flag.
                    if (alertTypeId != null) {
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
            // Same walk as the enabled map, reading the in-progress column instead, and each row's
            // raw value is logged.
            final Map<String, Boolean> vehicleAlertConfigurationInProgressTable = new Hashtable<String, Boolean>();

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    final String alertId = cursor.getString(cursor.getColumnIndex(VehicleAlertConfigurationContent.ALERT_TYPE_ID));
                    // Only a stored 1 counts as in progress.
                    final boolean inProgress = cursor.getInt(cursor.getColumnIndex(VehicleAlertConfigurationContent.IN_PROGRESS)) == 1 ? true
                            : false;
                    Ln.d("retrieveVehicleAlertCurrentState %s is: %d", alertId,
                            cursor.getInt(cursor.getColumnIndex(VehicleAlertConfigurationContent.IN_PROGRESS)));
                    if (alertId != null) {
                        vehicleAlertConfigurationInProgressTable.put(alertId, inProgress);
                    }

                    cursor.moveToNext();
                }
            }
            return vehicleAlertConfigurationInProgressTable;
        }

        public static boolean getVehicleAlertEnabledState(final Cursor cursor) {
            int alertEnabledState = 0;

            // Reads only the first row; any non-zero enabled value counts here, unlike the enabled
            // map, which needs exactly 1. A null or empty cursor gives false.
            if (cursor != null && cursor.moveToFirst()) {
                alertEnabledState = cursor.getInt(cursor.getColumnIndex(ENABLED));
            }
            return alertEnabledState != 0;
        }

        public static int getVehicleAlertTableId(final Cursor cursor) {
            // Reads the cursor's current row without moving it, so the caller must position it
            // first; a null cursor gives 0.
            return cursor != null ? cursor.getInt(cursor.getColumnIndex(TABLE_ID)) : 0;
        }

    }

    /**
     * Empty column contract; the config type columns are the constants in the class below.
     */
    public static interface AlertConfigTypeColumns extends BaseColumns {
    }

    /**
     * Input definitions for an alert type's configurable settings.
     */
    public static final class AlertConfigTypeContent extends DelphiObuContent implements AlertConfigTypeColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/alertConfigType");

        static final String TABLE_NAME = "alertConfigType";

        public static final String DISPLAY_NAME = "displayName";
        public static final String INPUT_TYPE = "inputType";
        public static final String DATA_TYPE = "dataType";
        public static final String KEY = "key";
        /**
         * Reuses the setting table's alertTypeId name so the foreign key and the related tables
         * share one spelling.
         */
        public static final String ALERT_TYPE_ID =
                DelphiObuContent.VehicleAlertConfigurationSettingContent.ALERT_TYPE_ID;

        public static final String[] CONTENT_PROJECTION = new String[]{_ID, DISPLAY_NAME, INPUT_TYPE, DATA_TYPE, KEY,
                ALERT_TYPE_ID};

        /**
         * Each config type belongs to an alertType row through alertTypeId with a cascading
         * delete; the referenced column is UNIQUE in alertType.
         */
        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (" + _ID + " integer primary key autoincrement, " + DISPLAY_NAME
                    + " text, " + INPUT_TYPE + " text, " + DATA_TYPE + " text, " + KEY + " text, " + ALERT_TYPE_ID + " text, "
                    + "FOREIGN KEY(" + ALERT_TYPE_ID + ") REFERENCES alertType("
                    + ALERT_TYPE_ID + ") ON DELETE CASCADE);");
        }

        /**
         * Rebuilds the config type table empty.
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
            // Five columns in this order fix placeholders 1 to 5.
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

            sqlRequest.append(" VALUES (?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // Each of the five strings is optional and becomes an empty string when missing.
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

            // Returns an empty list, never null, for a null or empty cursor.
            final List<AlertConfigTypeFormatted> alertTypes = new ArrayList<AlertConfigTypeFormatted>();


            if (alertConfigTypeCursor != null && alertConfigTypeCursor.moveToFirst()) {

                // The do-while is entered only after moveToFirst succeeded, so there is always a
                // row to read on the first pass.
                do {
                    final String displayName = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.DISPLAY_NAME));

                    final String inputType = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.INPUT_TYPE));

                    final String dataType = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.DATA_TYPE));

                    final String key = alertConfigTypeCursor.getString(alertConfigTypeCursor
                            .getColumnIndex(AlertConfigTypeContent.KEY));

                    // alertTypeId is not passed on; only the four descriptive columns reach the
                    // built objects.
                    alertTypes.add(new AlertConfigTypeFormatted(displayName, inputType, dataType, key));

                    alertConfigTypeCursor.moveToNext();
                } while (!alertConfigTypeCursor.isAfterLast());

            }

            return alertTypes;
        }

    }

    /**
     * Empty column contract; the alert type columns are the constants in the class below.
     */
    public static interface AlertTypeColumns extends BaseColumns {
    }

    /**
     * Alert types with display name and category, parent of the config type rows.
     */
    public static final class AlertTypeContent extends DelphiObuContent implements AlertTypeColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/alertType");

        static final String TABLE_NAME = "alertType";

        public static final String ALERT_TYPE_ID =
                DelphiObuContent.VehicleAlertConfigurationSettingContent.ALERT_TYPE_ID;
        public static final String DISPLAY_NAME = "displayName";
        public static final String CATEGORY = "category";

        public static final String[] CONTENT_PROJECTION = new String[]{_ID, ALERT_TYPE_ID, DISPLAY_NAME, CATEGORY};

        static void createTable(final SQLiteDatabase db) {
            // alertTypeId is UNIQUE without a conflict clause, which lets alertConfigType
            // reference it and makes a duplicate insert fail.
            db.execSQL("create table " + TABLE_NAME + " (" + _ID + " integer primary key autoincrement, " + ALERT_TYPE_ID
                    + " text UNIQUE, " + DISPLAY_NAME + " text, " + CATEGORY + " text " + ");");
        }

        /**
         * Rebuilds the alert type table empty.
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
            // Column order alertTypeId, displayName, category fixes placeholders 1 to 3.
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
            // Missing strings are stored as empty strings because bindString does not take null.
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

            // Returns an empty list, never null, for a null or empty cursor.
            final List<AlertCatalog.AlertType> alertTypes = new ArrayList<AlertCatalog.AlertType>();

            if (alertTypeCursor != null && alertTypeCursor.moveToFirst()) {

                do {
                    final String alertId = alertTypeCursor.getString(alertTypeCursor.getColumnIndex(
                            AlertTypeContent.ALERT_TYPE_ID));

                    final String displayName = alertTypeCursor.getString(alertTypeCursor.getColumnIndex(
                            AlertTypeContent.DISPLAY_NAME));

                    final String category = alertTypeCursor.getString(alertTypeCursor
                            .getColumnIndex(AlertTypeContent.CATEGORY));

                    // The fourth argument is null, so each type built here carries no config list
                    // of its own.
                    alertTypes.add(alertCatalog.new AlertType(alertId, displayName, category, null));

                    alertTypeCursor.moveToNext();
                } while (!alertTypeCursor.isAfterLast());

            }

            return alertTypes;
        }
    }

    /**
     * Column contract extending ResourceColumns, matching the status columns of the catalog table.
     */
    public static interface AlertCatalogColumns extends ResourceColumns {
    }

    /**
     * Version and language of the alert catalog with request status.
     */
    public static final class AlertCatalogContent extends DelphiObuContent implements AlertCatalogColumns {

        public static final Uri CONTENT_URI =
                Uri.parse(DelphiObuContent.CONTENT_URI + "/alertCatalog");

        /**
         * Package-private table name shared by the schema and drop.
         */
        static final String TABLE_NAME = "alertCatalog";

        public static final String CATALOG_VERSION = "catalogVersion";
        public static final String LANGUAGE = "language";

        public static final String[] CONTENT_PROJECTION = new String[]{"_status", "_resultCode", "_resultMsg", CATALOG_VERSION,
                LANGUAGE};

        /**
         * No _id column or key, so nothing stops several rows from existing; getAlertCatalog reads
         * only the first.
         */
        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (_status integer, _resultCode integer, _resultMsg"
                    + " text, " + CATALOG_VERSION + " integer, " + LANGUAGE + " text " + ");");
        }

        /**
         * Rebuilds the catalog table empty, so the stored version is gone after an upgrade.
         */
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
            // Status, result code and message are written together with the version and language
            // in one row.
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

            // Integer.MIN_VALUE is returned as the version when there is no row, which is smaller
            // than any stored version.
            AlertCatalog alertCatalog = new AlertCatalog(Integer.MIN_VALUE, "", null);

            if (alertCatalogCursor != null && alertCatalogCursor.moveToFirst()) {

                final int versionIdx = alertCatalogCursor.getColumnIndex(AlertCatalogContent.CATALOG_VERSION);
                final int languageIdx = alertCatalogCursor.getColumnIndex(AlertCatalogContent.LANGUAGE);


                // A NULL version reads as 0.
                final int version = alertCatalogCursor.getInt(versionIdx);
                final String language = alertCatalogCursor.getString(languageIdx);

                // The catalog is rebuilt from the row's values with a null third argument, as in
                // the default.
                alertCatalog = new AlertCatalog(version, language, null);
            }

            return alertCatalog;
        }

    }


	/**
	 * 
	 * user profile information table.
	 * 
	 */
	public interface UserProfileInfoColumns extends ResourceColumns {
	}

	/**
	 * User profile with request status; the e-mail and profile name are written and read through
	 * ConfigUtil with a fixed key.
	 */
	public static class UserProfileInfoContent extends DelphiObuContent
			implements UserProfileInfoColumns {

		/**
		 * The column paswordReset keeps this spelling in the schema, the projection and every
		 * reader, so all uses must match.
		 */
		public static final String[] CONTENT_PROJECTION = {
				"_id", "_status", "_resultCode",
				"_resultMsg", "userId",
				"city", "country",
				"eulaAgreed",
				"firstName",
				"lastName",
				"mobileNumber",
				"phoneNumber",
				"stateProv",
				"streetAddress1",
				"streetAddress2",
				"email",
				"userProfileName",
				"postalCode",
				"firstTimeCredentialUpdateComplete",
				"paswordReset" };
		/**
		 * Table URI for userProfileInfo.
		 */
		public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI
				+ "/userProfileInfo");

		static void createTable(final SQLiteDatabase db) {
			// The readers below use only the first row of the cursor; the table has no unique
			// constraint on userId. Rows cascade with user(userId), and flags are integers.
			db.execSQL("create table userProfileInfo ("
					+ "_id"
					+ " integer primary key autoincrement, " + "_status"
					+ " integer, " + "_resultCode" + " integer, " + "_resultMsg"
					+ " text, "
					+ "userId" + " integer, "
					+ "city" + " text, "
					+ "country" + " text, "
					+ "eulaAgreed" + " integer, "
					+ "firstName" + " text, "
					+ "lastName" + " text, "
					+ "mobileNumber" + " text, "
					+ "phoneNumber" + " text, "
					+ "stateProv" + " text, "
					+ "streetAddress1" + " text, "
					+ "streetAddress2" + " text, "
					+ "email" + " text, "
					+ "userProfileName" + " text, "
					+ "postalCode" + " text, "
					+ "firstTimeCredentialUpdateComplete" + " integer, "
					+ "paswordReset" + " integer, "
					+ "FOREIGN KEY(" + "userId"
					+ ") REFERENCES " + "user"
					+ "(" + "userId" + ") ON DELETE CASCADE"
					+ ");");
		}

		static void upgradeTable(final SQLiteDatabase db, final int previousVersion,
				final int newVersion) {
			// Upgrade has not been implemented, simply recreate the table
			try {
				// Recreates the profile table empty on upgrade.
				db.execSQL("DROP TABLE IF EXISTS userProfileInfo");
			} catch(final SQLException ex) {
				
			}
			createTable(db);
		}

		/**
		 * Build {@link ContentValues} for a user profile row; the e-mail and the
		 * profile name are stored obfuscated.
		 */
		public static ContentValues getContentValues(
				final long userId, final String city,
				final String country, final boolean isEulaAccepted,
				final String firstName, final String lastName,
				final String mobileNumber, final String phoneNumber,
				final String stateProv, final String streetAddress1,
				final String streetAddress2, final String userEmail,
				final String userNamePlainText, final String postalCode,
				final boolean isFirstTimePasswordChangeComplete,
				final boolean isPasswordChange, final Integer status,
				final Integer resultCode, final String resultMsg) {

			final ContentValues contentValues = new ContentValues();
			// userId is a long here, while other helpers in this class take it as an int or a
			// String.
			contentValues.put("userId", userId);
			contentValues.put("city", city);
			contentValues.put("country", country);
			// Booleans go into ContentValues as Boolean and are stored by SQLite as 1 or 0, which
			// the is-readers below compare against.
			contentValues.put("eulaAgreed",
					isEulaAccepted);
			contentValues.put("firstName", firstName);
			contentValues.put("lastName", lastName);
			contentValues.put("mobileNumber",
					mobileNumber);
			contentValues.put("phoneNumber",
					phoneNumber);
			contentValues.put("stateProv",
					stateProv);
			contentValues.put("streetAddress1",
					streetAddress1);
			contentValues.put("streetAddress2",
					streetAddress2);
			// The e-mail goes through ConfigUtil with a fixed key string before storage, and
			// getUserEmailAddress reverses it with the same key; changing the key on one side only
			// leaves stored values unreadable.
			contentValues.put("email", ConfigUtil
					.obfuscate("wxyz9876", userEmail));
			// The profile name uses the same key, and getUserProfileName reverses it.
			contentValues.put("userProfileName",
					ConfigUtil.obfuscate("wxyz9876", userNamePlainText));
			contentValues.put("postalCode",
					postalCode);
			contentValues.put("firstTimeCredentialUpdateComplete", isFirstTimePasswordChangeComplete);
			contentValues.put("paswordReset",
					isPasswordChange);
			// The status fields are boxed and may be null, which stores NULL.
			contentValues.put("_status", status);
			contentValues.put("_resultCode", resultCode);
			contentValues.put("_resultMsg", resultMsg);

			return contentValues;
		}

		public static ContentValues getUserProfileNameContentValues(
				int userId, final String userProfileName) {

			final ContentValues contentValues = new ContentValues();
			// Partial values holding only userId and the transformed name, for changing the name
			// alone.
			contentValues.put("userId", userId);
			contentValues.put("userProfileName",
					ConfigUtil.obfuscate("wxyz9876", userProfileName));
			return contentValues;
		}

		public static boolean isEulaAccepted(Cursor cursor) {
			// Any non-zero eulaAgreed counts as accepted; a null or empty cursor gives false.
			int isEulaAccepted = 0;
			if(cursor != null && cursor.moveToFirst()) {
				isEulaAccepted = cursor.getInt(cursor.getColumnIndex("eulaAgreed"));
			}

			return (isEulaAccepted != 0) ? true : false;
		}

		public static String getUserEmailAddress(Cursor cursor) {
			// Returns "" when there is no row; the stored value is reversed with the same fixed
			// key used when writing.
			String userName = "";
			if(cursor != null && cursor.moveToFirst()) {
				String userNameTemp = cursor
				.getString(cursor.getColumnIndex("email"));
				userName = ConfigUtil
					.deObfuscate("wxyz9876", userNameTemp);
			}
			
			return userName;
		}

		public static String getUserEmailAddress(ContentResolver resolver,
				final String userId) {
			// Queries by userId and closes the cursor in finally. Since the single-cursor overload
			// gives "" for no row, this one does too, rather than its initial null.
			String[] selectionArgs = { userId };
			String userEmailAddress = null;
			Cursor cursor = resolver.query(
					UserProfileInfoContent.CONTENT_URI,
					DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION,
					"userId" + " = ?", selectionArgs,
					null);
			try {
				userEmailAddress = getUserEmailAddress(cursor);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return userEmailAddress;
		}

		public static int getUserId(Cursor cursor) {
			// A null cursor, an empty cursor and a stored 0 or NULL all give 0.
			int userId = 0;
			if(cursor != null && cursor.moveToFirst()) {
				int tempUserId = cursor
					.getInt(cursor.getColumnIndex("userId"));

				userId = (tempUserId == 0) ? userId : tempUserId;
			}
			return userId;
		}

		public static String getUserProfileName(Cursor cursor) {
			String userProfileName = "";
			if (cursor != null && cursor.moveToFirst()) {
				String userNameTemp = cursor
						.getString(cursor
								.getColumnIndex("userProfileName"));

				// The stored name is reversed with the fixed key; an empty result falls back to
				// "".
				String userNamePlainText = ConfigUtil.deObfuscate(
						"wxyz9876", userNameTemp);

				userProfileName = (TextUtils.isEmpty(userNamePlainText)) ? userProfileName
						: userNamePlainText;
			}

			return userProfileName;
		}

		public static ContentValues getUserProfileChangeContentValues(
				String userId, String userProfileName, Integer status,
				Integer resultCode, String resultMsg,
				Boolean isFirstTimePasswordChangeComplete) {
			final ContentValues contentValues = new ContentValues();

			contentValues.put("userId", userId);
			// A null name is left out, so an update keeps the stored name.
			if (userProfileName != null) {
				contentValues.put("userProfileName",
						ConfigUtil.obfuscate("wxyz9876", userProfileName));
			}

			contentValues.put("_status", status);
			contentValues.put("_resultCode", resultCode);
			contentValues.put("_resultMsg", resultMsg);
			// isFirstTimePasswordChangeComplete is unboxed, so passing null throws
			// NullPointerException; true is written as 1.
			contentValues.put("firstTimeCredentialUpdateComplete", 
			        isFirstTimePasswordChangeComplete ? 1 : 0);
			return contentValues;
		}

		public static String getChangingUserProfileResult(Cursor cursor) {
			String resultMessage = "";
			// A NULL or empty message gives "".
			if(cursor != null && cursor.moveToFirst()) {
				String resultMessageTemp = cursor
					.getString(cursor
							.getColumnIndex("_resultMsg"));
				resultMessage = (TextUtils.isEmpty(resultMessageTemp)) ? resultMessage : resultMessageTemp;
			}

			return resultMessage;
		}

		public static int getChangingUserProfileResultCode(Cursor cursor) {
			// Both a missing row and a stored 0 or NULL give 0.
			int resultCode = 0;
			if(cursor != null && cursor.moveToFirst()) {
				int tempResultCode = cursor
					.getInt(cursor.getColumnIndex("_resultCode"));
				resultCode = (tempResultCode == 0) ? resultCode : tempResultCode;
			}

			return resultCode;
		}

		public static boolean isFirstTimeCredentialUpdateCompleted(Cursor cursor) {
			int isFirstTimeCredentialUpdateComplete = 0;
			if(cursor != null && cursor.moveToFirst()) {
				isFirstTimeCredentialUpdateComplete = cursor.getInt(cursor
			        .getColumnIndex("firstTimeCredentialUpdateComplete"));
			}
			
			// Only exactly 1 counts as completed, stricter than isEulaAccepted, which takes any
			// non-zero value.
			return (isFirstTimeCredentialUpdateComplete != 1) ? false : true;
		}

		public static boolean isPasswordUpdateRequired(Cursor cursor) {
            int isPasswordReset = 0;
            if(cursor != null && cursor.moveToFirst()) {
                isPasswordReset = cursor.getInt(cursor
                    .getColumnIndex("paswordReset"));
            }
            
            // True only when the stored flag is exactly 1; no row gives false.
            return (isPasswordReset != 1) ? false : true;
		}

	}
	

	/**
	 * Links users to vehicles, with one vehicle marked as selected.
	 */
	public static final class VehicleReferenceContent extends DelphiObuContent
	implements VehicleReferenceColumns{

		public static final String[] CONTENT_PROJECTION = {
				VehicleReferenceContent._ID, "userId",
				"vehicleId",
				"selected",
				"visibility",
				"dealerServiceUrl"
				};

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleReference");
        
		/**
		 * One row per user and vehicle pairing; visibility defaults to 0 when an insert omits it,
		 * and rows cascade with vehicle(vehicleId).
		 */
		static void createTable(final SQLiteDatabase db) {
			db.execSQL("create table "
					+ "vehicleReference" + " ("
					+ DelphiObuContent.VehicleReferenceContent._ID + " integer primary key autoincrement, "
					+ "userId" + " integer, "
					+ "vehicleId" + " integer, "
					+ "selected" + " integer, "
					+ "visibility" + " integer default 0, "
					+ "dealerServiceUrl" + " text, "
					+ "FOREIGN KEY(" + "vehicleId"
			        + ") REFERENCES " + "vehicle" 
			        + "(" + "vehicleId" + ") ON DELETE CASCADE"
					+ ");");
		}

		static void upgradeTable(final SQLiteDatabase db, final int previousVersion,
				final int newVersion) {
			// Upgrade has not been implemented, simply recreate the table
			try {
                // Recreates the reference table empty on upgrade.
                db.execSQL("DROP TABLE IF EXISTS " + "vehicleReference");
			} catch(final SQLException ex) {
				
			}
			
			createTable(db);
		}

		public static ContentValues getContentValues(
				String userId, String vehicleId, Integer selected, Integer visibility, 
				String dealerServiceUrl) {

			final ContentValues contentValues = new ContentValues();
			// Each null argument is left out, so the same method serves inserts and partial
			// updates that touch only the given columns.
			if(userId != null) {
				contentValues.put("userId", userId);
			}
			if(vehicleId != null) {
				contentValues.put("vehicleId", vehicleId);
			}
			if(selected != null) {
				contentValues.put("selected", selected);
			}
			if(visibility != null) {
				contentValues.put("visibility", visibility);
			}
			if (dealerServiceUrl != null) {
			    contentValues.put("dealerServiceUrl", dealerServiceUrl);
			}
			return contentValues;
		}

		public static String getSelectedVehicleId(ContentResolver resolver, Long userId) {

			Cursor cursor = null;
			String vehicleId = null;
			try
			{
				// userId must not be null, since toString is called on it; the selection also
				// requires selected=1.
				String[] selectionArgs = { userId.toString() };
				cursor = resolver.query(
						DelphiObuContent.VehicleReferenceContent.CONTENT_URI, 
						DelphiObuContent.VehicleReferenceContent.CONTENT_PROJECTION, 
						"userId" + "=? AND selected=1", 
						selectionArgs, null);

				// The first selected row wins if several are marked; null means no selected
				// vehicle or no row for the user.
				if(cursor != null && cursor.moveToFirst()) {
					vehicleId = cursor.getString(cursor
							.getColumnIndex("vehicleId"));
				}
			} finally {
				// The cursor is closed in finally, also when the query or a read throws.
				if(cursor != null) {
					cursor.close();
				}
			}

			return vehicleId;
		}
	}
	
	/**
	 * 
	 * snapshot request table.
	 *
	 */
	public interface SnapshotRequestColumns extends ResourceColumns {
	}
	
	/**
	 * Snapshot requests with request status, token and the server's request id.
	 */
	public static final class SnapshotRequestContent extends DelphiObuContent
	implements SnapshotRequestColumns {

		public static final String[] CONTENT_PROJECTION = {
			"_id",
			"_status",
			"_resultCode",
			"_resultMsg",
			"requestToken",
			"vehicleId",
			"snapshotRequestId",
		};
		
        /**
         * Table URI for snapshotRequest.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/snapshotRequest");

        /**
         * No foreign key, so requests stay until deleted explicitly or dropped by an upgrade.
         */
        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " 
                    + "snapshotRequest" + " ("
                    + "_id" + " integer primary key autoincrement, "
                    + "_status"          + " integer, "
                    + "_resultCode"      + " integer, "
                    + "_resultMsg"       + " text, "
                    + "requestToken" + " text, "
                    + "vehicleId" + " integer, "
                    + "snapshotRequestId" + " integer "
                    + ");");
        }
        
        static void upgradeTable(final SQLiteDatabase db, final int previousVersion,
                final int newVersion) {
            // Upgrade has not been implemented, simply recreate the table
            try {
                // Recreates the snapshot request table empty.
                db.execSQL("DROP TABLE IF EXISTS " + "snapshotRequest");
            } catch(final SQLException ex) {
                
            }
            createTable(db);
        }

        public static ContentValues getContentValues(
                String requestToken,
                int status, 
                int resultCode, 
                String resultMessage, 
                String vehicleId, 
                int snapshotRequestId) {
            final ContentValues cv = new ContentValues();
            
            // The status fields are plain ints, so every value written here is non-null except
            // strings passed as null.
            cv.put("vehicleId", vehicleId);
            cv.put("snapshotRequestId", snapshotRequestId);
            cv.put("requestToken", requestToken);
            cv.put("_status", status);
            cv.put("_resultCode", resultCode);
            cv.put("_resultMsg", resultMessage);
            return cv;
        }
	}
	
	/**
	 * 
	 * Keyfob Supported Commands table 
	 *
	 */
	public interface KeyfobSupportedCommandsColumns extends BaseColumns {
	}
	
	/**
	 * Commands a keyfob supports for a user, vehicle and obu, each with a label and payload.
	 */
	public static final class KeyfobSupportedCommandsContent extends DelphiObuContent 
			implements KeyfobSupportedCommandsColumns{
		
		public static final String[] CONTENT_PROJECTION = {
			_ID,
			"userId",
			"vehicleId",
			"obuId",
			"labelFunction",
			"commandPayload",
		};
		
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/keyfobSupportedCommands");

        /**
         * No foreign keys or unique constraints, so the same command can be stored twice.
         */
        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + "keyfobSupportedCommands" + " ("
                    + KeyfobSupportedCommandsContent._ID            + " integer primary key autoincrement, "
                    + "userId"            + " integer, "
                    + "vehicleId"         + " integer, "
                    + "obuId"             + " integer, "  
                    + "labelFunction"     + " text, "
                    + "commandPayload"             + " text"
                    + ");");
        }
        
        static void upgradeTable(final SQLiteDatabase db, final int previousVersion,
                final int newVersion) {
            // Upgrade has not been implemented, simply recreate the table
            try {
                // Recreates the command table empty.
                db.execSQL("DROP TABLE IF EXISTS " + "keyfobSupportedCommands");
            } catch(final SQLException ex) {
                
            }
            createTable(db);
        }
        
        public static String getBulkInsertString() {
            // Five columns in this order fix placeholders 1 to 5.
            final StringBuffer sqlRequest = new StringBuffer();
            sqlRequest.append("INSERT INTO ");
            sqlRequest.append("keyfobSupportedCommands");
            sqlRequest.append(" ( ");
            sqlRequest.append("userId");
            sqlRequest.append(", ");
            sqlRequest.append("vehicleId");
            sqlRequest.append(", ");
            sqlRequest.append("obuId");
            sqlRequest.append(", ");
            sqlRequest.append("labelFunction");
            sqlRequest.append(", ");
            sqlRequest.append("commandPayload");
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?)");
            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // userId, vehicleId and obuId must be present and numeric; a missing one throws when
            // unboxed.
            stmt.bindLong(1, values.getAsInteger("userId"));
            stmt.bindLong(2, values.getAsInteger("vehicleId"));
            stmt.bindLong(3, values.getAsInteger("obuId"));
            // The same local is reused for label and payload; each null becomes an empty string.
            String val = values.getAsString("labelFunction");
            if (val == null) {
                val = "";
            }
            stmt.bindString(4, val);
            val = values.getAsString("commandPayload");
            if (val == null) {
                val = "";
            }
            stmt.bindString(5, val);
        }
        
        public static boolean hasKeyfobCommands(final ContentResolver resolver, final String vehicleId) {
            boolean hasCommands = false;
            Cursor cursor = null;
            try
            {
                final String[] selectionArgs = { vehicleId };
                cursor = resolver.query(CONTENT_URI, CONTENT_PROJECTION, "vehicleId" + "=?",
                        selectionArgs, null);

                // True when at least one command row exists for the vehicle; a null cursor counts
                // as none.
                hasCommands = (cursor != null && cursor.moveToFirst());
            } finally {
                // The cursor is closed in finally, also when the query throws.
                if(cursor != null) {
                    cursor.close();
                }
            }
            return hasCommands;
            
	    }
	}
	
	/**
	 * 
	 * Trip Vehicle Location table 
	 *
	 */
	public interface RecentTripVehicleLocationColumns extends BaseColumns {
	}
	
	/**
	 * Location points recorded along a recent trip, with an optional geocoded address.
	 */
	public static final class RecentTripVehicleLocationContent extends DelphiObuContent 
			implements RecentTripVehicleLocationColumns{
		/**
		 * Full projection; ignitionCycleId sits second here although the table declares it later.
		 */
		public static final String[] CONTENT_PROJECTION = {
			RecentTripVehicleLocationContent._ID,
			"vehicleId",
			"ignitionCycleId",
			"angleUncertainty",
			"dateObserved",
			"heading",
			"latitude",
			"longitude",
			"speed",
			"uncertaintyAltitude",
			"uncertaintyRadius",
			"xUncertainty",
			"yUncertainty",
			"locationType",
			"addressNumberStreet",
			"addressCityState",
			"addressCountry",
			"addressLocale",
		};

        /**
         * Table URI for recentTripVehicleLocation.
         */
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/recentTripVehicleLocation");

        /**
         * Each point belongs to a recentTrip row through ignitionCycleId with a cascading delete,
         * which needs ignitionCycleId to be UNIQUE in recentTrip, as it is.
         */
        static void createTable(final SQLiteDatabase db) {
            db.execSQL("create table " + "recentTripVehicleLocation" + " ("
                    + RecentTripVehicleLocationContent._ID                    + " integer primary key autoincrement, "
                    + "vehicleId"              + " integer, "
                    + "angleUncertainty"       + " real, "
                    + "dateObserved"           + " integer, "  
                    + "heading"                + " real, "
                    + "latitude"               + " real, "
                    + "longitude"              + " real, "  
                    + "speed"                  + " integer, "
                    + "uncertaintyAltitude"    + " real, "
                    + "uncertaintyRadius"      + " integer, "
                    + "xUncertainty"           + " integer, "
                    + "yUncertainty"           + " integer, "
                    + "ignitionCycleId"        + " integer, "
                    + "locationType"           + " text, "
                    + "addressNumberStreet"    + " text, "
                    + "addressCityState"       + " text, "
                    + "addressCountry"         + " text, "
                    + "addressLocale"          + " text, "
                    + "FOREIGN KEY(" + "ignitionCycleId"
                    + ") REFERENCES " + "recentTrip" 
                    + "(" + "ignitionCycleId" + ") ON DELETE CASCADE"
                    + ");");
        }
        
        static void upgradeTable(final SQLiteDatabase db, final int previousVersion,
                final int newVersion) {
            // Upgrade has not been implemented, simply recreate the table
            try {
                // Recreates the point table empty.
                db.execSQL("DROP TABLE IF EXISTS " + "recentTripVehicleLocation");
            } catch(final SQLException ex) {
                
            }
            createTable(db);
        }
        
        public static String getBulkInsertString() {
            // Columns are listed in table order after _id; bindValuesInBulkInsert binds them by
            // these positions, so the two must change together.
            final StringBuffer sqlRequest = new StringBuffer();
            sqlRequest.append("INSERT INTO ");
            sqlRequest.append("recentTripVehicleLocation");
            sqlRequest.append(" ( ");
            sqlRequest.append("vehicleId");
            sqlRequest.append(", ");
            sqlRequest.append("angleUncertainty");
            sqlRequest.append(", ");
            sqlRequest.append("dateObserved");
            sqlRequest.append(", ");
            sqlRequest.append("heading");
            sqlRequest.append(", ");
            sqlRequest.append("latitude");
            sqlRequest.append(", ");
            sqlRequest.append("longitude");
            sqlRequest.append(", ");
            sqlRequest.append("speed");
            sqlRequest.append(", ");
            sqlRequest.append("uncertaintyAltitude");
            sqlRequest.append(", ");
            sqlRequest.append("uncertaintyRadius");
            sqlRequest.append(", ");
            sqlRequest.append("xUncertainty");
            sqlRequest.append(", ");
            sqlRequest.append("yUncertainty");
            sqlRequest.append(", ");
            sqlRequest.append("ignitionCycleId");
            sqlRequest.append(", ");
            sqlRequest.append("locationType");
            sqlRequest.append(", ");
            sqlRequest.append("addressNumberStreet");
            sqlRequest.append(", ");
            sqlRequest.append("addressCityState");
            sqlRequest.append(", ");
            sqlRequest.append("addressCountry");
            sqlRequest.append(", ");
            sqlRequest.append("addressLocale");
            sqlRequest.append(" ) ");
            // Seventeen placeholders, one per column above; the spacing in "? ,?" has no effect on
            // the SQL.
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?)");
            return sqlRequest.toString();
        }

        /**
         * Every numeric key must be present, since a missing value cannot be unboxed. dateObserved
         * is read through getAsLong; the other integer fields are read through getAsInteger, so
         * their values must fit in an int.
         */
        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            stmt.bindLong(1, values.getAsInteger("vehicleId")
                    .intValue());
            stmt.bindDouble(2, values.getAsDouble(
                    "angleUncertainty"));
            stmt.bindLong(3, values.getAsLong("dateObserved")
                    .longValue());
            stmt.bindDouble(4, values.getAsDouble(
                    "heading"));
            stmt.bindDouble(5, values.getAsDouble(
                    "latitude"));
            stmt.bindDouble(6, values.getAsDouble(
                    "longitude"));
            stmt.bindLong(7, values.getAsInteger("speed")
                    .intValue());
            stmt.bindDouble(8, values.getAsDouble(
                    "uncertaintyAltitude"));
            stmt.bindLong(9, values.getAsInteger("uncertaintyRadius")
                    .intValue());
            stmt.bindLong(10, values.getAsInteger("xUncertainty")
                    .intValue());
            stmt.bindLong(11, values.getAsInteger("yUncertainty")
                    .intValue());
            // ignitionCycleId at position 12 ties the point to its trip.
            stmt.bindLong(12, values.getAsInteger("ignitionCycleId")
                    .intValue());
            
            // locationType and the four address fields are optional and become empty strings when
            // missing.
            String value = values.getAsString("locationType");
            if (value == null) {
                value = "";
            }
            stmt.bindString(13, value);
            
            value = values.getAsString("addressNumberStreet");
            if (value == null) {
                value = "";
            }
            stmt.bindString(14, value);
            
            value = values.getAsString("addressCityState");
            if (value == null) {
                value = "";
            }
            stmt.bindString(15, value);
            
            value = values.getAsString("addressCountry");
            if (value == null) {
                value = "";
            }
            stmt.bindString(16, value);
            
            value = values.getAsString("addressLocale");
            if (value == null) {
                value = "";
            }
            stmt.bindString(17, value);
        }

        public static ContentValues getAddressContentValues(
                final String language, final GeocoderResult geocoderResult) {

            final ContentValues contentValues = new ContentValues();
            // Only the address columns are filled, so an update with these values leaves position
            // data untouched; geocoderResult must not be null.
            contentValues.put("addressNumberStreet", 
                    geocoderResult.numberStreet);
            contentValues.put("addressCityState", 
                    geocoderResult.cityState);
            contentValues.put("addressCountry", 
                    geocoderResult.country);
            contentValues.put("addressLocale",
                    language);
            
            return contentValues;
        }

	}
	
		


    public interface AuthorizationDeviceRecordColumns extends BaseColumns {
    }

    /**
     * Device records per obu with a Base64 address, cipher and counters; only the schema is
     * defined here.
     */
    public static final class AuthorizationDeviceRecordContent extends DelphiObuContent implements AuthorizationDeviceRecordColumns {
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/authorizationDeviceRecord");

        public static final String[] CONTENT_PROJECTION = { _ID, "obuId", "deviceBTAddrBase64", "cipher", "count", "currentCount"};

        /**
         * No foreign keys or unique constraints on obuId or the device address.
         */
        static void createTable(SQLiteDatabase db) {
            final String sql = "create table authorizationDeviceRecord (" +
                    _ID + " integer primary key autoincrement, obuId integer, deviceBTAddrBase64 text, cipher text, count integer, currentCount integer" +
                    ");";

            db.execSQL(sql);
        }

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS authorizationDeviceRecord");
            } catch (SQLException ex) {
                // Ignore if we fail to delete. Basically there is nothing we can do about it.
            }
            createTable(db);
        }
    }

    public interface GeofenceColumns extends BaseColumns {
    }

    /**
     * Geofences per vehicle, with the outline kept as JSON text.
     */
    public static final class GeofenceContent extends DelphiObuContent implements GeofenceColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/geofence");

        /**
         * Full projection; the stored outline column is coordinates_outline.
         */
        public static final String[] CONTENT_PROJECTION = {
                _ID,
                "geofenceID",
                "name",
                "geofenceTypeEnum",
                "enabled",
                "radius_meters",
                "vehicleID",
                "coordinates_outline"
        };


        /**
         * Unlike most tables here, creation uses IF NOT EXISTS, so calling it when the table
         * already exists does nothing. geofenceID is UNIQUE and rows cascade with
         * vehicle(vehicleId).
         */
        static void createTable(SQLiteDatabase db) {
            final String sql = "CREATE TABLE IF NOT EXISTS "
                            + "geofence" + " ("
                            + _ID + " integer primary key autoincrement, " //id
                            + "geofenceID" + " integer UNIQUE, "
                            + "vehicleID" + " integer, "
                            + "name" + " text, "
                            + "geofenceTypeEnum" + " text, "
                            + "enabled" + " integer, "
                            + "radius_meters" + " integer, "
                            + "coordinates_outline" + " text, "
                            + "FOREIGN KEY(" + "vehicleID" + ") REFERENCES " + "vehicle" + "(" + "vehicleId" + ") ON DELETE CASCADE"
                            + ");";
            db.execSQL(sql);
        }

        /**
         * The drop runs first, so the IF NOT EXISTS in createTable still produces a fresh empty
         * table.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            final String tableName = "geofence";
            try {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            } catch (SQLException ex) {
                // Ignore if we fail to delete. Basically there is nothing we can do about it.
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            // Insert order geofenceID, vehicleID, enabled, name, type, radius, outline differs
            // from table order; the bind indexes follow this list.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append("geofence");
            sqlRequest.append(" ( ");
            sqlRequest.append("geofenceID");sqlRequest.append(", ");
            sqlRequest.append("vehicleID");sqlRequest.append(", ");
            sqlRequest.append("enabled");sqlRequest.append(", ");
            sqlRequest.append("name");sqlRequest.append(", ");
            sqlRequest.append("geofenceTypeEnum");sqlRequest.append(", ");
            sqlRequest.append("radius_meters");sqlRequest.append(", ");
            sqlRequest.append("coordinates_outline");sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?)");
            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues value) {
            // geofenceID, vehicleID, enabled and radius_meters must be present; enabled must be
            // stored as a Boolean and is written as 1 or 0.
            stmt.bindLong(1, value.getAsInteger("geofenceID").intValue()); //geofenceId
            stmt.bindLong(2, value.getAsInteger("vehicleID").intValue()); //vehicleId
            stmt.bindLong(3, value.getAsBoolean("enabled") ? 1 : 0); //enabled
            // Name and type fall back to empty strings when missing.
            if (value.getAsString("name") != null) {
                stmt.bindString(4, value.getAsString("name"));    //name
            } else {
                stmt.bindString(4, "");    //name
            }
            if (value.getAsString("geofenceTypeEnum") != null) {
                stmt.bindString(5, value.getAsString("geofenceTypeEnum"));    //geofenceTypeEnum
            } else {
                stmt.bindString(5, "");    //geofenceTypeEnum
            }
            stmt.bindLong(6, value.getAsInteger("radius_meters").intValue()); //lengthRadiusInMeters
            // coordinates_outline has no fallback, so it must be present as a string for
            // bindString to accept it.
            stmt.bindString(7, value.getAsString("coordinates_outline"));    //coordinatesOutline
        }

        public static Geofence getGeofence(final Cursor cursor) {
            Geofence geofence = null;

            // Only the first row is read; null for a null or empty cursor.
            if (cursor != null && cursor.moveToFirst()) {
                geofence = createGeofenceFromCursor(cursor);
            }

            return geofence;
        }


        /**
         * Converts a Cursor of geofence data to a Geofence List
         *
         * @param cursor The Cursor to convert
         * @return A List containing the Geofences contained in the Cursor
         */
        public static List<Geofence> getGeofenceList(final Cursor cursor) {
            // Returns an empty list, never null, for a null or empty cursor.
            List<Geofence> listSubs = new ArrayList<Geofence>();

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Geofence subscription = createGeofenceFromCursor(cursor);
                    listSubs.add(subscription);
                    cursor.moveToNext();
                }
            }

            return listSubs;
        }

        private static Geofence createGeofenceFromCursor(Cursor cursor) {
            // Indexes are looked up by name, so any projection containing these seven columns
            // works.
            int geofenceIdIdx = cursor.getColumnIndex("geofenceID");
            int vehicleIdIdx = cursor.getColumnIndex("vehicleID");
            int enabledIdx = cursor.getColumnIndex("enabled");
            int geofenceNameIdx = cursor.getColumnIndex("name");
            int geofenceTypeEnumIdx = cursor.getColumnIndex("geofenceTypeEnum");
            int radiusLengthInMetersIdx = cursor.getColumnIndex("radius_meters");
            int outlineCoordsIdx = cursor.getColumnIndex("coordinates_outline");

            int geofenceId = cursor.getInt(geofenceIdIdx);
            int vehicleId = cursor.getInt(vehicleIdIdx);
            // Any non-zero enabled value counts as enabled.
            boolean enabled = cursor.getInt(enabledIdx) != 0;
            String geofenceName = cursor.getString(geofenceNameIdx);
            // The stored type text must be a Geofence.Type constant name; NULL or an unknown name
            // makes valueOf throw.
            Geofence.Type geofenceTypeEnum = Geofence.Type.valueOf(cursor.getString(geofenceTypeEnumIdx));
            int radiusLengthInMeters = cursor.getInt(radiusLengthInMetersIdx);
            // The outline text is parsed back into OutlineCoordinates by
            // OutlineCoordinatesJsonConverter.
            OutlineCoordinates outline = new OutlineCoordinatesJsonConverter(cursor.getString(outlineCoordsIdx)).toOutlineCoordinates();

            return new Geofence(geofenceId, vehicleId, Boolean.valueOf(enabled), geofenceName, geofenceTypeEnum, radiusLengthInMeters, outline);
        }
    }

    public interface BluetoothPairedDeviceColumns extends BaseColumns {
    }

    /**
     * Bluetooth devices paired with an obu for a user, with authorization state.
     */
    public static final class BluetoothPairedDeviceContent extends DelphiObuContent implements BluetoothPairedDeviceColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/bluetoothPairedDevices");

        public static final String[] CONTENT_PROJECTION = {
                _ID,
                "obuID",
                "userID",
                "bluetoothStatusEnum",
                "majorDeviceClass",
                "minorDeviceClass",
                "SSPCapable",
                "serviceClass",
                "authorized",
                "bluetoothDeviceAddressBase64",
                "cipher",
                "deviceID",
                "friendlyName",
                "startingCount"
        };

        static void createTable(SQLiteDatabase db) {
            // No foreign keys or unique constraints: rows for one device can coexist, and nothing
            // cascades from obu or user.
            final String sql = "create table " + "bluetoothPairedDevices" + " (" +
                    _ID + " integer primary key autoincrement, " +
                    "obuID" + " integer, " +
                    "userID" + " integer, " +
                    "bluetoothStatusEnum" + " text, " +
                    "majorDeviceClass" + " integer," +
                    "minorDeviceClass" + " integer," +
                    "SSPCapable" + " integer," +
                    "serviceClass" + " integer," +
                    "authorized" + " integer," +
                    "bluetoothDeviceAddressBase64" + " text," +
                    "cipher" + " text," +
                    "deviceID" + " integer," +
                    "friendlyName" + " text," +
                    "startingCount" + " integer" +
                    ");";

            db.execSQL(sql);
        }

        /**
         * Recreates the paired-device table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            final String tableName = "bluetoothPairedDevices";
            try {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            } catch (SQLException ex) {
                // Ignore if we fail to delete. Basically there is nothing we can do about it.
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            // Thirteen columns in this order fix placeholders 1 to 13.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append("bluetoothPairedDevices");
            sqlRequest.append(" ( ");
            sqlRequest.append("obuID");
            sqlRequest.append(", ");
            sqlRequest.append("userID");
            sqlRequest.append(", ");
            sqlRequest.append("bluetoothStatusEnum");
            sqlRequest.append(", ");
            sqlRequest.append("majorDeviceClass");
            sqlRequest.append(", ");
            sqlRequest.append("minorDeviceClass");
            sqlRequest.append(", ");
            sqlRequest.append("SSPCapable");
            sqlRequest.append(", ");
            sqlRequest.append("serviceClass");
            sqlRequest.append(", ");
            sqlRequest.append("authorized");
            sqlRequest.append(", ");
            sqlRequest.append("bluetoothDeviceAddressBase64");
            sqlRequest.append(", ");
            sqlRequest.append("cipher");
            sqlRequest.append(", ");
            sqlRequest.append("deviceID");
            sqlRequest.append(", ");
            sqlRequest.append("friendlyName");
            sqlRequest.append(", ");
            sqlRequest.append("startingCount");
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues value) {
            // The numeric keys must all be present; SSPCapable and authorized must be Booleans,
            // written as 1 or 0.
            stmt.bindLong(1, value.getAsInteger("obuID").intValue()); //obuId
            stmt.bindLong(2, value.getAsInteger("userID").intValue()); //userId
            String btStatusEnum = value.getAsString("bluetoothStatusEnum");
            // The status, address, cipher and name strings become empty strings when missing.
            if (btStatusEnum == null) btStatusEnum = "";
            stmt.bindString(3, btStatusEnum); //bluetoothStatusEnum
            stmt.bindLong(4, value.getAsInteger("majorDeviceClass").intValue()); //majorDeviceClass
            stmt.bindLong(5, value.getAsInteger("minorDeviceClass").intValue()); //minorDeviceClass
            stmt.bindLong(6, value.getAsBoolean("SSPCapable") ? 1 : 0); //bluetoothCapability
            stmt.bindLong(7, value.getAsInteger("serviceClass").intValue()); //serviceClasses
            stmt.bindLong(8, value.getAsBoolean("authorized") ? 1 : 0); //authorized
            String bluetoothDeviceAddressBase64 = value.getAsString("bluetoothDeviceAddressBase64");
            if (bluetoothDeviceAddressBase64 == null) bluetoothDeviceAddressBase64 = "";
            stmt.bindString(9, bluetoothDeviceAddressBase64); //bluetoothDeviceAddressBase64
            String btDeviceCipher = value.getAsString("cipher");
            if (btDeviceCipher == null) btDeviceCipher = "";
            stmt.bindString(10, btDeviceCipher); //cipher
            stmt.bindLong(11, value.getAsInteger("deviceID").intValue()); //deviceId
            String btDeviceFriendlyName = value.getAsString("friendlyName");
            if (btDeviceFriendlyName == null) btDeviceFriendlyName = "";
            stmt.bindString(12, btDeviceFriendlyName); //friendlyName
            stmt.bindLong(13, value.getAsInteger("startingCount").intValue()); //startingCount
        }

        public static ContentValues getContentValues(String obuId, String userId, String bluetoothStatusEnum, int majorDeviceClass,
                                                     int minorDeviceClass, boolean bluetoothCapability, int serviceClasses,
                                                     boolean authorizationStatus, String bluetoothDeviceAddressBase64, String cipher,
                                                     int serialNumber, String friendlyName, int startingCount) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("obuID", obuId);
            contentValues.put("userID", userId);
            contentValues.put("bluetoothStatusEnum", bluetoothStatusEnum);
            contentValues.put("majorDeviceClass", majorDeviceClass);
            contentValues.put("minorDeviceClass", minorDeviceClass);
            // The parameter bluetoothCapability fills SSPCapable, and serialNumber fills deviceID.
            contentValues.put("SSPCapable", bluetoothCapability);
            contentValues.put("serviceClass", serviceClasses);
            contentValues.put("authorized", authorizationStatus);
            contentValues.put("bluetoothDeviceAddressBase64", bluetoothDeviceAddressBase64);
            contentValues.put("cipher", cipher);
            contentValues.put("deviceID", serialNumber);
            contentValues.put("friendlyName", friendlyName);
            contentValues.put("startingCount", startingCount);

            return contentValues;
        }

        public static List<PairedDeviceFormatted> getPairedDevicesFormatted(final Context context, final Cursor cursor) {
            // Returns an empty list, never null, for a null or empty cursor.
            List<PairedDeviceFormatted> pairedDeviceFormattedList = new ArrayList<PairedDeviceFormatted>();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // deviceID is an integer column read as a string, so 42 comes back as "42".
                    String pairedDeviceId = cursor.getString(cursor.getColumnIndex("deviceID"));
                    String pairedDeviceName = cursor.getString(cursor.getColumnIndex("friendlyName"));
                    // Any non-zero authorized value shows "Authorized", and 0 or NULL shows
                    // "Unauthorized"; these English strings are passed as-is to
                    // PairedDeviceFormatted.
                    String pairedDeviceAuthorizationStatus = "Authorized";
                    int deviceAuthorizationStatusValue = cursor.getInt(cursor.getColumnIndex("authorized"));
                    if (deviceAuthorizationStatusValue == 0) {
                        pairedDeviceAuthorizationStatus = "Unauthorized";
                    }

                    PairedDeviceFormatted pairedDeviceFormatted = new PairedDeviceFormatted(context,
                            pairedDeviceId, pairedDeviceName, pairedDeviceAuthorizationStatus);

                    pairedDeviceFormattedList.add(pairedDeviceFormatted);
                    cursor.moveToNext();
                }
            }
            return pairedDeviceFormattedList;
        }

        public static PairedDeviceFormatted getPairedDeviceDetailsFormatted(final Context context, final Cursor cursor) {
            PairedDeviceFormatted pairedDeviceFormatted = null;

            // Same mapping as the list reader, for the first row only; null for a null or empty
            // cursor.
            if (cursor != null && cursor.moveToFirst()) {
                String pairedDeviceId = cursor.getString(cursor.getColumnIndex("deviceID"));
                String pairedDeviceName = cursor.getString(cursor.getColumnIndex("friendlyName"));
                String pairedDeviceAuthorizationStatus = "Authorized";
                int deviceAuthorizationStatusValue = cursor.getInt(cursor.getColumnIndex("authorized"));
                if (deviceAuthorizationStatusValue == 0) {
                    pairedDeviceAuthorizationStatus = "Unauthorized";
                }

                pairedDeviceFormatted = new PairedDeviceFormatted(context,
                        pairedDeviceId, pairedDeviceName, pairedDeviceAuthorizationStatus);
            }
            return pairedDeviceFormatted;
        }

        public static ExtendedPairedDevice getExtendedPairedDevice(final Cursor cursor) {
            ExtendedPairedDevice extendedPairedDevice = null;
            if (cursor != null && cursor.moveToFirst()) {

                // obuID and userID are integer columns read as strings.
                String obuId = cursor.getString(cursor.getColumnIndex("obuID"));
                String userId = cursor.getString(cursor.getColumnIndex("userID"));
                String bluetoothStatusEnum = cursor.getString(cursor.getColumnIndex("bluetoothStatusEnum"));
                int majorDeviceClass = cursor.getInt(cursor.getColumnIndex("majorDeviceClass"));
                int minorDeviceClass = cursor.getInt(cursor.getColumnIndex("minorDeviceClass"));
                int sspCapable = cursor.getInt(cursor.getColumnIndex("SSPCapable"));
                int serviceClass = cursor.getInt(cursor.getColumnIndex("serviceClass"));
                int authorized = cursor.getInt(cursor.getColumnIndex("authorized"));
                String bluetoothDeviceAddressBase64 = cursor.getString(cursor.getColumnIndex("bluetoothDeviceAddressBase64"));
                String cipher = cursor.getString(cursor.getColumnIndex("cipher"));
                int deviceId = cursor.getInt(cursor.getColumnIndex("deviceID"));
                String friendlyName = cursor.getString(cursor.getColumnIndex("friendlyName"));
                int startingCount = cursor.getInt(cursor.getColumnIndex("startingCount"));

                boolean sspCapableValue = false;
                // Any non-zero SSPCapable counts as capable.
                if (sspCapable == 0) {
                    sspCapableValue = false;
                } else {
                    sspCapableValue = true;
                }

                // Argument order differs from column order: serviceClass comes before the SSP
                // flag, and deviceId before the authorized flag, which is any non-zero value.
                extendedPairedDevice = new ExtendedPairedDevice(obuId, userId, bluetoothStatusEnum, majorDeviceClass,
                        minorDeviceClass, serviceClass, sspCapableValue, deviceId, (authorized == 0) ? false : true, bluetoothDeviceAddressBase64,
                        cipher, friendlyName, startingCount);

            }
            return extendedPairedDevice;
        }

        public static boolean isBluetoothDeviceAuthorized(final ContentResolver resolver, final String deviceFriendlyName) {
            boolean isAuthorized = false;

            Uri uri = CONTENT_URI;
            String[] projection = CONTENT_PROJECTION;
            // Matches by friendly name, not by address, and requires authorized=1; any matching
            // row makes the result true.
            String selection = "friendlyName" + "=? AND " + "authorized" + "=1";
            String[] selectionArgs = {deviceFriendlyName};
            Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

            // A null cursor gives false without closing anything; otherwise the cursor is closed
            // in finally.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        isAuthorized = true;
                    }
                } finally {
                    cursor.close();
                }
            }

            return isAuthorized;
        }
    }

    public interface KeyfobCommandColumns extends ResourceColumns { }

    /**
     * Keyfob command requests with status, each command kept as a Java-serialized blob.
     */
    public static final class KeyfobCommandContent extends DelphiObuContent implements KeyfobCommandColumns {
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/keyfobCommandStatus");

        public static final String[] CONTENT_PROJECTION = new String[] { "_id", "_status", "_resultCode", "userId", "vehicleId", "obuId", "commandLabel", "command" };

        /**
         * vehicleId is text in this table while most other tables store it as integer.
         */
        static void createTable(SQLiteDatabase db) {
            final String sql = "create table " + "keyfobCommandStatus" + " (" +
                    "_id" + " integer primary key autoincrement, " +
                    "_status" + " integer, " +
                    "_resultCode" + " integer, " +
                    "userId" + " integer, " +
                    "vehicleId" + " text, " +
                    "obuId" + " integer, " +
                    "commandLabel" + " text, " +
                    "command" + " blob " +
                    ");";
            db.execSQL(sql);
        }

        /**
         * Recreates the command status table empty.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "keyfobCommandStatus");
            } catch (SQLException ex) {
                // Ignore if we fail to delete. Basically there is nothing we can do about it.
            }
            createTable(db);
        }

        public static KeylessRideCommand createKeylessRideCommand(Cursor cursor) {
            // Reads the cursor's current row without moving it, so the caller must have placed it
            // on a row.
            if(cursor == null)
                return null;
            int commandIdx = cursor.getColumnIndex("command");
            // A NULL command column gives a null array and so a null result.
            byte[] commandInBytes = cursor.getBlob(commandIdx);
            KeylessRideCommand c = null;
            if(commandInBytes != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(commandInBytes);
                    // Java deserialization of the stored bytes; the blob must hold a serialized
                    // KeylessRideCommand, since a different type makes the cast throw
                    // ClassCastException, which is not caught.
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    c = (KeylessRideCommand) ois.readObject();
                } catch(IOException e) {
                    // I/O and unknown-class failures are logged and leave the result null.
                    Ln.d(e, "Failed to deserialize the command");
                } catch(ClassNotFoundException e2) {
                    Ln.d(e2, "Failed to deserialize the command");
                }
            }
            return c;
        }
    }

    public interface LiveTrackingColumns extends BaseColumns { }

    /**
     * Whether live tracking is polling for a user's vehicle.
     */
    public static final class LiveTrackingContent extends DelphiObuContent implements LiveTrackingColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/livetracking");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, "userId", "vehicleId", "polling" };

        /**
         * One row per tracking entry; polling holds 1 when active.
         */
        static void createTable(SQLiteDatabase db) {
            final String sql = "create table " + "livetracking" + " (" +
                    _ID + " integer primary key autoincrement, " +
                    "userId" + " integer, " +
                    "vehicleId" + " integer, " +
                    "polling" + " integer " +
                    ");";
            db.execSQL(sql);
        }

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "livetracking");
            } catch (SQLException ex) {
                // Ignore if we fail to delete. Basically there is nothing we can do about it.
            }
            createTable(db);
        }

        public static boolean isVehiclePolling(ContentResolver resolver, String vehicleId) {

            // A null resolver gives false without querying.
            if(resolver != null) {
                Cursor cursor = resolver.query(CONTENT_URI, CONTENT_PROJECTION, "vehicleId" + " = ?", new String[] {vehicleId}, null);

                if (cursor != null) {
                    try {
                        // Only the first matching row is checked, and polling must be exactly 1;
                        // no row gives false.
                        if (cursor.moveToFirst()) {
                            int pollingIdx = cursor.getColumnIndex("polling");
                            int pollingValue = cursor.getInt(pollingIdx);

                            return pollingValue == 1;
                        }
                    } finally {
                        // The finally closes the cursor even when the method returns from inside
                        // the try.
                        cursor.close();
                    }
                }
            }

            return false;
        }
    }




    public static final class DataMaskContent extends DelphiObuContent implements DataMaskColumns {
        /**
         * TABLE_NAME is declared below but is a compile-time constant, so it is already set when
         * this line runs and the URI ends in /dataMask.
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
            // Data mask rows per vehicle, deleted with the vehicle through the cascading foreign
            // key.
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

            sb.append("FOREIGN KEY(vehicleId) REFERENCES vehicle(vehicleId) ON DELETE CASCADE);");

            db.execSQL(sb.toString());
        }

        /**
         * Drops the data mask table and creates it again.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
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
            // Column order vehicleId, available, categoryEnum fixes placeholders 1 to 3.
            StringBuffer sqlRequest = new StringBuffer("INSERT INTO ");
            sqlRequest.append(DataMaskContent.TABLE_NAME);
            sqlRequest.append(" ( ");
            sqlRequest.append(DataMaskContent.COLUMN_NAME_VEHICLE_ID);
            sqlRequest.append(", ");
            sqlRequest.append(DataMaskContent.COLUMN_NAME_AVAILABLE);
            sqlRequest.append(", ");
            sqlRequest.append(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM);
            sqlRequest.append(" ) ");
            sqlRequest.append(" VALUES (?, ?, ?)");

            return sqlRequest.toString();
        }

        /**
         * Binds all the values from a data mask ContentValue to an SQLiteStatement.
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            // vehicleId is parsed from the String getContentValues stores; available must be
            // present as a Boolean and is written as 1 or 0.
            stmt.bindLong(1, values.getAsInteger(DataMaskContent.COLUMN_NAME_VEHICLE_ID));
            stmt.bindLong(2, values.getAsBoolean(DataMaskContent.COLUMN_NAME_AVAILABLE) ? 1L : 0L);
            // A missing category becomes an empty string.
            String categoryEnum = values.getAsString(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM);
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
            // vehicleId is stored as the given String in an integer column.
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

            if (cursor != null && cursor.moveToFirst()) {
                dataMaskHash = new Hashtable<>();
                while (!cursor.isAfterLast()) {
                    // Any non-zero available value counts as available.
                    boolean available = cursor.getInt(cursor.getColumnIndex(DataMaskContent.COLUMN_NAME_AVAILABLE)) != 0;
                    String categoryEnum = cursor.getString(cursor.getColumnIndex(DataMaskContent.COLUMN_NAME_CATEGORY_ENUM));
                    DataMask dataMask = new DataMask(available, categoryEnum);
                    // Keyed by category; a repeated category keeps the later row's mask.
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

    /**
     * Read-only join of each obu with the vehicle configured on it and its obuType row, matched on
     * type id and version; no table is created for it.
     */
    public static final class ObuVehicleContent extends DelphiObuContent implements ObuVehicleColumns {
        /**
         * LEFT JOINs keep an obu that has no vehicle or type; its vehicle and type columns then
         * read as NULL.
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

        /**
         * Readers look result columns up by these bare names, although the projection lists them
         * qualified, such as obu.esn.
         */
        public static final String COLUMN_NAME_OBUID = "obuId";
        public static final String COLUMN_NAME_ESN = "esn";
        public static final String COLUMN_NAME_REG_KEY = "regKey";
        public static final String COLUMN_NAME_TYPE_ID = "typeId";
        public static final String COLUMN_NAME_TYPE_VERSION = "typeVersion";
        public static final String COLUMN_NAME_HOTSPOT_MODE = "hotspotMode";

        public static List<ObuVehicleInfo> getObuVehicleInfoList(Cursor cursor) {
            // Returns an empty list, never null, for a null or empty cursor.
            List<ObuVehicleInfo> obuVehicleInfoList = new ArrayList<>();
            ObuVehicleInfo obuVehicleInfo = null;

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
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

                    // Every value is read as a string, including numeric ids, year and
                    // typeVersion; NULLs from the outer joins stay null.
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

        public static ObuVehicleInfo getObuVehicleInfo(Cursor cursor) {
            ObuVehicleInfo obuVehicleInfo = null;

            // Same mapping as the list reader for the first row only; null for a null or empty
            // cursor.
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
        /**
         * TABLE_NAME is a compile-time constant, so it is already set here although declared
         * below, and the URI ends in /userConfiguration.
         */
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
            // userId is stored as the given String in an integer column.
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
            // Configuration entries per user; no foreign key, so they are not removed when the
            // user is.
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
            sb.append(" integer);");

            db.execSQL(sb.toString());
        }

        /**
         * Drops the user configuration table and creates it again.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Recreates the configuration table empty.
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
        /**
         * TABLE_NAME is a compile-time constant, so it is set here although declared below, and
         * the URI ends in /keylessRidePair.
         */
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
            // Column order in the table differs from the projection: slot comes after token here,
            // and the insert text and binding follow this table order.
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
            // Recreates the pair table empty.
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
            // Nine columns fix placeholders 1 to 9 in the table's order.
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
            // userId, vehicleId, obuId and slot must be present and numeric; the ids are usually
            // Strings and are parsed by getAsInteger.
            stmt.bindLong(1, values.getAsInteger(KeylessRidePairContent.COLUMN_NAME_USER_ID));
            stmt.bindLong(2, values.getAsInteger(KeylessRidePairContent.COLUMN_NAME_VEHICLE_ID));
            stmt.bindLong(3, values.getAsInteger(KeylessRidePairContent.COLUMN_NAME_OBU_ID));
            // Config enum, endpoint, token and both statuses become empty strings when missing.
            String configEnum = values.getAsString(KeylessRidePairContent.COLUMN_NAME_CONFIG_ENUM);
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
            // Null arguments are left out, so an update touches only the given columns; the two
            // statuses are stored by enum constant name.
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
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_CONFIGURATION_STATUS, confStatus.name());
            }
            if (pairingStatus != null) {
                contentValues.put(KeylessRidePairContent.COLUMN_NAME_PAIRING_STATUS, pairingStatus.name());
            }

            return contentValues;
        }

        public static KeylessRidePair getKeylessRidePair(Cursor cursor) {
            KeylessRidePair keylessVehicleInfo = null;

            if (cursor != null) {
                // Reads the current row; a closed cursor yields no pair.
                if (!cursor.isClosed()) {
                    // Indexes are looked up by name, so the projection's column order does not
                    // matter.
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
                    // A NULL slot stays null instead of becoming getInt's 0.
                    Integer slot = cursor.isNull(slotIdx) ?  null : cursor.getInt(slotIdx);
                    String endPoint = cursor.getString(endPointIdx);
                    String token = cursor.getString(tokenIdx);
                    String configurationEnum = cursor.getString(confEnumIdx);
                    // Statuses are stored as constant names; NULL gives null, while an unknown
                    // name, or an empty string written by the bulk insert, makes valueOf throw.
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

    /**
     * Read-only join from user through vehicleReference to the vehicle, its location and its
     * address, all LEFT JOINs so missing parts read as NULL.
     */
    public static final class UserVehicleInfoLocationContent extends DelphiObuContent {
        /**
         * The join path is appended to the authority as one segment expression; no table is
         * created for it.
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

        public static Address getVehicleAddress(Cursor cursor) {
            Address address = null;
            // Reads the current row without moving the cursor. The coordinates come through the
            // addressLatitude and addressLongitude aliases, since vehicleLocation and
            // vehicleAddress both have latitude and longitude.
            if (cursor != null) {
                String addrNumStreet = cursor.getString(cursor.getColumnIndex("addressNumberStreet"));
                String addrCityState = cursor.getString(cursor.getColumnIndex("addressCityState"));
                String addrCountry = cursor.getString(cursor.getColumnIndex("addressCountry"));
                String addrLocale = cursor.getString(cursor.getColumnIndex("addressLocale"));
                // NULL coordinates, as with a vehicle that has no address row, read as 0.0.
                double addrLat = cursor.getDouble(cursor.getColumnIndex("addressLatitude"));
                double addrLong = cursor.getDouble(cursor.getColumnIndex("addressLongitude"));
                address = new Address(addrNumStreet, addrCityState, addrCountry, addrLocale, addrLat, addrLong);
            }
            return address;
        }

        public static String getVehicleName(Cursor cursor) {
            String vehicleName = null;

            if (cursor != null) {
                vehicleName = cursor.getString(cursor.getColumnIndex("nickname"));
                // An empty or NULL nickname falls back to VehicleInfo.buildVehicleName built from
                // model, year and friendly name.
                if (TextUtils.isEmpty(vehicleName)) {
                    vehicleName = VehicleInfo.buildVehicleName(cursor.getString(cursor.getColumnIndex("model")),
                            cursor.getString(cursor.getColumnIndex("year")),
                            cursor.getString(cursor.getColumnIndex("friendlyName")));
                }
            }

            return vehicleName;
        }

        public static String getVehicleDescription(Cursor cursor) {
            String vehicleDesc = null;

            if (cursor != null) {
                vehicleDesc = cursor.getString(cursor.getColumnIndex("description"));
                // An empty or NULL description falls back to the VIN.
                if (TextUtils.isEmpty(vehicleDesc)) {
                    vehicleDesc = cursor.getString(cursor.getColumnIndex("vin"));
                }
            }
            return vehicleDesc;
        }
    }

    /**
     * Read-only join of user, vehicleReference and vehicle; only its URI and projection are
     * defined here.
     */
    public static final class UserObuVehicleContent extends DelphiObuContent implements UserObuVehicleColumns {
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



    /**
     * Column names of the obu table, shared by ObuContent.
     */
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

    /**
     * Column names of the user table.
     */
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

    /**
     * VEHICLE_ID comes from VehicleReferenceColumns, so vehicle-keyed tables share one spelling of
     * the column.
     */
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
        /**
         * Columns the dtc projection asks for beyond the definition columns.
         */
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
         * Reuses the vehicle column name so the foreign key and the vehicle table agree.
         */
        public static final String VEHICLE_ID = VehicleColumns.VEHICLE_ID;
        public static final String DISTANCE = "distance";
        public static final String IDLE_TIME = "idleTime";
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
    }

    /**
     * The user table, parent of the many tables that declare cascading foreign keys to
     * user(userId).
     */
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

            // userId is NOT NULL and UNIQUE, which lets other tables use it as a foreign-key
            // parent.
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
            try {
                // Recreates the user table empty.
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

            // The only value written is the user id; _id is assigned by SQLite.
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

            // obuId is UNIQUE, which lets the hotspot client table use it as a foreign-key parent.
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
            try {
                // Recreates the obu table empty.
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

            // All obu fields are always written, so an update with these values overwrites each
            // column, nulls included.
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

            // vehicleId is UNIQUE, the parent key of most vehicle-keyed tables, and rows cascade
            // with user(userId).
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
            try {
                // Recreates the vehicle table empty.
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

            // userId and vehicleId are left out when null, so an update keeps the stored ones; the
            // other fields are always written, nulls included.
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
            // year is stored only when positive: 2015 becomes "2015", while 0, a negative value or
            // null stores NULL.
            contentValues.put(YEAR, (vehicle.year != null) && (vehicle.year > 0) ? Integer.toString(vehicle.year) : null);

            return contentValues;
        }

        public static List<VehicleInfo> getVehicleInfoList(final Context mContext, final Cursor cursor) {
            // Returns an empty list, never null, for a null or empty cursor.
            final List<VehicleInfo> vehicleInfoFormattedList = new ArrayList<VehicleInfo>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        // Each row goes through getVehicleInfo, which reads the cursor's current
                        // position.
                        vehicleInfoFormattedList.add(getVehicleInfo(mContext, cursor));
                        cursor.moveToNext();
                    }
                }
            }

            return vehicleInfoFormattedList;
        }

        public static VehicleInfo getVehicleInfo(final Context mContext, final Cursor cursor) {
            VehicleInfo vehicleInfoResult = null;
            // Reads the current row without moving; a null cursor gives null.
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
                // An empty or NULL friendly name is replaced by a localized unknown-vehicle
                // string.
                if (TextUtils.isEmpty(vehicleFriendlyName)) {
                    vehicleFriendlyName = mContext.getString(R.string.obu__page_location_unknownVehicle);
                }
                final String vehicleId = cursor.getString(vehicleIdIdx);
                String vin = cursor.getString(vinIdx);
                // The exact text "Unknown VIN" is replaced by a localized equivalent; every other
                // VIN passes through.
                if ("Unknown VIN".equals(vin)) {
                    vin = mContext.getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
                }
                // Any non-zero flag counts as editable.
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

            // Trouble codes per vehicle, cascading with vehicle(vehicleId).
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
            try {
                // Recreates the dtc table empty.
                db.execSQL("DROP TABLE IF EXISTS " + "dtc");
            } catch (SQLException e) {
                // We do nothing
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            // Nine columns in this order fix placeholders 1 to 9 for bindValuesInBulkInsert.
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

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // vehicleId, cleared, dtcId, timestamp and viewed must be present; the two flags are
            // Booleans written as 1 or 0, and timestamp is a long.
            stmt.bindLong(1, values.getAsInteger(VEHICLE_ID));
            stmt.bindLong(2, values.getAsBoolean(CLEARED) ? 1 : 0);
            // Code, description, lookup code and report key become empty strings when missing.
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

            contentValues.put(VEHICLE_ID, vehicleId);
            contentValues.put(CLEARED, dtc.cleared);
            contentValues.put(CODE, dtc.code);
            // A null description is stored as an empty string already at this step.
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

            // Returns an empty list, never null, for a null or empty cursor.
            final List<VehicleHealthFormatted> dtcs = new ArrayList<VehicleHealthFormatted>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        // Any non-zero cleared or viewed value counts as true.
                        final boolean cleared = cursor.getInt(cursor.getColumnIndex(DTCColumns.CLEARED)) != 0;
                        final String code = cursor.getString(cursor.getColumnIndex(DTCColumns.CODE));
                        final String description = cursor.getString(cursor.getColumnIndex(DTCColumns.OBDII_DESCRIPTION));
                        final int dtcId = cursor.getInt(cursor.getColumnIndex(DTCColumns.DTC_ID));
                        // The timestamp is epoch milliseconds; NULL becomes the epoch Date.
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
            final List<DiagnosticTroubleCode> dtcs = new ArrayList<>();
            Cursor cursor = null;
            try {
                final Uri contentURi = CONTENT_URI;
                final String[] projection = PROJECTION;
                final String selection = VEHICLE_ID + " = ?";
                final String[] selectionArgs = new String[] {
                    vehicleId
                };
                // Queries every code for the vehicle with no sort order; the cursor is closed in
                // finally.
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

                            // Unlike the formatted reader, this one keeps _id, the raw timestamp
                            // and the lookup and report keys.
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

    /**
     * Recent trips per vehicle, each keyed by ignition cycle and parent of its location points.
     */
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

            // ignitionCycleId is UNIQUE ON CONFLICT REPLACE: storing a trip with an existing
            // ignition cycle id deletes the old row and inserts the new one with a new _id.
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
            try {
                // Recreates the trip table empty.
                db.execSQL("DROP TABLE IF EXISTS " + "recentTrip");
            } catch (SQLException e) {
                // We do nothing
            }
            createTable(db);
        }

        public static String getBulkInsertString() {
            // Six columns in this order fix placeholders 1 to 6.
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

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            // All six values must be present; distance is a double, and the two dates are
            // epoch-millisecond longs.
            stmt.bindLong(1, values.getAsInteger(IGNITION_CYCLE_ID));
            stmt.bindLong(2, values.getAsInteger(VEHICLE_ID));
            stmt.bindDouble(3, values.getAsDouble(DISTANCE));
            stmt.bindLong(4, values.getAsLong(START_DATE));
            stmt.bindLong(5, values.getAsLong(END_DATE));
            stmt.bindLong(6, values.getAsInteger(IDLE_TIME));
        }

        public static List<RecentTrip> getRecentTrips(final ContentResolver contentResolver, final String vehicleId) {
            Cursor cursor = null;
            try {
                // Trips come back newest first, sorted by startDate descending.
                cursor = contentResolver.query(CONTENT_URI, CONTENT_PROJECTION, VEHICLE_ID + " = ?", new String[] {
                    vehicleId
                }, RecentTripColumns.START_DATE + " DESC");
                // The finally closes the cursor after the list is built, even though the method
                // returns from inside the try.
                return getRecentTripsFromCursor(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public static RecentTrip getRecentTrip(final ContentResolver contentResolver, final String ignitionCycleId) {
            RecentTrip recentTrip = null;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, CONTENT_PROJECTION, IGNITION_CYCLE_ID + " = ?", new String[] {
                    ignitionCycleId
                }, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is read; null when no trip has that ignition
                        // cycle id.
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

        private static List<RecentTrip> getRecentTripsFromCursor(final Cursor cursor) {
            final List<RecentTrip> recentTrips = new ArrayList<>();

            // The cursor must not be null here; getRecentTrips passes the query result straight
            // in.
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    final RecentTrip recentTrip = createTripFromCursor(cursor);
                    recentTrips.add(recentTrip);
                    cursor.moveToNext();
                }
            }
            return recentTrips;
        }

        private static RecentTrip createTripFromCursor(final Cursor cursor) {
            final int ignitionCycle_id = cursor.getInt(cursor.getColumnIndex(RecentTripColumns.IGNITION_CYCLE_ID));
            final Float distance = cursor.getFloat(cursor.getColumnIndex(RecentTripColumns.DISTANCE));
            final Date startDate = new Date(cursor.getLong(cursor.getColumnIndex(RecentTripColumns.START_DATE)));
            final Date endDate = new Date(cursor.getLong(cursor.getColumnIndex(RecentTripColumns.END_DATE)));
            // Start and end locations are new empty objects; this table holds no positions, which
            // are kept in recentTripVehicleLocation.
            final VehicleLocation startLocation = new VehicleLocation();
            final VehicleLocation endLocation = new VehicleLocation();
            // idleTime is boxed, but a NULL column still gives 0, not null.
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



    /**
     * Column contract extending ResourceColumns, matching the status columns of the table below.
     */
    public interface AlertConfigurationColumns extends ResourceColumns {
    }

    /**
     * Alert configuration per vehicle with request status, read back as a LiveTrackingState.
     */
    public static final class AlertConfigurationContent extends DelphiObuContent
                                                        implements AlertConfigurationColumns {
        public static final Uri CONTENT_URI;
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
            // Assigned in a static block; the result equals the inline form the other classes use.
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/alertConfiguration");
        }

        static void createTable(final SQLiteDatabase sqLiteDatabase) {
            // Holds request-status columns next to the configuration values; no foreign key to
            // vehicle.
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

        static void upgradeTable(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            try {
                // Recreates the configuration table empty.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "alertConfiguration");
            }
            catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            createTable(sqLiteDatabase);
        }

        public static ContentValues getAlertConfigurationChangeContentValues(final Integer status,
                                                                       final Integer result,
                                                                       final String resultMsg) {
            // Only the three status columns are set, so an update with these values changes status
            // alone.
            final ContentValues newAlertConfigurationContentValues = new ContentValues();
            newAlertConfigurationContentValues.put("_status", status);
            newAlertConfigurationContentValues.put("_resultCode", result);
            newAlertConfigurationContentValues.put("_resultMsg", resultMsg);

            return newAlertConfigurationContentValues;
        }

        public static LiveTrackingState getAlertConfiguration(final Cursor cursor) {
            // Defaults are used when the cursor is null or empty, so a LiveTrackingState is always
            // returned.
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
                    // vehicleAlertConfigurationId is a text column read with getInt, so only
                    // numeric text gives a non-zero id.
                    vehicleAlertConfigurationId = cursor.getInt(cursor.getColumnIndex("vehicleAlertConfigurationId"));
                    alertType = cursor.getString(cursor.getColumnIndex("alertType"));
                    currentDescription = cursor.getString(cursor.getColumnIndex("currentStateDescription"));
                    durationThreshold = cursor.getInt(cursor.getColumnIndex("durationThreshold"));
                    // limitValue is a real column read with getInt, which truncates toward zero:
                    // 55.9 reads as 55.
                    limitValue = cursor.getInt(cursor.getColumnIndex("limitValue"));
                    // Any non-zero enabled value counts as enabled.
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

    /**
     * Vehicle alerts with their values kept as JSON, cascading with the vehicle.
     */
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
            // Assigned in a static block, equal to the inline form used elsewhere.
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/alert");
        }

        /**
         * No unique key, so the same alert can be stored more than once.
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
                // Recreates the alert table empty.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "alert");
            }
            catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            createTable(sqLiteDatabase);
        }

        public static String getBulkInsertString() {
            final StringBuffer sqlRequest =
                    new StringBuffer("INSERT INTO ");

            // Ten columns in this order fix placeholders 1 to 10.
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

        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues contentValues) {
            // vehicleId, timestamp, limitValue and entered must be present; unboxing a missing one
            // throws NullPointerException before anything is bound.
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

            // Null strings become empty strings, so getVehicleAlert reads "" for them, and an
            // empty valuesJson is skipped when read back.
            alertheader = alertheader == null ? "" : alertheader;
            description = description == null ? "" : description;
            units = units == null ? "" : units;
            rowKey = rowKey == null ? "" : rowKey;
            alerttype = alerttype == null ? "" : alerttype;
            valuesArray = valuesArray == null ? "" : valuesArray;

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

        public static List<VehicleAlertFormatted> getVehicleAlerts(Context context, String timeFormat, Cursor cursor, MeasurementSystemType measureSyst, String oilLifeLowLimit, String oilLifeUrgentLimit) {
            // Returns an empty list, never null, for a null or empty cursor.
            final List<VehicleAlertFormatted> vehicleAlerts = new ArrayList<VehicleAlertFormatted>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        VehicleAlert vehicleAlert = getVehicleAlert(cursor);
                        // Each row is mapped by getVehicleAlert and wrapped for display with the
                        // time format, measurement system and oil-life limits.
                        vehicleAlerts.add(new VehicleAlertFormatted(context, vehicleAlert, timeFormat, measureSyst, oilLifeLowLimit, oilLifeUrgentLimit));

                        cursor.moveToNext();
                    }
                }
            }

            return vehicleAlerts;
        }

        public static VehicleAlert getVehicleAlert(final Cursor cursor) {
            // Always returns an object; a null cursor gives an empty alert. The current row is
            // read without moving.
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
                // Only a stored 1 counts as entered.
                vehicleAlert.entered = cursor.getInt(cursor.getColumnIndex("entered")) == 1;
                vehicleAlert.alertType = cursor.getString(cursor.getColumnIndex("alertType"));
                String valuesJson = cursor.getString(cursor.getColumnIndex("valuesJson"));
                // The stored JSON may be empty or the literal "null" when an alert has no values.
                if (!TextUtils.isEmpty(valuesJson) && !"null".equals(valuesJson)) {
                    vehicleAlert.values = Arrays.asList(new Gson().fromJson(valuesJson, AlertKeyValuePair[].class));
                }
            }

            return vehicleAlert;
        }
    }

    public interface UserAlertColumns extends BaseColumns {}

    /**
     * User-level alerts with message and entity types stored as enum names.
     */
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
            // Assigned in a static block, equal to the inline form used elsewhere.
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/userAlert");
        }

        static void createTable(final SQLiteDatabase sqLiteDatabase) {
            // vehicleId is text here; rows cascade with user(userId).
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
                // Recreates the user alert table empty.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "userAlert");
            } catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            createTable(sqLiteDatabase);
        }

        public static UserAlert getUserAlert(final Cursor cursor) {
            // Always returns an object; the current row is read without moving, and a null cursor
            // gives an empty alert.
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
                    // The stored text must be a UserMessageType constant name; NULL leaves the
                    // field unset, and an unknown name makes valueOf throw.
                    userAlert.userMessageType = UserAlert.UserMessageType.valueOf(userMessageTypeString);
                }
                userAlert.titleToken = cursor.getString(cursor.getColumnIndex("titleToken"));

                String entityTypeString = cursor.getString(cursor.getColumnIndex("entityType"));
                if (entityTypeString != null) {
                    // Same rule for the entity type.
                    userAlert.entityType = UserAlert.EntityType.valueOf(entityTypeString);
                }
                userAlert.vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
                // A NULL limit reads as 0.0.
                userAlert.limitValue = cursor.getDouble(cursor.getColumnIndex("limitValue"));
                userAlert.units = cursor.getString(cursor.getColumnIndex("units"));
                userAlert.nextRemindBy = cursor.getString(cursor.getColumnIndex("nextRemindBy"));
            }

            return userAlert;
        }
    }

    public interface VehicleStatusColumns extends BaseColumns {
    }

    /**
     * Engine and vehicle status values per vehicle, read back formatted for display.
     */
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
            // Assigned in a static block, equal to the inline form used elsewhere.
            CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleStatus");
        }

        static void createTable(final SQLiteDatabase sqLiteDatabase) {
            // No unique key on vehicleId, so several status rows can exist for a vehicle;
            // batteryVoltage and fuelLevel are text, and rows cascade with the vehicle.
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
                // Recreates the status table empty.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "vehicleStatus");
            }
            catch (final SQLException se) {
                // The table is recreated below in any case.
            }
            createTable(sqLiteDatabase);
        }

        public static ContentValues getContentValues(final String vehicleId,
                                                     final VehicleEngineStatus vehicleEngineStatus) {
            final ContentValues newVehicleStatusContentValues = new ContentValues();
            newVehicleStatusContentValues.put("vehicleId", vehicleId);
            newVehicleStatusContentValues.put("accelerationXYZ", vehicleEngineStatus.accelerationXYZ);
            newVehicleStatusContentValues.put("batteryPercentage", vehicleEngineStatus.batteryPercentage);
            // Voltage is stored only when present; 12.36 gives Math.round(123.6) = 124, then 12.4,
            // stored as the text "12.4".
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
            // The fill-up date is stored as epoch milliseconds, or NULL when absent.
            newVehicleStatusContentValues.put("lastFillupDate", vehicleEngineStatus.lastFillupDate != null ? vehicleEngineStatus.lastFillupDate.getTime() : null);
            newVehicleStatusContentValues.put("massAirFlow", vehicleEngineStatus.massAirFlow);
            newVehicleStatusContentValues.put("mileageLPer100KM", vehicleEngineStatus.mileageLPer100KM);
            newVehicleStatusContentValues.put("mileageMPG", vehicleEngineStatus.mileageMPG);
            newVehicleStatusContentValues.put("odometer", vehicleEngineStatus.odometer);
            newVehicleStatusContentValues.put("isOdometerReadOnly", vehicleEngineStatus.isOdometerReadOnly);
            newVehicleStatusContentValues.put("oilLifePercentage", vehicleEngineStatus.oilLifePercentage);

            return newVehicleStatusContentValues;
        }

        public static VehicleEngineStatusFormatted getVehicleEngineStatus(final Context context, final Cursor cursor) {
            final VehicleEngineStatusFormatted vehicleEngineStatus;

            // Only the first row is read; without a row the formatted status comes from its
            // no-argument constructor.
            if (cursor !=null && cursor.moveToFirst()) {
                float accelerationXYZ = cursor.getFloat(cursor.getColumnIndex("accelerationXYZ"));
                float batteryPercentage = cursor.getFloat(cursor.getColumnIndex("batteryPercentage"));
                String batteryVoltage = cursor.getString(cursor.getColumnIndex("batteryVoltage"));
                float coolantTemperature = cursor.getFloat(cursor.getColumnIndex("coolantTemperature"));
                int engineRPM = cursor.getInt(cursor.getColumnIndex("engineRPM"));
                float fuelCostCADPerL = cursor.getFloat(cursor.getColumnIndex("fuelCostCADPerL"));
                float fuelCostUSDPerG = cursor.getFloat(cursor.getColumnIndex("fuelCostUSDPerG"));
                String fuelLevel = cursor.getString(cursor.getColumnIndex("fuelLevel"));
                // Any non-zero ignition value counts as on.
                boolean ignitionStateON = cursor.getInt(cursor.getColumnIndex("ignitionStateOn")) != 0 ? true : false;
                // A NULL fill-up date reads as 0 and becomes the epoch Date, not null.
                Date lastFillupDate =  new Date(cursor.getLong(cursor.getColumnIndex("lastFillupDate")));
                int massAirFlow = cursor.getInt(cursor.getColumnIndex("massAirFlow"));
                float mileagePer100KM = cursor.getFloat(cursor.getColumnIndex("mileageLPer100KM"));
                float milagePerMPG = cursor.getFloat(cursor.getColumnIndex("mileageMPG"));
                double odometerMiles = cursor.getDouble(cursor.getColumnIndex("odometer"));
                boolean isOdometerReadOnly = cursor.getInt(cursor.getColumnIndex("isOdometerReadOnly")) != 0;
                // Both data-mask flags are passed as true here; the dataMask table is not
                // consulted.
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

	
  private interface References {
  }
  
  public interface VehicleStaticMapColumns extends BaseColumns {
	
  }
  
  /**
   * Static map image for a vehicle: URL, locale and the coordinates it was drawn for.
   */
  public static final class VehicleStaticMapContent extends DelphiObuContent implements VehicleStaticMapColumns  {
	/**
	 * PATH is both the URI path and the table name.
	 */
	private static final String PATH = "vehicleStaticMap";

    public static final Uri CONTENT_URI = 
    		Uri.parse(DelphiObuContent.CONTENT_URI + "/" + PATH);

    public static final String MAP_URL = "mapUrl";
    public static final String MAP_LOCALE = "mapLocale";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
        
    public static final String[] CONTENT_PROJECTION ={_ID, "vehicleId", 
    							MAP_URL, MAP_LOCALE, LATITUDE, LONGITUDE,
    					};
	
	static void createTable(SQLiteDatabase db) {
		// vehicleId is UNIQUE, one map per vehicle, and rows cascade with the vehicle.
		db.execSQL("create table " + PATH + " ("
						+ _ID + " integer primary key autoincrement, "
						+ "vehicleId integer UNIQUE, "
						+ MAP_URL + " text, "
						+ MAP_LOCALE + " text, "
						+ LATITUDE + " real, "
						+ LONGITUDE + " real"
						+ ", FOREIGN KEY(vehicleId) REFERENCES " 
				        	+ "vehicle"
				        	+ "(vehicleId) ON DELETE CASCADE"
						+ ");" );
	}
	
	static void upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		try {
        // Recreates the static map table empty.
        db.execSQL("DROP TABLE IF EXISTS " + PATH);
		}
		catch (SQLException se){}
		
        createTable(db);
	}
	
    public static ContentValues getContentValues(String url, String locale, double lat, double lon) {
    	// An empty or null URL gives null instead of ContentValues, so callers must check before
    	// writing; vehicleId is not set here.
    	if(TextUtils.isEmpty(url))
    		return null;
    	ContentValues values = new ContentValues();
    	values.put(MAP_URL, url);
    	values.put(MAP_LOCALE, locale);
    	values.put(LATITUDE, lat);
    	values.put(LONGITUDE, lon);
    	return values;
    }
    
    public static VehicleStaticMap getVehicleStaticMap(Cursor cursor) {
    	VehicleStaticMap map = null;
    	
    	// Only the first row is read; null for a null or empty cursor.
    	if(cursor != null && cursor.moveToFirst()){
        	String url_temp = cursor.getString(cursor.getColumnIndex(MAP_URL));			
            String locale_temp = cursor.getString(cursor.getColumnIndex(MAP_LOCALE));			
            double lat_temp = cursor.getDouble(cursor.getColumnIndex(LATITUDE));			
            double lon_temp = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));			
    		
    		map = new VehicleStaticMap(url_temp, locale_temp, lat_temp, lon_temp);
    	}
    	
    	return map;
    }
  }

  public interface VehicleAddressColumns extends BaseColumns {
		
  }
  
  /**
   * Geocoded address of a vehicle's position.
   */
  public static final class VehicleAddressContent extends DelphiObuContent implements VehicleAddressColumns  {
	private static final String PATH = "vehicleAddress";

    public static final Uri CONTENT_URI = 
    		Uri.parse(DelphiObuContent.CONTENT_URI + "/" + PATH);

    public static final String ADDRESS_NUMBER_STREET = "addressNumberStreet";
    public static final String ADDRESS_CITY_STATE = "addressCityState";
    public static final String ADDRESS_COUNTRY = "addressCountry";
    public static final String ADDRESS_LOCALE = "addressLocale";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
        
    public static final String[] CONTENT_PROJECTION ={_ID, "vehicleId", 
    							ADDRESS_NUMBER_STREET, ADDRESS_CITY_STATE, ADDRESS_COUNTRY, ADDRESS_LOCALE, LATITUDE, LONGITUDE,
    					};
	
	static void createTable(SQLiteDatabase db) {
		// vehicleId is UNIQUE, one address per vehicle, and rows cascade with the vehicle.
		db.execSQL("create table " + PATH + " ("
						+ _ID + " integer primary key autoincrement, "
						+ "vehicleId integer UNIQUE, "
						+ ADDRESS_NUMBER_STREET + " text, "
						+ ADDRESS_CITY_STATE + " text, "
						+ ADDRESS_COUNTRY + " text, "
						+ ADDRESS_LOCALE + " text, "
						+ LATITUDE + " real, "
						+ LONGITUDE + " real"
						+ ", FOREIGN KEY(vehicleId) REFERENCES " 
				        	+ "vehicle"
				        	+ "(vehicleId) ON DELETE CASCADE"
						+ ");" );
	}
	
	static void upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		try {
        // Recreates the address table empty.
        db.execSQL("DROP TABLE IF EXISTS " + PATH);
		}
		catch (SQLException se){}
		
        createTable(db);
	}
	
    public static ContentValues getContentValues(String locale, GeocoderResult geocoderResult, double lat, double lon) {
    	// geocoderResult must not be null; vehicleId is not included in these values.
    	ContentValues values = new ContentValues();
    	values.put(ADDRESS_NUMBER_STREET, geocoderResult.numberStreet);
    	values.put(ADDRESS_CITY_STATE, geocoderResult.cityState);
    	values.put(ADDRESS_COUNTRY, geocoderResult.country);
    	values.put(ADDRESS_LOCALE, locale);
    	values.put(LATITUDE, lat);
    	values.put(LONGITUDE, lon);
    	return values;
    }
    
    public static Address getVehicleAddress(Cursor cursor) {
    	Address address = null;
    	
    	// Only the first row is read; null for a null or empty cursor, and NULL coordinates read
    	// as 0.0.
    	if(cursor != null && cursor.moveToFirst()){
        	String numberStreet = cursor.getString(cursor.getColumnIndex(ADDRESS_NUMBER_STREET));			
            String cityState = cursor.getString(cursor.getColumnIndex(ADDRESS_CITY_STATE));			
            String country = cursor.getString(cursor.getColumnIndex(ADDRESS_COUNTRY));			
            String locale = cursor.getString(cursor.getColumnIndex(ADDRESS_LOCALE));			
            double lat = cursor.getDouble(cursor.getColumnIndex(LATITUDE));			
            double lon = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));			
    		
            address = new Address(numberStreet, cityState, country, locale, lat, lon);
    	}
    	
    	return address;
    }
  }

  public interface VehicleLocationColumns extends BaseColumns {
		
  }
  
  /**
   * Latest reported position of a vehicle with its uncertainty values.
   */
  public static final class VehicleLocationContent extends DelphiObuContent implements VehicleLocationColumns  {
	private static final String PATH = "vehicleLocation";

    public static final Uri CONTENT_URI = 
    		Uri.parse(DelphiObuContent.CONTENT_URI + "/" + PATH);

    public static final String DATE_OBSERVED = "dateObserved";
    public static final String HEADING = "heading";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SPEED = "speed";
    public static final String UNCERTAINTY_ANGLE = "uncertaintyAngle";		
    public static final String UNCERTAINTY_ALTITUDE = "uncertaintyAltitude";		
    public static final String UNCERTAINTY_RADIUS = "uncertaintyRadius";		
    public static final String X_UNCERTAINTY = "xUncertainty";		
    public static final String Y_UNCERTAINTY = "yUncertainty";		
        
    public static final String[] CONTENT_PROJECTION ={_ID, "vehicleId", 
    							DATE_OBSERVED, HEADING, LATITUDE, LONGITUDE, SPEED, 
    							UNCERTAINTY_ANGLE, UNCERTAINTY_ALTITUDE, UNCERTAINTY_RADIUS, X_UNCERTAINTY, Y_UNCERTAINTY
    					};
	
	static void createTable(SQLiteDatabase db) {
		// vehicleId is UNIQUE, one position per vehicle; uncertaintyAngle is real, while the other
		// uncertainty columns are integers.
		db.execSQL("create table " + PATH + " ("
						+ _ID + " integer primary key autoincrement, "
						+ "vehicleId integer UNIQUE, "
						+ DATE_OBSERVED + " integer, "
						+ HEADING + " real, "
						+ LATITUDE + " real, "
						+ LONGITUDE + " real, "
						+ SPEED + " integer, "
						+ UNCERTAINTY_ANGLE + " real, "
						+ UNCERTAINTY_ALTITUDE + " integer, "
						+ UNCERTAINTY_RADIUS + " integer, "
						+ X_UNCERTAINTY + " integer, "
						+ Y_UNCERTAINTY + " integer"
						+ ", FOREIGN KEY(vehicleId) REFERENCES " 
				        	+ "vehicle"
				        	+ "(vehicleId) ON DELETE CASCADE"
						+ ");" );
	}
	
	static void upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		try {
        // Recreates the location table empty.
        db.execSQL("DROP TABLE IF EXISTS " + PATH);
		}
		catch (SQLException se){}
		
        createTable(db);
	}
	
    public static VehicleLocationFormatted getVehicleLocationFormatted(Context context, String dateFormat, Cursor cursor){
    	VehicleLocationFormatted location = null;
    	
    	if(cursor != null && cursor.moveToFirst()){
    		// Moves to the first row and delegates to the row reader; null for a null or empty
    		// cursor.
    		location = generateVehicleLocationFormatted(context, dateFormat, cursor);
    	}
    	
    	return location;
    }
    
	public static VehicleLocationFormatted generateVehicleLocationFormatted(Context context, String dateFormat, Cursor cursor) {
		VehicleLocationFormatted location = null;
		// Reads the current row without moving it; the integer uncertainty columns are widened to
		// float.
		if (cursor != null) {
			String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
			float angleUncertainty = cursor.getFloat(cursor.getColumnIndex(UNCERTAINTY_ANGLE));
			// A NULL observation time becomes the epoch Date.
			Date dateObserved = new Date(cursor.getLong(cursor.getColumnIndex(DATE_OBSERVED)));
			float heading = cursor.getFloat(cursor.getColumnIndex(HEADING));
			double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
			double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
			int speed = cursor.getInt(cursor.getColumnIndex(SPEED));
			float altitudeUncertainty = cursor.getInt(cursor.getColumnIndex(UNCERTAINTY_ALTITUDE));
			float radiusUncertainty = cursor.getInt(cursor.getColumnIndex(UNCERTAINTY_RADIUS));
			float xUncertainty = cursor.getInt(cursor.getColumnIndex(X_UNCERTAINTY));
			float yUncertainty = cursor.getInt(cursor.getColumnIndex(Y_UNCERTAINTY));
			location = new VehicleLocationFormatted(vehicleId, context, dateFormat, angleUncertainty, dateObserved, heading, latitude, longitude,
								speed, altitudeUncertainty, radiusUncertainty, xUncertainty, yUncertainty, null, true);
		}
		return location;
	}
	
    public static VehicleLocation getVehicleLocation(Cursor cursor) {
    	VehicleLocation location = null;
    	
    	// Same columns as the formatted reader, but builds the plain model, with vehicleId last;
    	// null for a null or empty cursor.
    	if(cursor != null && cursor.moveToFirst()){
			float angleUncertainty = cursor.getFloat(cursor.getColumnIndex(UNCERTAINTY_ANGLE));			
    		Date dateObserved = new Date(cursor.getLong(cursor.getColumnIndex(DATE_OBSERVED)));			
    		float heading = cursor.getFloat(cursor.getColumnIndex(HEADING));			
    		double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));			
    		double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));			
    		int speed = cursor.getInt(cursor.getColumnIndex(SPEED));			
			float altitudeUncertainty = cursor.getInt(cursor.getColumnIndex(UNCERTAINTY_ALTITUDE));
			float radiusUncertainty = cursor.getInt(cursor.getColumnIndex(UNCERTAINTY_RADIUS));
			float xUncertainty = cursor.getInt(cursor.getColumnIndex(X_UNCERTAINTY));
			float yUncertainty = cursor.getInt(cursor.getColumnIndex(Y_UNCERTAINTY));
			long vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleId"));
    		
    		location = new VehicleLocation(angleUncertainty, dateObserved, heading, latitude, longitude, speed, 
    				altitudeUncertainty, radiusUncertainty, xUncertainty, yUncertainty, vehicleId);
    	}
    	
    	return location;
    }
  }
  
  public class RESOURCE_TRANSACTION_FLAG{
  }

}
