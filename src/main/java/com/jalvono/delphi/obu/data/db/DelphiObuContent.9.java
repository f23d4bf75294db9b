package com.jalvono.delphi.obu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocationFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleStaticMap;
import java.util.Date;

/**
 * Holds the content URIs, column names and table setup for each table served under one provider
 * authority.
 */
public abstract class DelphiObuContent {

  public static final Uri CONTENT_URI = Uri.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");
	
  private interface References {
  }
  
  public interface VehicleStaticMapColumns extends BaseColumns {
	
  }
  
  public static final class VehicleStaticMapContent extends DelphiObuContent implements VehicleStaticMapColumns  {
	private static final String PATH = "vehicleStaticMap";

    /**
     * Each table URI is the base URI plus "/" and the table name, for example the base URI
     * followed by "/vehicleStaticMap".
     */
    public static final Uri CONTENT_URI = 
    		Uri.parse(DelphiObuContent.CONTENT_URI + "/" + PATH);

    public static final String MAP_URL = "mapUrl";
    public static final String MAP_LOCALE = "mapLocale";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
        
    /**
     * The column order here is what query results follow when this projection is passed; the
     * readers below look columns up by name.
     */
    public static final String[] CONTENT_PROJECTION ={_ID, "vehicleId", 
    							MAP_URL, MAP_LOCALE, LATITUDE, LONGITUDE,
    					};
	
	static void createTable(SQLiteDatabase db) {
		// vehicleId is UNIQUE, so each vehicle has at most one map row. The cascade delete only
		// takes effect when the SQLite connection has foreign keys enabled.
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
	
	/**
	 * Any version change drops the table and creates it again, so every stored map row is lost and
	 * nothing is migrated.
	 */
	static void upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// A failed drop is swallowed so createTable still runs; if the old table survived, that
		// create then throws.
		try {
        db.execSQL("DROP TABLE IF EXISTS " + PATH);
		}
		catch (SQLException se){}
		
        createTable(db);
	}
	
    public static ContentValues getContentValues(String url, String locale, double lat, double lon) {
    	// A null or empty URL yields null rather than values, so callers must check before
    	// inserting.
    	if(TextUtils.isEmpty(url))
    		return null;
    	// The values carry no vehicleId; the caller has to add it before the row is tied to a
    	// vehicle.
    	ContentValues values = new ContentValues();
    	values.put(MAP_URL, url);
    	values.put(MAP_LOCALE, locale);
    	values.put(LATITUDE, lat);
    	values.put(LONGITUDE, lon);
    	return values;
    }
    
    /**
     * Builds a map from the first row only; returns null for a null or empty cursor. The cursor is
     * left open for the caller.
     */
    public static VehicleStaticMap getVehicleStaticMap(Cursor cursor) {
    	VehicleStaticMap map = null;
    	
    	if(cursor != null && cursor.moveToFirst()){
        	// getColumnIndex gives -1 for a column missing from the query, so the cursor must
        	// include these columns, as CONTENT_PROJECTION does.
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
	
	/**
	 * Like the other tables, an upgrade drops and re-creates this table, discarding all stored
	 * addresses.
	 */
	static void upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		try {
        db.execSQL("DROP TABLE IF EXISTS " + PATH);
		}
		catch (SQLException se){}
		
        createTable(db);
	}
	
    /**
     * geocoderResult must be non-null; its null fields are stored as null columns, and no
     * vehicleId is set here.
     */
    public static ContentValues getContentValues(String locale, GeocoderResult geocoderResult, double lat, double lon) {
    	ContentValues values = new ContentValues();
    	values.put(ADDRESS_NUMBER_STREET, geocoderResult.numberStreet);
    	values.put(ADDRESS_CITY_STATE, geocoderResult.cityState);
    	values.put(ADDRESS_COUNTRY, geocoderResult.country);
    	values.put(ADDRESS_LOCALE, locale);
    	values.put(LATITUDE, lat);
    	values.put(LONGITUDE, lon);
    	return values;
    }
    
    /**
     * Builds an address from the first row only; returns null for a null or empty cursor and
     * leaves the cursor open.
     */
    public static Address getVehicleAddress(Cursor cursor) {
    	Address address = null;
    	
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
	
	/**
	 * An upgrade drops and re-creates this table, discarding all stored locations.
	 */
	static void upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		try {
        db.execSQL("DROP TABLE IF EXISTS " + PATH);
		}
		catch (SQLException se){}
		
        createTable(db);
	}
	
    /**
     * Moves to the first row before delegating; returns null for a null or empty cursor.
     */
    public static VehicleLocationFormatted getVehicleLocationFormatted(Context context, String dateFormat, Cursor cursor){
    	VehicleLocationFormatted location = null;
    	
    	if(cursor != null && cursor.moveToFirst()){
    		location = generateVehicleLocationFormatted(context, dateFormat, cursor);
    	}
    	
    	return location;
    }
    
	/**
	 * Reads the row the cursor is already on and never moves it, so callers can use it while
	 * iterating; returns null only for a null cursor.
	 */
	public static VehicleLocationFormatted generateVehicleLocationFormatted(Context context, String dateFormat, Cursor cursor) {
		VehicleLocationFormatted location = null;
		if (cursor != null) {
			String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
			float angleUncertainty = cursor.getFloat(cursor.getColumnIndex(UNCERTAINTY_ANGLE));
			// DATE_OBSERVED holds epoch milliseconds; a stored 1000 becomes one second after the
			// epoch, and a null column reads as 0.
			Date dateObserved = new Date(cursor.getLong(cursor.getColumnIndex(DATE_OBSERVED)));
			float heading = cursor.getFloat(cursor.getColumnIndex(HEADING));
			double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
			double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
			int speed = cursor.getInt(cursor.getColumnIndex(SPEED));
			// getInt drops any fractional part before widening to float, so 12.7 read back becomes
			// 12.0.
			float altitudeUncertainty = cursor.getInt(cursor.getColumnIndex(UNCERTAINTY_ALTITUDE));
			float radiusUncertainty = cursor.getInt(cursor.getColumnIndex(UNCERTAINTY_RADIUS));
			float xUncertainty = cursor.getInt(cursor.getColumnIndex(X_UNCERTAINTY));
			float yUncertainty = cursor.getInt(cursor.getColumnIndex(Y_UNCERTAINTY));
			location = new VehicleLocationFormatted(vehicleId, context, dateFormat, angleUncertainty, dateObserved, heading, latitude, longitude,
								speed, altitudeUncertainty, radiusUncertainty, xUncertainty, yUncertainty, null, true);
		}
		return location;
	}
	
    /**
     * Reads the first row only; returns null for a null or empty cursor. The cursor stays open for
     * the caller.
     */
    public static VehicleLocation getVehicleLocation(Cursor cursor) {
    	VehicleLocation location = null;
    	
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
