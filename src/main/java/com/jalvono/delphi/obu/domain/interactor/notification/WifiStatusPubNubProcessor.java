/*
 * Turns a push message about a vehicle's onboard unit wifi into a stored hotspot state. process
 * reads the channel id as a vehicle id and looks up that vehicle's configured unit id through the
 * content resolver. It then maps the message text to ENABLED or DISABLED, writes the state through
 * the hotspot config writer, and stamps the vehicle's refresh date in shared preferences with the
 * date provider's current time. Nothing is written when the message is null or reads "null", or
 * when the vehicle has no row or no configured unit.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotConfigDBWriter;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.model.settings.ObuWifiState;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import org.json.JSONException;

import roboguice.util.Ln;

public class WifiStatusPubNubProcessor implements PubNubProcessor {

    private final ObuHotspotConfigDBWriter obuHotspotConfigDBWriter;
    private final ContentResolver resolver;
    private final SharedPreferences sharedPreferences;
    private final DateProvider dateProvider;

    @Inject
    WifiStatusPubNubProcessor(ObuHotspotConfigDBWriter obuHotspotConfigDBWriter, ContentResolver resolver, SharedPreferences sharedPreferences, DateProvider dateProvider) {
        this.obuHotspotConfigDBWriter = obuHotspotConfigDBWriter;
        this.resolver = resolver;
        this.sharedPreferences = sharedPreferences;
        this.dateProvider = dateProvider;
    }

    @Override
    public void process(String id, Object rawMsg) {
        // Long.parseLong throws NumberFormatException for a non-numeric id, and that is not caught
        // here, so it reaches the caller.
        Long vehicleId = Long.parseLong(id);
        Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleId, rawMsg != null ? rawMsg.toString() : null);

        // The text check turns away payloads whose string form is "null", which would otherwise
        // fall through to a DISABLED state.
        if (rawMsg != null && !rawMsg.toString().equals("null")) {
            try {
                String obuId = getObuIdForVehicle(String.valueOf(vehicleId));
                if (obuId != null) {
                    ObuWifiState wifiState = getObuWifiState(obuId, rawMsg);
                    obuHotspotConfigDBWriter.update(wifiState);

                    // The refresh date is stamped only after the hotspot state was written without
                    // an exception.
                    updateVehicleRefreshDate(vehicleId, dateProvider.get());
                }
            }
            catch (JSONException e) {
                // On failure the message is logged and dropped, with no write and no refresh date.
                Ln.e("failed to extract wifi state");
                Ln.d(e);
            }
        }
    }

    private ObuWifiState getObuWifiState(String obuId, Object rawMsg) throws JSONException {
        String state = "DISABLED";
        // Boolean.valueOf matches only "true", ignoring case, so "TRUE" gives ENABLED while "1" or
        // "yes" give DISABLED.
        if (Boolean.valueOf(rawMsg.toString())) {
            state = "ENABLED";
        }
        return new ObuWifiState(obuId, state);
    }

    /**
     * Returns configuredObuId from the first vehicle row matching the id, or null when the cursor
     * is null, there is no row, or the column holds null.
     */
    private String getObuIdForVehicle(String vehicleId) {
        String obuId = null;
        Cursor cursor = resolver.query(DelphiObuContent.VehicleContent.CONTENT_URI, new String[]{"configuredObuId"},
                "vehicleId=?", new String[]{vehicleId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    obuId = cursor.getString(cursor.getColumnIndex("configuredObuId"));
                }
            }
            finally {
                // Closing in finally releases the cursor even if reading the column throws.
                cursor.close();
            }
        }
        return obuId;
    }

    private void updateVehicleRefreshDate(long vehicleId, Date date) {
        VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(vehicleId), date);
    }
}
