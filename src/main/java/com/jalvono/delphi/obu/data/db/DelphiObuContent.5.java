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
import com.jalvono.delphi.obu.data.rest.ResourceColumns;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDeviceFormatted;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Content provider contracts for the authorization device record, geofence, Bluetooth
 * paired device, keyfob command and live tracking tables: their URIs, projections,
 * table creation and upgrade, bulk insert helpers and cursor mapping.
 */
public abstract class DelphiObuContent {

    public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");

    public interface AuthorizationDeviceRecordColumns extends BaseColumns {
    }

    public static final class AuthorizationDeviceRecordContent extends DelphiObuContent implements AuthorizationDeviceRecordColumns {
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/authorizationDeviceRecord");

        public static final String[] CONTENT_PROJECTION = { _ID, "obuId", "deviceBTAddrBase64", "cipher", "count", "currentCount"};

        static void createTable(SQLiteDatabase db) {
            final String sql = "create table authorizationDeviceRecord (" +
                    _ID + " integer primary key autoincrement, obuId integer, deviceBTAddrBase64 text, cipher text, count integer, currentCount integer" +
                    ");";

            db.execSQL(sql);
        }

        /**
         * Every upgrade discards all stored records. The version arguments are not consulted.
         */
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

    public static final class GeofenceContent extends DelphiObuContent implements GeofenceColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/geofence");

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


