/*
 * Parses an eco-drive push message from JSON with Gson and saves the score for the vehicle named
 * by the id. Null, "null" and unparseable messages are dropped without writing.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.ContentResolver;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriter;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;

import roboguice.util.Ln;

public class EcoDrivePubNubProcessor implements PubNubProcessor {
    private final ContentResolver resolver;
    private final EcoDriveDbWriter ecoDriveDBWriter;
    private final SharedPreferences sharedPreferences;

    @Inject
    EcoDrivePubNubProcessor(EcoDriveDbWriter ecoDriveDBWriter, ContentResolver resolver, SharedPreferences sharedPreferences) {
        this.ecoDriveDBWriter = ecoDriveDBWriter;
        this.resolver = resolver;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void process(String id, Object rawMsg) {
        Long vehicleId = Long.parseLong(id);
        Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleId, rawMsg != null ? rawMsg.toString() : null);


        // The literal text "null" is treated the same as no message.
        if (rawMsg != null && !rawMsg.toString().equals("null")) {
            EcoDrive ecoDrive = getEcoDrive(rawMsg);

            if (ecoDrive != null) {
                ecoDriveDBWriter.saveEcoDriveScore(String.valueOf(vehicleId), ecoDrive);
            }
        }
    }


    /**
     * Returns null when the JSON is malformed, since the JsonSyntaxException is only printed. The
     * caller's null check then skips saving.
     */
    private EcoDrive getEcoDrive(Object rawMsg) {
        EcoDrive ecoDrive = null;

        try {
            Gson gson = new Gson();
            String json = rawMsg.toString();
            ecoDrive = gson.fromJson(json, EcoDrive.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return ecoDrive;
    }
}
