package com.jalvono.delphi.obu.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import com.jalvono.delphi.obu.data.rest.ResourceColumns;
import com.jalvono.delphi.obu.domain.model.core.ObuType;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;
import com.jalvono.delphi.obu.domain.model.status.DTCCatalog;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

public abstract class DelphiObuContent {

    /**
     * Each content class builds its CONTENT_URI by appending its own path to this base authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");


    public interface ObuObuTypePropertiesColumns extends BaseColumns {
    }

    /**
     * Join of the obu table with the properties of its obu type.
     */
    public static final class ObuObuTypePropertiesContent extends DelphiObuContent implements
            ObuObuTypePropertiesColumns {

        /**
         * The path after the authority is a whole FROM clause rather than a table name. Its LEFT
         * JOIN keeps obu rows that have no type properties; those rows come back with null name
         * and value. A property row matches only when both typeId and typeVersion are equal.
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
            List<ObuType.ObuTypeProperty> obuTypeProperties = new ArrayList<ObuType.ObuTypeProperty>();

            // A null or empty cursor gives an empty list, never null.
            if ((cursor != null) && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    // Columns are looked up by their bare names "name" and "value", so the cursor
                    // must expose them under those names. A missing column gives index -1.
                    int propertyNameIdx = cursor.getColumnIndex("name");
                    int propertyValueIdx = cursor.getColumnIndex("value");

                    String propertyName = cursor.getString(propertyNameIdx);
                    String propertyValue = cursor.getString(propertyValueIdx);
                    // Null name or value from an unmatched join row is added unchanged.
                    obuTypeProperties.add(new ObuType.ObuTypeProperty(propertyName, propertyValue));
                    cursor.moveToNext();
                }
            }
            return obuTypeProperties;
        }
    }

    public interface ObuTypePropertiesColumns extends BaseColumns {
    }

    /**
     * ObuTypeProperties columns with specific methods to create the table and alter the table
     * between two db versions
     */
    public static final class ObuTypePropertiesContent extends DelphiObuContent implements
            ObuTypePropertiesColumns {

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
         * ON DELETE CASCADE removes a type's properties when its obuType row is deleted, but only
         * if SQLite foreign keys are enabled on the connection. The parent key obuType.typeId is
         * UNIQUE, which SQLite requires for a foreign key target.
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
         * Both version numbers are ignored. Every upgrade drops the table with all its rows and
         * creates it empty. A failed drop is ignored, and if the table still exists, createTable
         * then throws.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS obuTypeProperties");
            } catch (SQLException e) {
            }
            createTable(db);
        }


        /**
         * The column order here fixes the bind positions 1 to 4 used in bindValuesInBulkInsert, so
         * the two must change together. _id is omitted so that autoincrement assigns it.
         */
        public static String getBulkInsertString() {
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


        /**
         * typeId and typeVersion must be present and numeric, because a null from getAsInteger
         * fails when unboxed to int. Null name or value is stored as "".
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            int obuTypeId = values.getAsInteger("typeId");
            stmt.bindLong(index++, obuTypeId);
            int typeVersion = values.getAsInteger("typeVersion");
            stmt.bindLong(index++, typeVersion);
            String name = values.getAsString("name");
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
            // typeId is put as a String. getAsInteger parses it back when binding, so it must hold
            // decimal digits.
            cv.put("typeId", obuTypeId);
            cv.put("typeVersion", obuTypeVersion);
            cv.put("name", propertyName);
            cv.put("value", propertyValue);
            return cv;
        }

    }

    public interface HotspotClientsColumns extends BaseColumns {
    }

    public static final class HotspotClientsContent extends DelphiObuContent implements
            HotspotClientsColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI +
                "/hotpotConnectedDevices");

        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id",
                "obuId",
                "clientId",
                "clientName",
                "macAddressBase64"};


        /**
         * Rows cascade-delete with their obu row when foreign keys are enabled.
         */
        static void createTable(SQLiteDatabase db) {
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
         * Every upgrade discards all rows whatever the versions.
         */
        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS hotpotConnectedDevices");
            } catch (SQLException e) {
            }
            createTable(db);
        }



