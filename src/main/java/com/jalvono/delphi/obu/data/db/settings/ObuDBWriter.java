/*
 * Writes OBU rows through the content resolver: save inserts one row built from the OBU and its
 * user id, delete removes rows matching one obuId, and deleteAll removes every row for a user.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.Obu;

public class ObuDBWriter {
    private Uri uri = DelphiObuContent.ObuContent.CONTENT_URI;
    private ContentResolver contentResolver;

    @Inject
    public ObuDBWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Inserts unconditionally; a repeat save for the same OBU is not turned into an update here.
     */
    public void save(Obu obu, String userId) {
        contentResolver.insert(uri, DelphiObuContent.ObuContent.getContentValues(userId, obu));
    }

    public void delete(String obuId) {
        String selection = "obuId = ?";
        String[] selectionArgs = {obuId};
        contentResolver.delete(uri, selection, selectionArgs);
    }

    public void deleteAll(String userId) {
        String selection = "userId = ?";
        String[] selectionArgs = {userId};
        contentResolver.delete(uri, selection, selectionArgs);
    }
}
