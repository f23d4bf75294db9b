/*
 * Stores and clears the hotspot client list for the single OBU whose id is fixed at construction,
 * tagging every inserted row with that id.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;

public class ObuHotspotClientsGetDBWriter {
	private ContentResolver contentResolver;
	private String obuId;


    public ObuHotspotClientsGetDBWriter(ContentResolver contentResolver, String obuId) {
        this.obuId = obuId;
        this.contentResolver = contentResolver;
    }

    public void saveObuHotspotClients(ObuHotspotClients obuHotspotClients) {
        // The array is sized to the client list so the loop fills every slot; an empty list sends
        // an empty array to bulkInsert.
        ContentValues[] contentValueses = new ContentValues[obuHotspotClients.hotSpotClients.size()];
        int idx = 0;
        for (ObuHotspotClients.HotSpotClient hotSpotClient : obuHotspotClients.hotSpotClients) {
            contentValueses[idx++] = DelphiObuContent.HotspotClientsContent.getContentValues(hotSpotClient, obuId);
        }

		contentResolver.bulkInsert(DelphiObuContent.HotspotClientsContent.CONTENT_URI, contentValueses);
	}

	/**
	 * Only rows for this writer's obuId are removed; clients of other OBUs stay.
	 */
	public void removeHotspotClientsFromDB() {
		final Uri uri = DelphiObuContent.HotspotClientsContent.CONTENT_URI;
		String selection = "obuId = ?";
		String[] whereArguments = { obuId };
        contentResolver.delete(uri, selection, whereArguments);
	}

}
