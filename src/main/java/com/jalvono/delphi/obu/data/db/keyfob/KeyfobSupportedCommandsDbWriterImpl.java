/*
 * Stores the keyfob commands listed in a KeyfobSupportedCommandsDetail, one row per command,
 * through the inherited AbstractDBWriter batch helpers. save can first build a delete for the same
 * user, vehicle and obuId, then adds all rows from getContentValues and applies the batch;
 * deleteAll removes rows by obuId alone.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;

public class KeyfobSupportedCommandsDbWriterImpl extends AbstractDBWriter implements KeyfobSupportedCommandsDbWriter {

	private static final Uri CONTENT_URI = DelphiObuContent.KeyfobSupportedCommandsContent.CONTENT_URI;

	@Inject
	KeyfobSupportedCommandsDbWriterImpl(final ContentResolver contentResolver) {
		super(contentResolver);
	}

    @Override
    public void deleteAll(String obuId) {
        // Matches on obuId only, so rows for every user and vehicle of that obuId are removed, a
        // wider match than the delete in save.
        String SELECTION = "obuId = ?";
        String[] selectionArgs = new String[] { obuId };
        newDeleteOperation(CONTENT_URI, SELECTION, selectionArgs);
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }

	@Override
	public void save(KeyfobSupportedCommandsDetail keyfobSupportedCommandsDetail, boolean deleteExisting) {
		if (deleteExisting) {
			String SELECTION = "userId = ? AND vehicleId = ? AND obuId = ?";

			String[] selectionArgs = new String[] { keyfobSupportedCommandsDetail.userId, keyfobSupportedCommandsDetail.vehicleId, keyfobSupportedCommandsDetail.obuId };

			newDeleteOperation(CONTENT_URI, SELECTION, selectionArgs);
		}
		newInsertOperations(CONTENT_URI, getContentValues(keyfobSupportedCommandsDetail));
		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
	}

	public ContentValues[] getContentValues(final KeyfobSupportedCommandsDetail keyfobSupportedCommandsDetails) {
		// Sized from the command list, so an empty list gives an empty array and save inserts
		// nothing.
		final ContentValues[] contentValues = new ContentValues[keyfobSupportedCommandsDetails.keyfobCommands.size()];
		int counter = 0;
		
		for (KeyfobCommand keyfobCommand : keyfobSupportedCommandsDetails.keyfobCommands) {
			ContentValues cv = new ContentValues();
	        // The detail's ids are copied onto every row; for two commands the result is two
	        // entries with the same userId, obuId and vehicleId and each command's own
	        // labelFunction and payload.
	        if(keyfobSupportedCommandsDetails.userId != null) {
	        	cv.put("userId", keyfobSupportedCommandsDetails.userId);
	        }
	        if(keyfobSupportedCommandsDetails.obuId != null) {
	            cv.put("obuId", keyfobSupportedCommandsDetails.obuId);
	        }
	        if(keyfobSupportedCommandsDetails.vehicleId != null) {
	        	cv.put("vehicleId", keyfobSupportedCommandsDetails.vehicleId);
	        }
			if (keyfobCommand.labelFunction != null) {
				cv.put("labelFunction", keyfobCommand.labelFunction);
			}
			if (keyfobCommand.commandPayloadBase64 != null) {
				// The payload is stored as the Base64 text already held in commandPayloadBase64,
				// with no conversion here.
				cv.put("commandPayload", keyfobCommand.commandPayloadBase64);
			}
			contentValues[counter++] = cv;
		}
		return contentValues;
	}
}
