/*
 * Writes KeylessRideCommand rows, keyed by user, vehicle and obuId, through the inherited
 * AbstractDBWriter batch helpers. save can first build a delete for the same three ids, then adds
 * the insert and applies the batch; clear applies a delete with no selection. The static
 * getContentValues builds the inserted row, storing the command both as its label and as a
 * Java-serialized blob.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class KeyfobCommandDbWriterImpl extends AbstractDBWriter implements KeyfobCommandDbWriter {

    final String SELECTION = "userId = ? AND vehicleId = ? AND obuId = ?";
    private static final Uri CONTENT_URI = DelphiObuContent.KeyfobCommandContent.CONTENT_URI;

    @Inject
    KeyfobCommandDbWriterImpl(final ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void save(String userId, String vehicleId, String obuId, KeylessRideCommand command, Integer status, Integer result, boolean deleteExisting) {
        // Only the delete uses the three ids as a filter; the insert below always runs, so without
        // deleteExisting earlier rows for the same ids stay.
        if (deleteExisting) {
            String[] selectionArgs = new String[] { userId, vehicleId, obuId };
            newDeleteOperation(CONTENT_URI, SELECTION, selectionArgs);
        }
        
        newInsertOperation(CONTENT_URI, getContentValues(userId, vehicleId, obuId, command, status, result));
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }

    @Override
    public void clear() {
        // Null selection and arguments put no filter on the delete, so it targets every row under
        // CONTENT_URI.
        newDeleteOperation(CONTENT_URI, null, null);
        applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }

    public static ContentValues getContentValues(final String userId, final String vehicleId, final String obuId, final KeylessRideCommand command, final Integer status,
            final Integer result) {

        ContentValues contentValues = new ContentValues();
        // Each field is put only when non-null, so a null argument leaves that column out of the
        // insert rather than writing null.
        if (userId != null) {
            contentValues.put("userId", userId);
        }

        if (vehicleId != null) {
            contentValues.put("vehicleId", vehicleId);
        }

        if (obuId != null) {
            contentValues.put("obuId", obuId);
        }

        if (command != null) {
            contentValues.put("commandLabel", command.getCommandLabelFunction());
            // The command is stored as a Java-serialized blob
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // writeObject needs the command, and everything it refers to, to be serializable;
                // if it throws, the catch leaves the row with commandLabel but no command blob.
                oos.writeObject(command);
                oos.flush();
                oos.close();
                byte[] object = baos.toByteArray();
                contentValues.put("command", object);
            } catch (IOException iOException) {
            }
        }

        if (status != null) {
            contentValues.put("_status", status);
        }

        if (result != null) {
            contentValues.put("_resultCode", result);
        }
        return contentValues;
    }
}
