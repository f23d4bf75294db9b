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

public abstract class DelphiObuContent {

    /**
     * Each table URI is this base plus one path segment, for example the dealer table is this URI
     * followed by /dealer.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");

    /**
     * Limits to the first rowCount rows, with offset 0. A null uri is returned unchanged.
     */
    public static Uri setLimit(final Uri uri, final int rowCount) {
        return setLimit(uri, rowCount, 0);
    }

    public static Uri setLimit(final Uri uri, final int rowCount, final int offset) {
        if (uri != null) {
            // The value is written as "offset, count", so setLimit(uri, 10, 20) adds limit=20, 10,
            // meaning skip 20 rows and return the next 10 if read as an SQLite LIMIT clause.
            return uri.buildUpon().appendQueryParameter("limit", offset + ", " + rowCount).build();
        }
        return uri;
    }

    /**
     * Sets the status, result code and message columns to NULL on every row matched by where and
     * whereArgs, then logs how many rows changed.
     */
    public static void clearAllResourceColumns(ContentResolver contentResolver, final Uri contentUri, final String where, final String[] whereArgs) {
        ContentValues cv = new ContentValues();
        // The casts pick the Integer and String overloads of ContentValues.put; a bare null would
        // not compile because the call would be ambiguous.
        cv.put("_status", (Integer) null);
        cv.put("_resultCode", (Integer) null);
        cv.put("_resultMsg", (String) null);
        final int updated = contentResolver.update(contentUri, cv, where, whereArgs);
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("clearAllResourceColumns()").append('\n')
                .append("contentUri: ").append(contentUri).append('\n')
                .append("where: ").append(where).append('\n')
                .append("whereArgs: ").append(Arrays.toString(whereArgs)).append('\n')
                .append("updated (").append(updated).append(") records");
        Ln.d(logMsg.toString());
    }

