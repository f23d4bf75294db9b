/*
 * Persists OBU hotspot settings. save flattens a hotspot configuration into column values and
 * writes them directly with the resolver, as an update when a row for the OBU exists and an insert
 * otherwise. update queues two batched updates, one on the hotspot config table and one on the OBU
 * table, that copy the Wi-Fi state into the mode column, then applies them together. As a
 * singleton with synchronized methods, calls on the one instance run one at a time.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;
import com.jalvono.delphi.obu.domain.model.settings.ObuWifiState;

@Singleton
public class ObuHotspotConfigDBWriterImpl  extends AbstractDBWriter implements ObuHotspotConfigDBWriter {

	/**
	 * Kept alongside the copy given to the superclass because save calls query, update and insert
	 * on it directly instead of going through the batch.
	 */
	private ContentResolver contentResolver;

    @Inject
    public ObuHotspotConfigDBWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
        this.contentResolver = contentResolver;
    }

    @Override
	synchronized public void save(ObuHotspotConfig returnedObuHotspotConfig, boolean advancedSettingsAvailable) {
		ContentValues values = getContentValues(returnedObuHotspotConfig.userId, returnedObuHotspotConfig.obuId, returnedObuHotspotConfig.obuHotSpotModeInfo.hotSpotMode,
				returnedObuHotspotConfig.obuHotSpotSSIDInfo.hotSpotSSIDBroadcastFlag, returnedObuHotspotConfig.obuHotSpotModeInfo.autoShutOffTime, returnedObuHotspotConfig.obuHotSpotModeInfo.forceShutOffTime, returnedObuHotspotConfig.obuHotSpotSSIDInfo.hotSpotSSIDName, returnedObuHotspotConfig.obuHotSpotNetworkKey.password, returnedObuHotspotConfig.allowedTimeouts.autoShutOffTimeouts,
				returnedObuHotspotConfig.allowedTimeouts.forceShutOffTimeouts);
		values.put("advancedSettingsAvailable", advancedSettingsAvailable);
		Cursor cursorExistingHotspotConfig = getExistingHotspotConfig(returnedObuHotspotConfig);
		// A null cursor means the existence check returned nothing to inspect, and then nothing is
		// written.
		if (cursorExistingHotspotConfig != null) {
			try {
				// Update the existing row for this OBU, otherwise insert a new one
				if (cursorExistingHotspotConfig.moveToFirst()) {
					contentResolver.update(DelphiObuContent.HotspotConfigContent.CONTENT_URI, values, "obuId=?", new String[] { returnedObuHotspotConfig.obuId });
				} else {
					contentResolver.insert(DelphiObuContent.HotspotConfigContent.CONTENT_URI, values);
				}
			} finally {
				// Closed in finally so the cursor is released even when update or insert throws.
				cursorExistingHotspotConfig.close();
			}
		}
	}

	@Override
	synchronized public void update(ObuWifiState obuWifiState) {
		String selection = "obuId=?";
		String[] selecionArgs = new String[] { obuWifiState.obuId };
		ContentValues values = new ContentValues();
		values.put("hotSpotMode", obuWifiState.state);
		newUpdateOperation(DelphiObuContent.HotspotConfigContent.CONTENT_URI, selection, selecionArgs, values);

		// The OBU table column is spelled hotspotMode, unlike hotSpotMode in the hotspot config
		// table; both updates use the same obuId arguments.
		ContentValues value = new ContentValues();
		selection = "obuId=?";
		value.put("hotspotMode", obuWifiState.state);
		newUpdateOperation(DelphiObuContent.ObuContent.CONTENT_URI, selection, selecionArgs, value);

		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
	}

	private Cursor getExistingHotspotConfig(ObuHotspotConfig returnedObuHotspotConfig) {
		Cursor cursorExistingHotspotConfig = null;

		cursorExistingHotspotConfig = contentResolver.query(DelphiObuContent.HotspotConfigContent.CONTENT_URI, DelphiObuContent.HotspotConfigContent.CONTENT_PROJECTION, "obuId=?", new String[] { returnedObuHotspotConfig.obuId }, null);

		return cursorExistingHotspotConfig;
	}

    public static ContentValues getContentValues(String userId, String obuId, String hotspotMode, boolean ssidBroadcastFlag, int autoShutOffTime, int forceShutOffTime, String ssidName, String password, Integer[] autoShutOffTimeouts, Integer[] forceShutOffTimeouts) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("obuId", obuId);
        values.put("hotSpotMode", hotspotMode);
        values.put("hotSpotSSIDBroadcastFlag", ssidBroadcastFlag);
        values.put("hotSpotAutoShutOffTime", autoShutOffTime);
        values.put("hotSpotForceShutOffTime", forceShutOffTime);
        values.put("hotSpotSSIDName", ssidName);
        values.put("hotspotPassword", password);
        // Timeout arrays are stored as JSON text, so an array holding 5 and 10 becomes the string
        // [5,10].
        Gson gson = new Gson();
        values.put("hotSpotAutoShutOffTimeOuts", gson.toJson(autoShutOffTimeouts, Integer[].class));
        values.put("hotSpotForceShutOffTimeOuts", gson.toJson(forceShutOffTimeouts, Integer[].class));
        return values;
    }
}
