/*
 * Stores and loads AuthorizationDeviceCountRecord rows under CONTENT_URI, always matching rows on
 * obuId plus Base64 device address. get queries and hands the cursor to
 * AuthorizationDeviceCountRecordMapper. save and update build operations through the inherited
 * AbstractDBWriter helpers and then apply them together at the applyBatchOperations step.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;

public class AuthorizationDeviceCountDbWriterImpl extends AbstractDBWriter implements AuthorizationDeviceCountDbWriter {

	/**
	 * Both placeholders are filled in the same order, obuId then device address, in get, save and
	 * update.
	 */
	final String SELECTION = "obuId = ? AND deviceBTAddrBase64 = ?";
	final Uri CONTENT_URI = DelphiObuContent.AuthorizationDeviceRecordContent.CONTENT_URI;

	@Inject
	AuthorizationDeviceCountDbWriterImpl(ContentResolver contentResolver) {
		super(contentResolver);
	}

	@Override
	public AuthorizationDeviceCountRecord get(final String obuId, final String deviceBTAddressBase64) {
		String[] selectionArgs = new String[] { obuId, deviceBTAddressBase64 };

		Cursor cursor = getContentResolver().query(CONTENT_URI, DelphiObuContent.AuthorizationDeviceRecordContent.CONTENT_PROJECTION,
				SELECTION, selectionArgs, null);
		try {
			// The mapper returns null when no row matches and reads only the first row if several
			// do; the finally block closes the cursor even if mapping throws.
			return AuthorizationDeviceCountRecordMapper.fromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void save(final AuthorizationDeviceCountRecord authorizationDeviceCountRecord, boolean deleteExisting) {
		String[] selectionArgs = new String[] { authorizationDeviceCountRecord.getObuId(), authorizationDeviceCountRecord.getDeviceBTAddressBase64() };
		if (deleteExisting) {
			// Built before the insert so that, with deleteExisting, a stored row for the same
			// obuId and address is removed and the record replaces it instead of sitting beside
			// it.
			newDeleteOperation(CONTENT_URI, SELECTION, selectionArgs);
		}
		newInsertOperation(CONTENT_URI, getContentValues(authorizationDeviceCountRecord));
		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
	}
	
	@Override
    public void update(final AuthorizationDeviceCountRecord authorizationDeviceCountRecord) {
		String[] selectionArgs = new String[] { authorizationDeviceCountRecord.getObuId(), authorizationDeviceCountRecord.getDeviceBTAddressBase64() };
		// Rewrites every column, key columns included, of rows matching the record's obuId and
		// address; an update inserts nothing when no row matches.
		newUpdateOperation(CONTENT_URI, SELECTION, selectionArgs, getContentValues(authorizationDeviceCountRecord));
		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
	}

	private ContentValues getContentValues(final AuthorizationDeviceCountRecord authorizationDeviceCountRecord) {
		return AuthorizationDeviceCountRecordMapper.getContentValues(authorizationDeviceCountRecord);
	}

}
