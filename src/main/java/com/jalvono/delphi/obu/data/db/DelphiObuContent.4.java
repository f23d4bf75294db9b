package com.jalvono.delphi.obu.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import com.jalvono.delphi.obu.data.preference.configuration.ConfigUtil;
import com.jalvono.delphi.obu.data.rest.ResourceColumns;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;

/**
 * Holds the table definitions for the provider; each nested Content class pairs a content URI
 * under the provider base URI with a projection, the table DDL and helpers that build or read
 * rows.
 */
public abstract class DelphiObuContent {

	/**
	 * 
	 * Base URI of the provider.
	 * 
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.jalvono.delphi.wl.data.DelphiObuProvider");
	/**
	 * 
	 * user profile information table.
	 * 
	 */
	public interface UserProfileInfoColumns extends ResourceColumns {
	}

	public static class UserProfileInfoContent extends DelphiObuContent
			implements UserProfileInfoColumns {

		/**
		 * Names must match the columns in createTable exactly, including the spelling
		 * "paswordReset", or queries using this projection fail.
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
		public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI
				+ "/userProfileInfo");

		static void createTable(final SQLiteDatabase db) {
			// Rows cascade-delete with the referenced user row only when the SQLite connection has
			// foreign-key enforcement switched on.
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

		/**
		 * Every upgrade drops the table and recreates it, so all stored profile rows are lost
		 * whatever the two version numbers are.
		 */
		static void upgradeTable(final SQLiteDatabase db, final int previousVersion,
				final int newVersion) {
			// Upgrade has not been implemented, simply recreate the table
			try {
				// A failed drop is ignored so that createTable still runs.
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
			contentValues.put("userId", userId);
			contentValues.put("city", city);
			contentValues.put("country", country);
			// SQLite stores a boolean as integer 1 or 0, which is what
			// isFirstTimeCredentialUpdateCompleted and isPasswordUpdateRequired compare against.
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
			contentValues.put("email", ConfigUtil
					.obfuscate("wxyz9876", userEmail));
			contentValues.put("userProfileName",
					ConfigUtil.obfuscate("wxyz9876", userNamePlainText));
			contentValues.put("postalCode",
					postalCode);
			contentValues.put("firstTimeCredentialUpdateComplete", isFirstTimePasswordChangeComplete);
			contentValues.put("paswordReset",
					isPasswordChange);
			contentValues.put("_status", status);
			contentValues.put("_resultCode", resultCode);
			contentValues.put("_resultMsg", resultMsg);

			return contentValues;
		}

		/**
		 * Only userId and the profile name are set, so an update with these values leaves every
		 * other column unchanged.
		 */
		public static ContentValues getUserProfileNameContentValues(
				int userId, final String userProfileName) {

			final ContentValues contentValues = new ContentValues();
			contentValues.put("userId", userId);
			contentValues.put("userProfileName",
					ConfigUtil.obfuscate("wxyz9876", userProfileName));
			return contentValues;
		}

		/**
		 * Reads the first row only. A null or empty cursor gives false, and any non-zero value
		 * counts as accepted.
		 */
		public static boolean isEulaAccepted(Cursor cursor) {
			int isEulaAccepted = 0;
			if(cursor != null && cursor.moveToFirst()) {
				isEulaAccepted = cursor.getInt(cursor.getColumnIndex("eulaAgreed"));
			}

			return (isEulaAccepted != 0) ? true : false;
		}

		public static String getUserEmailAddress(Cursor cursor) {
			String userName = "";
			if(cursor != null && cursor.moveToFirst()) {
				String userNameTemp = cursor
				.getString(cursor.getColumnIndex("email"));
				userName = ConfigUtil
					.deObfuscate("wxyz9876", userNameTemp);
			}
			
			return userName;
		}

		/**
		 * Closes the cursor it opens. The result is the cursor overload's result, so "" rather
		 * than null when no row matches userId.
		 */
		public static String getUserEmailAddress(ContentResolver resolver,
				final String userId) {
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

		/**
		 * Returns 0 when there is no row, so callers cannot tell a missing row from a stored id of
		 * 0.
		 */
		public static int getUserId(Cursor cursor) {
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

				String userNamePlainText = ConfigUtil.deObfuscate(
						"wxyz9876", userNameTemp);

				userProfileName = (TextUtils.isEmpty(userNamePlainText)) ? userProfileName
						: userNamePlainText;
			}

			return userProfileName;
		}

		/**
		 * userId is put as text; the integer column affinity turns numeric text into an integer. A
		 * null profile name is left out, so an update keeps the stored name.
		 * isFirstTimePasswordChangeComplete must be non-null because it is unboxed.
		 */
		public static ContentValues getUserProfileChangeContentValues(
				String userId, String userProfileName, Integer status,
				Integer resultCode, String resultMsg,
				Boolean isFirstTimePasswordChangeComplete) {
			final ContentValues contentValues = new ContentValues();

			contentValues.put("userId", userId);
			if (userProfileName != null) {
				contentValues.put("userProfileName",
						ConfigUtil.obfuscate("wxyz9876", userProfileName));
			}

			contentValues.put("_status", status);
			contentValues.put("_resultCode", resultCode);
			contentValues.put("_resultMsg", resultMsg);
			contentValues.put("firstTimeCredentialUpdateComplete", 
			        isFirstTimePasswordChangeComplete ? 1 : 0);
			return contentValues;
		}

		/**
		 * Returns "" when there is no row or the stored message is empty or null.
		 */
		public static String getChangingUserProfileResult(Cursor cursor) {
			String resultMessage = "";
			if(cursor != null && cursor.moveToFirst()) {
				String resultMessageTemp = cursor
					.getString(cursor
							.getColumnIndex("_resultMsg"));
				resultMessage = (TextUtils.isEmpty(resultMessageTemp)) ? resultMessage : resultMessageTemp;
			}

			return resultMessage;
		}

		/**
		 * Returns 0 when there is no row, which is indistinguishable from a stored code of 0.
		 */
		public static int getChangingUserProfileResultCode(Cursor cursor) {
			int resultCode = 0;
			if(cursor != null && cursor.moveToFirst()) {
				int tempResultCode = cursor
					.getInt(cursor.getColumnIndex("_resultCode"));
				resultCode = (tempResultCode == 0) ? resultCode : tempResultCode;
			}

			return resultCode;
		}

		/**
		 * Only the exact value 1 counts as complete; other non-zero values read as false, unlike
		 * isEulaAccepted.
		 */
		public static boolean isFirstTimeCredentialUpdateCompleted(Cursor cursor) {
			int isFirstTimeCredentialUpdateComplete = 0;
			if(cursor != null && cursor.moveToFirst()) {
				isFirstTimeCredentialUpdateComplete = cursor.getInt(cursor
			        .getColumnIndex("firstTimeCredentialUpdateComplete"));
			}
			
			return (isFirstTimeCredentialUpdateComplete != 1) ? false : true;
		}

		/**
		 * Only the exact value 1 means a reset is required.
		 */
		public static boolean isPasswordUpdateRequired(Cursor cursor) {
            int isPasswordReset = 0;
            if(cursor != null && cursor.moveToFirst()) {
                isPasswordReset = cursor.getInt(cursor
                    .getColumnIndex("paswordReset"));
            }
            
            return (isPasswordReset != 1) ? false : true;
		}

	}
	
	/**
	 * 
	 * vehicle reference table.
	 *
	 */
	public interface VehicleReferenceColumns extends BaseColumns {
	}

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
        
		static void createTable(final SQLiteDatabase db) {
			// visibility defaults to 0 when an insert omits it. Rows cascade-delete with the
			// referenced vehicle row when foreign keys are enforced.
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
                db.execSQL("DROP TABLE IF EXISTS " + "vehicleReference");
			} catch(final SQLException ex) {
				
			}
			
			createTable(db);
		}