        static void createTable(SQLiteDatabase db) {
            // IF NOT EXISTS lets upgradeTable recreate this table even when its drop failed. The
            // other tables use a plain create, which throws SQLException if the old table is still
            // there.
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
         * Drops and recreates regardless of oldVersion and newVersion, so every stored geofence is
         * lost on any upgrade.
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

        /**
         * Produces "INSERT INTO geofence ( geofenceID, vehicleID, enabled, name, geofenceTypeEnum,
         * radius_meters, coordinates_outline )  VALUES (?, ?, ?, ?, ?, ?, ?)". The seven
         * placeholders must match the seven columns.
         */
        public static String getBulkInsertString() {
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

        /**
         * Bind indexes follow the column order of getBulkInsertString, not CONTENT_PROJECTION: 1
         * geofenceID, 2 vehicleID, 3 enabled, 4 name, 5 geofenceTypeEnum, 6 radius_meters, 7
         * coordinates_outline. Change both together.
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues value) {
            // geofenceID, vehicleID and radius_meters must be present and integer-convertible;
            // otherwise getAsInteger returns null and intValue() throws NullPointerException.
            stmt.bindLong(1, value.getAsInteger("geofenceID").intValue()); //geofenceId
            stmt.bindLong(2, value.getAsInteger("vehicleID").intValue()); //vehicleId
            stmt.bindLong(3, value.getAsBoolean("enabled") ? 1 : 0); //enabled
            // SQLiteStatement.bindString rejects null, so a missing name is stored as an empty
            // string and the column never holds NULL from this path.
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
            // There is no empty-string fallback here, so coordinates_outline must be non-null when
            // this is called.
            stmt.bindString(7, value.getAsString("coordinates_outline"));    //coordinatesOutline
        }

        /**
         * Maps only the first row. It returns null for a null or empty cursor and leaves closing
         * the cursor to the caller.
         */
        public static Geofence getGeofence(final Cursor cursor) {
            Geofence geofence = null;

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

        /**
         * Reads the current row only. getColumnIndex returns -1 for a column absent from the
         * query's projection, so the cursor must carry all seven geofence columns.
         */
        private static Geofence createGeofenceFromCursor(Cursor cursor) {
            int geofenceIdIdx = cursor.getColumnIndex("geofenceID");
            int vehicleIdIdx = cursor.getColumnIndex("vehicleID");
            int enabledIdx = cursor.getColumnIndex("enabled");
            int geofenceNameIdx = cursor.getColumnIndex("name");
            int geofenceTypeEnumIdx = cursor.getColumnIndex("geofenceTypeEnum");
            int radiusLengthInMetersIdx = cursor.getColumnIndex("radius_meters");
            int outlineCoordsIdx = cursor.getColumnIndex("coordinates_outline");

            int geofenceId = cursor.getInt(geofenceIdIdx);
            int vehicleId = cursor.getInt(vehicleIdIdx);
            boolean enabled = cursor.getInt(enabledIdx) != 0;
            String geofenceName = cursor.getString(geofenceNameIdx);
            // The stored text must match a Geofence.Type constant name exactly. An empty string,
            // which the bulk insert stores for a missing type, makes valueOf throw
            // IllegalArgumentException.
            Geofence.Type geofenceTypeEnum = Geofence.Type.valueOf(cursor.getString(geofenceTypeEnumIdx));
            int radiusLengthInMeters = cursor.getInt(radiusLengthInMetersIdx);
            // The outline is kept as JSON text and parsed on every read.
            OutlineCoordinates outline = new OutlineCoordinatesJsonConverter(cursor.getString(outlineCoordsIdx)).toOutlineCoordinates();

            return new Geofence(geofenceId, vehicleId, Boolean.valueOf(enabled), geofenceName, geofenceTypeEnum, radiusLengthInMeters, outline);
        }
    }

    public interface BluetoothPairedDeviceColumns extends BaseColumns {
    }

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
            // Thirteen placeholders for thirteen columns. Adding a column means adding a
            // placeholder and a bind in bindValuesInBulkInsert.
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            return sqlRequest.toString();
        }

        /**
         * Bind indexes follow getBulkInsertString order, 1 obuID through 13 startingCount. cipher
         * is 10 and deviceID is 11, the same as the projection minus _id.
         */
        public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues value) {
            // obuID and userID are put as strings by getContentValues. getAsInteger parses them,
            // so they must be decimal integer text such as "42", or intValue() throws.
            stmt.bindLong(1, value.getAsInteger("obuID").intValue()); //obuId
            stmt.bindLong(2, value.getAsInteger("userID").intValue()); //userId
            String btStatusEnum = value.getAsString("bluetoothStatusEnum");
            if (btStatusEnum == null) btStatusEnum = "";
            stmt.bindString(3, btStatusEnum); //bluetoothStatusEnum
            stmt.bindLong(4, value.getAsInteger("majorDeviceClass").intValue()); //majorDeviceClass
            stmt.bindLong(5, value.getAsInteger("minorDeviceClass").intValue()); //minorDeviceClass
            // Booleans are stored as 1 or 0. isBluetoothDeviceAuthorized selects authorized=1, so
            // it relies on this exact value.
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

        /**
         * serialNumber is stored in the deviceID column and bluetoothCapability in SSPCapable.
         */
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

        /**
         * Any authorized value other than 0 is labelled "Authorized". deviceID is read as a
         * string, which SQLite converts from the stored integer. The cursor is not closed here.
         */
        public static List<PairedDeviceFormatted> getPairedDevicesFormatted(final Context context, final Cursor cursor) {
            List<PairedDeviceFormatted> pairedDeviceFormattedList = new ArrayList<PairedDeviceFormatted>();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    String pairedDeviceId = cursor.getString(cursor.getColumnIndex("deviceID"));
                    String pairedDeviceName = cursor.getString(cursor.getColumnIndex("friendlyName"));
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

        /**
         * Only the first row is used. It returns null for a null or empty cursor.
         */
        public static PairedDeviceFormatted getPairedDeviceDetailsFormatted(final Context context, final Cursor cursor) {
            PairedDeviceFormatted pairedDeviceFormatted = null;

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

        /**
         * Only the first row is used. It returns null for a null or empty cursor, and any non-zero
         * SSPCapable or authorized value becomes true.
         */
        public static ExtendedPairedDevice getExtendedPairedDevice(final Cursor cursor) {
            ExtendedPairedDevice extendedPairedDevice = null;
            if (cursor != null && cursor.moveToFirst()) {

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
                if (sspCapable == 0) {
                    sspCapableValue = false;
                } else {
                    sspCapableValue = true;
                }

                // The constructor takes serviceClass before the SSP flag, while getContentValues
                // takes the capability flag before serviceClasses. Keep each call in its own
                // signature's order.
                extendedPairedDevice = new ExtendedPairedDevice(obuId, userId, bluetoothStatusEnum, majorDeviceClass,
                        minorDeviceClass, serviceClass, sspCapableValue, deviceId, (authorized == 0) ? false : true, bluetoothDeviceAddressBase64,
                        cipher, friendlyName, startingCount);

            }
            return extendedPairedDevice;
        }

        /**
         * Matches by exact friendlyName. Any authorized row with that name is enough, even when
         * other rows with the same name are unauthorized.
         */
        public static boolean isBluetoothDeviceAuthorized(final ContentResolver resolver, final String deviceFriendlyName) {
            boolean isAuthorized = false;

            Uri uri = CONTENT_URI;
            String[] projection = CONTENT_PROJECTION;
            String selection = "friendlyName" + "=? AND " + "authorized" + "=1";
            String[] selectionArgs = {deviceFriendlyName};
            Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        isAuthorized = true;
                    }
                } finally {
                    // The cursor is opened here, so it is closed here, including when moveToFirst
                    // throws.
                    cursor.close();
                }
            }

            return isAuthorized;
        }
    }