    /**
     * Reads only the first row. The -1, -1 and "" defaults are returned only when the cursor is
     * null or has no rows; a row whose status columns were cleared still counts as found.
     */
    public static ResourceStatus getResourceStatus(final Cursor cursor) {
        int status = -1;
        int resultCode = -1;
        String msg = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a column the cursor lacks, so the cursor must have
                // been queried with all three status columns.
                msg = cursor.getString(cursor.getColumnIndex("_resultMsg"));
                resultCode = cursor.getInt(cursor.getColumnIndex("_resultCode"));
                status = cursor.getInt(cursor.getColumnIndex("_status"));
            }
        }
        return new ResourceStatus(status, resultCode, msg);
    }

    public interface ReportConfigurationColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // integer

        String REPORT_TYPE = "reportType"; // string

        String REPORT_CONFIGURATION_ID = "reportConfigurationId"; // integer

        String ENABLED = "enabled"; // integer (boolean)

        String START_DATE = "startDate"; // integer (timestamp)

        String END_DATE = "endDate"; // integer (timestamp)

        /**
         * The column is named reportFrequencyCode; the constant is named
         * REPORT_CONFIGURATION_CODE.
         */
        String REPORT_CONFIGURATION_CODE = "reportFrequencyCode"; // string

    }

    public static final class ReportConfigurationContent extends DelphiObuContent implements ReportConfigurationColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/reportConfiguration");

        /**
         * The reader methods look columns up by name, so a cursor queried with a narrower
         * projection lacks columns they read.
         */
        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, REPORT_TYPE, REPORT_CONFIGURATION_ID,
                ENABLED, START_DATE, END_DATE, REPORT_CONFIGURATION_CODE };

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
         * Upgrading drops and recreates the table, so every stored row is lost; a failure of the
         * drop is ignored and creation is still attempted. The other tables upgrade the same way.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS reportConfiguration");
            } catch (SQLException e) {
            }
            createTable(db);
        }
    }

    public interface EcoDriveColumns extends BaseColumns {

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

    public static final class EcoDriveContent extends DelphiObuContent implements EcoDriveColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodrive");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHCLE_ID, SCORE, GOODNESS, TREND, START_DATE, END_DATE, LAST_MODIFIED,
                TRIP_COUNT, DIST_KM, TIME_HRS, SCORE_HISTORY_MEAN };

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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodrive");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Maps only the first row. Returns null when the cursor is null or has no rows, so callers
         * must check for null.
         */
        public static EcoDrive getEcoDrive(final Cursor cursor) {
            EcoDrive ecoDrive = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ecoDrive = new EcoDrive();
                    ecoDrive.id = cursor.getInt(cursor.getColumnIndex(_ID));
                    ecoDrive.vehicleId = cursor.getString(cursor.getColumnIndex(VEHCLE_ID));
                    ecoDrive.score = cursor.getFloat(cursor.getColumnIndex(SCORE));
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // constant and NullPointerException for a NULL column, so goodness and trend
                    // must always hold exact constant names.
                    ecoDrive.goodness = EcoDriveTypes.GoodnessTypes.valueOf(cursor.getString(cursor.getColumnIndex(GOODNESS)));
                    ecoDrive.trend = EcoDriveTypes.TrendTypes.valueOf(cursor.getString(cursor.getColumnIndex(TREND)));
                    // Dates are stored as epoch milliseconds, the unit that new Date(long) takes.
                    ecoDrive.startDate = new Date(cursor.getLong(cursor.getColumnIndex(START_DATE)));
                    ecoDrive.endDate = new Date(cursor.getLong(cursor.getColumnIndex(END_DATE)));
                    ecoDrive.lastModified = new Date(cursor.getLong(cursor.getColumnIndex(LAST_MODIFIED)));
                    ecoDrive.tripCount = cursor.getInt(cursor.getColumnIndex(TRIP_COUNT));
                    ecoDrive.distKm = cursor.getFloat(cursor.getColumnIndex(DIST_KM));
                    ecoDrive.timeHrs = cursor.getFloat(cursor.getColumnIndex(TIME_HRS));
                    ecoDrive.scoreHistoryMean = cursor.getFloat(cursor.getColumnIndex(SCORE_HISTORY_MEAN));
                }
            }
            return ecoDrive;
        }
    }

    public interface EcoDriveCategoryColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // string

        String CODE = "code"; // integer

        String CURRENT_SCORE = "currentScore"; // real

        String GOODNESS = "goodness"; // string

        String ALLTIME_SCORE = "alltimeScore"; // real

    }

    public static final class EcoDriveCategoryContent extends DelphiObuContent implements EcoDriveCategoryColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveCategory");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, CODE, CURRENT_SCORE, GOODNESS, ALLTIME_SCORE };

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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveCategory");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Builds one EcoDriveCategory per row of the cursor, in cursor order. The result is never
         * null: a null or empty cursor gives an empty list. A row whose code has no matching
         * typeId leaves type unset.
         */
        public static List<EcoDriveCategory> getEcoDriveCategories(final Cursor cursor, final Cursor categoryTypesCursor) {
            List<EcoDriveCategory> ecoDriveCategories = new ArrayList<EcoDriveCategory>(3);
            // The category types cursor is read in full here before the category cursor is walked;
            // a null or empty types cursor gives an empty map, and then no category gets a type.
            Map<String, EcoDriveCategoryType> categoryTypeMap = EcoDriveCategoryTypeContent.getCategoryTypesAsMap(categoryTypesCursor);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveCategory ecoDriveCategory = new EcoDriveCategory();
                        ecoDriveCategory.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        ecoDriveCategory.vehicleId = cursor.getString(cursor.getColumnIndex(VEHICLE_ID));
                        // code is read as a string because it is the key into the map, whose keys
                        // are typeId strings.
                        ecoDriveCategory.code = cursor.getString(cursor.getColumnIndex(CODE));
                        // currentScore and alltimeScore are stored as real but read with getInt,
                        // so a stored 87.6 comes back as 87.
                        ecoDriveCategory.currentScore = cursor.getInt(cursor.getColumnIndex(CURRENT_SCORE));
                        ecoDriveCategory.goodness = EcoDriveTypes.GoodnessTypes.valueOf(cursor.getString(cursor.getColumnIndex(GOODNESS)));
                        ecoDriveCategory.alltimeScore = cursor.getInt(cursor.getColumnIndex(ALLTIME_SCORE));

                        // If we have a type, let's copy it over
                        EcoDriveCategoryType type = categoryTypeMap.get(ecoDriveCategory.code);
                        if (type != null) {
                            // Each category gets its own copy of the type, so changing one
                            // category's type does not change the map entry or other categories
                            // that share the code.
                            ecoDriveCategory.type = new EcoDriveCategoryType(type.order, type.typeId, type.displayName);
                        }

                        ecoDriveCategories.add(ecoDriveCategory);
                        // Without this step isAfterLast never becomes true and the loop does not
                        // end.
                        cursor.moveToNext();
                    }
                }
            }
            return ecoDriveCategories;
        }
    }

    public interface EcoDriveScoreHistoryColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // string

        String SCORE = "score"; // real

        String DATE = "date"; // integer (timestamp)

    }

    public static final class EcoDriveScoreHistoryContent extends DelphiObuContent implements EcoDriveScoreHistoryColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveScoreHistory");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, SCORE, DATE };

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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveScoreHistory");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Builds one EcoDriveScore per row in cursor order. A null or empty cursor gives an empty
         * list, never null.
         */
        public static List<EcoDriveScore> getEcoDriveHistory(final Cursor cursor) {
            List<EcoDriveScore> ecoDriveScores = new ArrayList<EcoDriveScore>(3);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveScore ecoDriveScore = new EcoDriveScore();
                        ecoDriveScore.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        ecoDriveScore.vehicleId = cursor.getString(cursor.getColumnIndex(VEHICLE_ID));
                        ecoDriveScore.score = cursor.getFloat(cursor.getColumnIndex(SCORE));
                        ecoDriveScore.date = new Date(cursor.getLong(cursor.getColumnIndex(DATE)));
                        ecoDriveScores.add(ecoDriveScore);
                        cursor.moveToNext();
                    }
                }
            }
            return ecoDriveScores;
        }
    }

    public interface EcoDriveTripColumns extends BaseColumns {

        String VEHICLE_ID = "vehicleId"; // string

        String TRIP_ID = "tripId"; // string

        String START_DATE = "startDate"; // integer (timestamp)

        String END_DATE = "endDate"; // integer (timestamp)

        /**
         * The column is named disKm; the constant is named DIST_KM.
         */
        String DIST_KM = "disKm"; // real

        String SCORE = "score"; // real

        String GOODNESS = "goodness"; // string

    }

    public static final class EcoDriveTripContent extends DelphiObuContent implements EcoDriveTripColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveTrip");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, VEHICLE_ID, TRIP_ID, START_DATE, END_DATE, DIST_KM, SCORE, GOODNESS };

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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveTrip");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Builds one EcoDriveTrip per row in cursor order. A null or empty cursor gives an empty
         * list. goodness must hold an exact GoodnessTypes name, or valueOf throws.
         */
        public static List<EcoDriveTrip> getEcoDriveTrips(final Cursor cursor) {
            List<EcoDriveTrip> ecoDriveTrips = new ArrayList<EcoDriveTrip>(3);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveTrip ecoDriveTrip = new EcoDriveTrip();
                        ecoDriveTrip.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        ecoDriveTrip.vehicleId = cursor.getString(cursor.getColumnIndex(VEHICLE_ID));
                        ecoDriveTrip.tripId = cursor.getString(cursor.getColumnIndex(TRIP_ID));
                        ecoDriveTrip.startTime = new Date(cursor.getLong(cursor.getColumnIndex(START_DATE)));
                        ecoDriveTrip.endTime = new Date(cursor.getLong(cursor.getColumnIndex(END_DATE)));
                        ecoDriveTrip.score = cursor.getFloat(cursor.getColumnIndex(SCORE));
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

    public interface EcoDriveTripCategoryColumns extends BaseColumns {

        String TRIP_ID = "tripId";

        String CODE = "code";

        String CURRENT_SCORE = "currentScore";

        String GOODNESS = "goodness";

    }

    public static final class EcoDriveTripCategoryContent extends DelphiObuContent implements EcoDriveTripCategoryColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecodriveTripCategory");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, TRIP_ID, CODE, CURRENT_SCORE, GOODNESS };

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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ecodriveTripCategory");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Same as the vehicle category reader, but fills tripId instead of vehicleId and reads no
         * alltime score; the real currentScore column is also read with getInt, so fractions are
         * dropped.
         */
        public static List<EcoDriveCategory> getEcoDriveCategories(final Cursor cursor, final Cursor categoryTypesCursor) {
            List<EcoDriveCategory> ecoDriveTripCategories = new ArrayList<EcoDriveCategory>(3);
            Map<String, EcoDriveCategoryType> categoryTypeMap = EcoDriveCategoryTypeContent.getCategoryTypesAsMap(categoryTypesCursor);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final EcoDriveCategory ecoDriveTripCategory = new EcoDriveCategory();
                        ecoDriveTripCategory.id = cursor.getInt(cursor.getColumnIndex(_ID));
                        ecoDriveTripCategory.tripId = cursor.getString(cursor.getColumnIndex(TRIP_ID));
                        ecoDriveTripCategory.code = cursor.getString(cursor.getColumnIndex(CODE));
                        ecoDriveTripCategory.currentScore = cursor.getInt(cursor.getColumnIndex(CURRENT_SCORE));
                        ecoDriveTripCategory.goodness = EcoDriveTypes.GoodnessTypes.valueOf(cursor.getString(cursor.getColumnIndex(GOODNESS)));

                        // If we have a type, let's copy it over
                        EcoDriveCategoryType type = categoryTypeMap.get(ecoDriveTripCategory.code);
                        if (type != null) {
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

    public interface EcoDriveCategoryTypeColumns extends BaseColumns {

        String TYPE_ID = "typeId";

        String DISPLAY_NAME = "displayName";

        String SORT_ORDER = "sortOrder";

    }

    public static final class EcoDriveCategoryTypeContent extends DelphiObuContent implements EcoDriveCategoryTypeColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/ecoDriveCategoryType");

        public static final String[] CONTENT_PROJECTION = new String[] {
                _ID,
                TYPE_ID,
                DISPLAY_NAME,
                SORT_ORDER
        };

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
            Map<String, EcoDriveCategoryType> categoryTypes = new HashMap<String, EcoDriveCategoryType>(3);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String typeId = cursor.getString(cursor.getColumnIndex(TYPE_ID));
                        String displayName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                        // sortOrder becomes the order of the type.
                        int order = cursor.getInt(cursor.getColumnIndex(SORT_ORDER));
                        categoryTypes.put(typeId, new EcoDriveCategoryType(order, typeId, displayName));
                        cursor.moveToNext();
                    }
                }
            }
            return categoryTypes;
        }

    }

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

        String BRAND = "brand";  // JSON text

    }

    public static final class DealerContent extends DelphiObuContent implements DealerColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/dealer");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, OEM_DEALER_ID, DEALER_ID, NAME, ADDRESS1, ADDRESS2, ADDRESS3, CITY, STATE,
                ZIP, PHONE, WEBSITEURL, SERVICE_SCHEDULING_URL, LATITUDE, LONGITUDE, LAST_UPDATED, BRAND };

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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS dealer");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Maps only the first row and does not read _ID or userId. Returns null when the cursor is
         * null or has no rows.
         */
        public static Dealer getDefaultDealer(final Cursor cursor) {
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
                    dealer.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                    dealer.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                    dealer.lastUpdated = new Date(cursor.getLong(cursor.getColumnIndex(LAST_UPDATED)));
                    // brand is stored as JSON text. Gson returns null for a null string and throws
                    // JsonSyntaxException for malformed JSON.
                    dealer.brand = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(BRAND)), Brand.class);
                }
            }
            return dealer;
        }
    }

}