		/**
		 * Only non-null arguments are put. An update therefore touches only the given columns, and
		 * an insert leaves the others NULL, except visibility, which gets 0.
		 */
		public static ContentValues getContentValues(
				String userId, String vehicleId, Integer selected, Integer visibility, 
				String dealerServiceUrl) {

			final ContentValues contentValues = new ContentValues();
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

		/**
		 * userId must be non-null because it is turned into the selection argument. Returns the
		 * vehicleId of the first row with selected=1, or null when none exists, and always closes
		 * the cursor.
		 */
		public static String getSelectedVehicleId(ContentResolver resolver, Long userId) {

			Cursor cursor = null;
			String vehicleId = null;
			try
			{
				String[] selectionArgs = { userId.toString() };
				cursor = resolver.query(
						DelphiObuContent.VehicleReferenceContent.CONTENT_URI, 
						DelphiObuContent.VehicleReferenceContent.CONTENT_PROJECTION, 
						"userId" + "=? AND selected=1", 
						selectionArgs, null);

				if(cursor != null && cursor.moveToFirst()) {
					vehicleId = cursor.getString(cursor
							.getColumnIndex("vehicleId"));
				}
			} finally {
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
		
        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/snapshotRequest");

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
                db.execSQL("DROP TABLE IF EXISTS " + "snapshotRequest");
            } catch(final SQLException ex) {
                
            }
            createTable(db);
        }

        /**
         * vehicleId is put as text into an integer column, where numeric text is stored as an
         * integer.
         */
        public static ContentValues getContentValues(
                String requestToken,
                int status, 
                int resultCode, 
                String resultMessage, 
                String vehicleId, 
                int snapshotRequestId) {
            final ContentValues cv = new ContentValues();
            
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
                db.execSQL("DROP TABLE IF EXISTS " + "keyfobSupportedCommands");
            } catch(final SQLException ex) {
                
            }
            createTable(db);
        }
        
