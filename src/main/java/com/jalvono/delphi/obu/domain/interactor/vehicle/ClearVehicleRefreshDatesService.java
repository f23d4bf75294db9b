/*
 * Runs on an IntentService worker thread to make every stored vehicle refresh date for the session
 * user disappear. `dispatch` queues the work, and `onHandleIntent` does the steps in order: it
 * asks the request helper for the user's info, reads that user's vehicle rows from the content
 * provider, then removes each vehicle's refresh date from the default shared preferences. The
 * RoboGuice context scope is entered for the duration of the work and always exited in the outer
 * finally.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContextScope;
import roboguice.service.RoboIntentService;
import roboguice.util.Ln;

public class ClearVehicleRefreshDatesService extends RoboIntentService {

    @Inject
    private ContextScope scope;
    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private SessionPersistance sessionPersistance;

    public ClearVehicleRefreshDatesService() {
        super("ClearVehicleRefreshDatesService");
    }


    /*
     * Static Utility Methods
     */

    public static void dispatch(Context context) {
        // An explicit intent targets this service class; the IntentService base queues such
        // intents and handles them one at a time on its own worker thread.
        Intent i = new Intent(context, ClearVehicleRefreshDatesService.class);
        context.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Ln.w("onHandleIntent()");
        // The scope is entered before any injected helper is used and is paired with the exit in
        // the outer finally, so an exception thrown partway through cannot leave it entered for
        // later intents.
        scope.enter(this);

        try {
            long userId = sessionPersistance.getUserId();
            // The user id is sent as its decimal string, and nothing returned by this call is used
            // later in the method.
            requestHelper.getUserInfo(String.valueOf(userId));

            // gather all vehicles for this user and get their vehicleIds
            Uri uri = DelphiObuContent.VehicleContent.CONTENT_URI;
            String[] projection = DelphiObuContent.VehicleContent.CONTENT_PROJECTION;
            String selection = "userId = ?";
            String[] selectionArgs = new String[] {String.valueOf(userId)};
            Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // If `getVehicleInfoList` throws, the inner finally still closes the cursor and the
            // exception propagates out through the scope exit.
            List<VehicleInfo> vehicleInfoList = new ArrayList<>();
            try {
                vehicleInfoList = DelphiObuContent.VehicleContent.getVehicleInfoList(getApplicationContext(), cursor);
            } finally {
                cursor.close();
            }

            // clear the refresh date for all of this users vehicles so when/if the app is re-opened, all
            // vehicles will be re-refreshed
            for(VehicleInfo vehicleInfo: vehicleInfoList) {
                // The same default preferences are fetched on every iteration, and an empty
                // vehicle list simply skips the loop.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Removal is keyed by the vehicle id alone, so every stored date for each of this
                // user's vehicles is dropped.
                VehicleRefreshUtil.removeRefreshDate(preferences, vehicleInfo.getVehicleId());
            }

        } finally {
            scope.exit(this);
        }
    }
}