        /**
         * The column order must match the bind order in bindValuesInBulkInsert.
         */
        public static String getBulkInsertString() {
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


        /**
         * obuId and clientId must be present and numeric, because a null from getAsInteger fails
         * when unboxed. Null name or MAC text is stored as "".
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            int obuId = values.getAsInteger("obuId");
            stmt.bindLong(index++, obuId);
            int clientId = values.getAsInteger("clientId");
            stmt.bindLong(index++, clientId);
            String clientName = values.getAsString("clientName");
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


        /**
         * A null or empty cursor yields an empty ObuHotspotClients, never null. Column indexes are
         * resolved once, before the loop.
         */
        public static ObuHotspotClients getHotspotClients(Cursor cursor) {
            ObuHotspotClients obuHotspotClients = new ObuHotspotClients();

            if ((cursor != null) && cursor.moveToFirst()) {
                int clientIdIdx = cursor.getColumnIndex("clientId");
                int clientNameIdx = cursor.getColumnIndex("clientName");
                int macAddressIdx = cursor.getColumnIndex("macAddressBase64");

                while (!cursor.isAfterLast()) {
                    int clientId = cursor.getInt(clientIdIdx);
                    String clientName = cursor.getString(clientNameIdx);
                    String macAddressBase64 = cursor.getString(macAddressIdx);
                    // HotSpotClient is an inner class, so it is created through the owning
                    // ObuHotspotClients instance.
                    obuHotspotClients.hotSpotClients.add(obuHotspotClients.new HotSpotClient(clientId, clientName, macAddressBase64));
                    cursor.moveToNext();
                }
            }



            return obuHotspotClients;
        }


        public static ContentValues getContentValues(ObuHotspotClients.HotSpotClient hotsSpotClient, String obuId) {
            ContentValues cv = new ContentValues();
            cv.put("obuId", obuId);
            cv.put("clientId", hotsSpotClient.getHotSpotClientId());
            cv.put("clientName", hotsSpotClient.getClientName());
            cv.put("macAddressBase64", hotsSpotClient.getMacAddressBase64());

            return cv;
        }
    }


    public interface ObuTypeColumns extends BaseColumns {
    }