        /**
         * The column order here fixes the bind indices 1 to 5 in bindValuesInBulkInsert;
         * reordering one without the other stores values in the wrong columns.
         */
        public static String getBulkInsertString() {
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

        /**
         * userId, vehicleId and obuId must be present, because a missing value cannot be unboxed
         * to a long. Missing text values are bound as "" rather than SQL NULL.
         */
        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            stmt.bindLong(1, values.getAsInteger("userId"));
            stmt.bindLong(2, values.getAsInteger("vehicleId"));
            stmt.bindLong(3, values.getAsInteger("obuId"));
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
        
        /**
         * True when at least one command row exists for the vehicle; the cursor is always closed.
         */
        public static boolean hasKeyfobCommands(final ContentResolver resolver, final String vehicleId) {
            boolean hasCommands = false;
            Cursor cursor = null;
            try
            {
                final String[] selectionArgs = { vehicleId };
                cursor = resolver.query(CONTENT_URI, CONTENT_PROJECTION, "vehicleId" + "=?",
                        selectionArgs, null);

                hasCommands = (cursor != null && cursor.moveToFirst());
            } finally {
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
	
	public static final class RecentTripVehicleLocationContent extends DelphiObuContent 
			implements RecentTripVehicleLocationColumns{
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

        public static final Uri CONTENT_URI = Uri.parse(DelphiObuContent.CONTENT_URI + "/recentTripVehicleLocation");

        /**
         * The table column order differs from CONTENT_PROJECTION and from the bulk insert list.
         * Both refer to columns by name, so only the insert list and its bind indices must agree.
         * Rows cascade-delete with the referenced recentTrip row when foreign keys are enforced.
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
                db.execSQL("DROP TABLE IF EXISTS " + "recentTripVehicleLocation");
            } catch(final SQLException ex) {
                
            }
            createTable(db);
        }
        
        public static String getBulkInsertString() {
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
            // There are 17 placeholders, one per listed column. ignitionCycleId is the 12th here
            // even though it sits later in the table definition.
            sqlRequest.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?)");
            return sqlRequest.toString();
        }

        /**
         * Every numeric key must be present, since a missing value cannot be unboxed. dateObserved
         * and the other integer fields are read through getAsInteger, so their values must fit in
         * an int.
         */
        public static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
            stmt.bindLong(1, values.getAsInteger("vehicleId")
                    .intValue());
            stmt.bindDouble(2, values.getAsDouble(
                    "angleUncertainty"));
            stmt.bindLong(3, values.getAsInteger("dateObserved")
                    .intValue());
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
            stmt.bindLong(12, values.getAsInteger("ignitionCycleId")
                    .intValue());
            
            // Missing text fields are bound as "" instead of SQL NULL.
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

        /**
         * geocoderResult must be non-null. Only the four address columns are set, so an update
         * with these values leaves the location data unchanged, and the language is stored as
         * addressLocale.
         */
        public static ContentValues getAddressContentValues(
                final String language, final GeocoderResult geocoderResult) {

            final ContentValues contentValues = new ContentValues();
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
	
		
}
