/*
 * Converts between AuthorizationDeviceCountRecord objects and the column layout of the
 * authorization-device table, and the writer uses it for both reads and writes. The table holds
 * the cipher as Base64 text while the record holds raw bytes, so fromCursor and getContentValues
 * each do one side of that conversion.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;
import com.jalvono.delphi.obu.util.Base64Util;

public class AuthorizationDeviceCountRecordMapper {

	public static AuthorizationDeviceCountRecord fromCursor(final Cursor cursor) {

		AuthorizationDeviceCountRecord authorizationDeviceCountRecord = null;

		// A null cursor or one with no rows yields null, which callers receive as no record.
		if (cursor != null) {
			int obuIdColumn = cursor.getColumnIndex("obuId");
			int deviceBTAddressBase64Column = cursor.getColumnIndex("deviceBTAddrBase64");
            int cipherColumn = cursor.getColumnIndex("cipher");
            int countColumn = cursor.getColumnIndex("count");
            int currentCountColumn = cursor.getColumnIndex("currentCount");

			if (cursor.moveToFirst()) {
				String obuId = cursor.getString(obuIdColumn);
                String deviceBTAddrBase64 = cursor.getString(deviceBTAddressBase64Column);
				// The stored text is Base64-decoded back into the cipher's bytes, the inverse of
				// bytesToBase64 used when writing.
				Cipher cipher = new Cipher(Base64.decode(cursor.getString(cipherColumn).getBytes(), Base64.DEFAULT));
				// The column named count holds the starting count; currentCount holds the running
				// one.
				Count startingCount = new Count(cursor.getInt(countColumn));
                Count currentCount = new Count(cursor.getInt(currentCountColumn));

				authorizationDeviceCountRecord = new AuthorizationDeviceCountRecord();
				authorizationDeviceCountRecord.setObuId(obuId);
                authorizationDeviceCountRecord.setDeviceBTAddressBase64(deviceBTAddrBase64);
                authorizationDeviceCountRecord.setCipher(cipher);
                authorizationDeviceCountRecord.setStartingCount(startingCount);
                authorizationDeviceCountRecord.setCurrentCount(currentCount);
			}
		}

		return authorizationDeviceCountRecord;
	}

	public static ContentValues getContentValues(final AuthorizationDeviceCountRecord authorizationDeviceCountRecord) {
		ContentValues contentValues = null;
		// A null record gives null rather than an empty set of values.
		if (authorizationDeviceCountRecord != null) {
			contentValues = new ContentValues();

			contentValues.put("obuId", authorizationDeviceCountRecord.getObuId());
            contentValues.put("deviceBTAddrBase64", authorizationDeviceCountRecord.getDeviceBTAddressBase64());
            contentValues.put("cipher", bytesToBase64(authorizationDeviceCountRecord.getCipher().getBytes()));
            // Both counts are stored as plain integers taken from Count.getValue, matching the
            // getInt reads in fromCursor.
            contentValues.put("count", Integer.valueOf(authorizationDeviceCountRecord.getStartingCount().getValue()));
            contentValues.put("currentCount", Integer.valueOf(authorizationDeviceCountRecord.getCurrentCount().getValue()));
		}

		return contentValues;
	}

    public static String bytesToBase64(final byte[] bytes) {
        return Base64Util.encodeToBase64String(bytes);
    }
}