    public static final class ObuTypeContent extends DelphiObuContent implements
            ObuTypeColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/obuType");
        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id",
                "typeId",
                "typeVersion",
                "type",
                "capabilities"};


        /**
         * typeId is UNIQUE, so only one row per typeId can exist whatever its typeVersion. It is
         * also the parent key referenced by obuTypeProperties.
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
         * Every upgrade discards all rows whatever the versions. Dependent obuTypeProperties rows
         * are not recreated here.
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
            // Capabilities are put only for a non-empty list. Otherwise the key is absent, so an
            // insert leaves the column NULL and an update keeps the existing value.
            if (obuCapabilities != null && !obuCapabilities.isEmpty()) {
                // List.toString() lists the elements in order, for example [A, B] for a
                // two-element list.
                String capabilities = obuCapabilities.toString();
                capabilities.replaceAll("[\\[,\\]]", "");
                cv.put("capabilities", capabilities);
            }
            return cv;
        }
    }


    public interface HotspotConfigColumns extends BaseColumns {
    }

    public static final class HotspotConfigContent extends DelphiObuContent implements
            HotspotConfigColumns {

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
         * Only userId is a foreign key, so deleting a user removes its configs. obuId has no
         * constraint.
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
     * Unlike its siblings, this class does not extend DelphiObuContent and defines no table.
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

        /**
         * Builds trip_breadcrumbs/vehicle/{id}/start/{start}/end/{end}. For example, vehicleId 7,
         * start 100 and end 200 give .../trip_breadcrumbs/vehicle/7/start/100/end/200. The getters
         * below read path segments 2, 4 and 6 of this layout, so it must not be reordered or
         * extended before those positions.
         */
        public static final Uri buildStartEndTimeUri(long vehicleId, long start, long end) {
            return CONTENT_URI.buildUpon().appendPath("vehicle").appendPath(String.valueOf(vehicleId)).appendPath("start").appendPath(String.valueOf(start)).appendPath("end").appendPath(String.valueOf(end)).build();
        }

        /**
         * Returns the raw segment text. A URI with fewer segments throws
         * IndexOutOfBoundsException.
         */
        public static final String getVehicleId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static final String getStartTime(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        public static final String getEndTime(Uri uri) {
            return uri.getPathSegments().get(6);
        }

    }

    interface TripBreadcrumbLocationColumns extends BaseColumns, ResourceColumns {
    }

    public static final class DTCDefinitionContent extends DelphiObuContent implements
            DTCDefinitionColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/dtcDefinition");
        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "_id", "code",
                "title", "meaning", "customerAction"};


        /**
         * code is UNIQUE, and the bulk INSERT has no conflict clause, so inserting an existing
         * code fails with a constraint error instead of replacing the row.
         */
        static void createTable(SQLiteDatabase db) {
            db.execSQL("create table dtcDefinition (_id"
                    + " integer primary key autoincrement, "
                    + "code text UNIQUE, "
                    + "title text, "
                    + "meaning text, "
                    + "customerAction text);");
        }

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS dtcDefinition");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * The column order must match bind positions 1 to 4 in bindValuesInBulkInsert.
         */
        public static String getBulkInsertString() {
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


        /**
         * Null strings are bound as "", so code is never NULL through this path. Because UNIQUE
         * treats "" as a real value, a second row without a code is rejected as a duplicate.
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            String code = values.getAsString("code");
            if (code == null) {
                code = "";
            }
            stmt.bindString(index++, code);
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
            ContentValues contentValues = new ContentValues();
            contentValues.put("code",code);
            contentValues.put("title",title);
            contentValues.put("meaning",meaning);
            contentValues.put("customerAction",customerAction);
            return contentValues;
        }
    }

    /**
     * DTC Definition columns.
     */
    public interface DTCDefinitionColumns extends BaseColumns {
    }

    public static final class DTCCatalogContent extends DelphiObuContent implements DTCCatalogColumns {
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/dtcCatalog");

        public static final String[] CONTENT_PROJECTION = new String[] {
                "_status", "_resultCode", "_resultMsg",
                "catalogVersion", "catalogLocale", "catalogETag"};

        /**
         * This table has no _id and no key, so nothing stops several rows from existing.
         * getDTCCatalog uses only the first one.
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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS dtcCatalog");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        public static ContentValues getContentValues(int version, String locale, String eTag){
            ContentValues contentValues = new ContentValues();
            contentValues.put("catalogVersion",version);
            contentValues.put("catalogLocale",locale);
            contentValues.put("catalogETag",eTag);
            return contentValues;
        }

        /**
         * With a null or empty cursor the default version -1 and empty locale and eTag are
         * returned. Only the first row is read.
         */
        public static DTCCatalog getDTCCatalog(Cursor cursor) {
            DTCCatalog dtcCatalog = new DTCCatalog(-1, "", "");

            int versionIdx;
            int localeIdx;
            int eTagIdx;

            if ((cursor != null) && (cursor.moveToFirst())) {
                versionIdx = cursor.getColumnIndex("catalogVersion");
                localeIdx = cursor.getColumnIndex("catalogLocale");
                eTagIdx = cursor.getColumnIndex("catalogETag");
                dtcCatalog.catalogVersion = cursor.getInt(versionIdx);
                dtcCatalog.locale = cursor.getString(localeIdx);
                dtcCatalog.eTag = cursor.getString(eTagIdx);
            }

            return dtcCatalog;

        }

    }


    public interface DTCCatalogColumns extends ResourceColumns {
    }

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
         * Same drop-and-recreate as the other tables, except that a failed drop is logged.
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

    public static final class VehicleAlertConfigurationNotificationContent extends DelphiObuContent
            implements VehicleAlertConfigurationNotificationColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/vehicleAlertConfigurationNotification");

        /** Projection for the underlying database columns. */
        public static final String[] CONTENT_PROJECTION = new String[] {"_id", "type", "value", "alertTypeId"};

        /**
         * Rows cascade-delete with their vehicleAlertConfiguration row when foreign keys are
         * enabled.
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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            //always re-create the table
            try {
                db.execSQL("DROP TABLE IF EXISTS vehicleAlertConfigurationNotification");
            } catch (SQLException e) {
            }
            createTable(db);
        }

        /**
         * Only type, value and alertTypeId are inserted. vehicleAlertConfigurationId stays NULL,
         * so these rows are not removed by that column's ON DELETE CASCADE.
         */
        public static String getBulkInsertString() {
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
            // alertTypeId is a text column but is bound as a long. getAsInteger parses a String
            // value, and a missing or non-numeric value gives null, which fails when unboxed to
            // int.
            int alertTypeId = values.getAsInteger("alertTypeId");
            stmt.bindLong(index++, alertTypeId);
        }


        public static ContentValues getContentValues(String type, String value, String vehicleAlertConfigurationId){
            ContentValues contentValues = new ContentValues();
            contentValues.put("type",type);
            contentValues.put("value",value);
            // The argument is stored under alertTypeId, not under the vehicleAlertConfigurationId
            // column.
            contentValues.put("alertTypeId",vehicleAlertConfigurationId);
            return contentValues;
        }

        /***
         * get a map of {value, type} of the notifications from the cursor
         * @param cursor cursor to an array of results from the database for VehicleNotificationContent
         * @return map from notification value to notification type
         */
        public static Map<String, String> getVehicleAlertNotifications(Cursor cursor){
           // Hashtable rejects null keys and values, so rows whose type or value is null must be
           // skipped rather than put. The map is keyed by value, so when two rows share a value
           // the later row's type replaces the earlier one.
           Map<String, String> vehicleAlertNotificationsTable=new Hashtable<String, String>();
            if(cursor != null && cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    String type=cursor.getString(cursor.getColumnIndex("type"));
                    String value=cursor.getString(cursor.getColumnIndex("value"));
                    if(type==null || value==null){
                        //DO NOT ADD
                    }else{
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
}