    public interface KeyfobCommandColumns extends ResourceColumns { }

    public static final class KeyfobCommandContent extends DelphiObuContent implements KeyfobCommandColumns {
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/keyfobCommandStatus");

        /**
         * Uses the literal "_id" rather than BaseColumns._ID, because KeyfobCommandColumns extends
         * ResourceColumns instead of BaseColumns.
         */
        public static final String[] CONTENT_PROJECTION = new String[] { "_id", "_status", "_resultCode", "userId", "vehicleId", "obuId", "commandLabel", "command" };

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

        static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "keyfobCommandStatus");
            } catch (SQLException ex) {
                // Ignore if we fail to delete. Basically there is nothing we can do about it.
            }
            createTable(db);
        }

        /**
         * Reads the row the cursor is already on and never moves it, so the caller must position
         * it first. It returns null for a null cursor, a NULL blob, or a blob that fails to
         * deserialize, which is only logged at debug level.
         */
        public static KeylessRideCommand createKeylessRideCommand(Cursor cursor) {
            if(cursor == null)
                return null;
            int commandIdx = cursor.getColumnIndex("command");
            byte[] commandInBytes = cursor.getBlob(commandIdx);
            KeylessRideCommand c = null;
            if(commandInBytes != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(commandInBytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // The command column is expected to hold a Java-serialized KeylessRideCommand.
                    // A blob of any other class fails this cast with ClassCastException, which is
                    // not caught here.
                    c = (KeylessRideCommand) ois.readObject();
                } catch(IOException e) {
                    Ln.d(e, "Failed to deserialize the command");
                } catch(ClassNotFoundException e2) {
                    Ln.d(e2, "Failed to deserialize the command");
                }
            }
            return c;
        }
    }

    public interface LiveTrackingColumns extends BaseColumns { }

    public static final class LiveTrackingContent extends DelphiObuContent implements LiveTrackingColumns {

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/livetracking");

        public static final String[] CONTENT_PROJECTION = new String[] { _ID, "userId", "vehicleId", "polling" };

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

        /**
         * Returns false for a null resolver, a null cursor or no matching row. Only the first
         * matching row counts, and only a polling value of exactly 1 means true.
         */
        public static boolean isVehiclePolling(ContentResolver resolver, String vehicleId) {

            if(resolver != null) {
                Cursor cursor = resolver.query(CONTENT_URI, CONTENT_PROJECTION, "vehicleId" + " = ?", new String[] {vehicleId}, null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int pollingIdx = cursor.getColumnIndex("polling");
                            int pollingValue = cursor.getInt(pollingIdx);

                            return pollingValue == 1;
                        }
                    } finally {
                        // Runs before the value computed in the try block is returned, so the
                        // cursor is never leaked.
                        cursor.close();
                    }
                }
            }

            return false;
        }
    }


}
