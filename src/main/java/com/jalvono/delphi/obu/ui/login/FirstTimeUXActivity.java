/*
 * Final step of the first-login flow. It checks whether any vehicle row exists for the
 * authenticated user and, if so, opens the screen named by the openTo extra; otherwise it shows
 * the first-time UX layout. The destination comes from ActivityMapper, so a missing or unknown key
 * lands on the car status dashboard. Back key-up logs out.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;

import roboguice.util.Ln;

/**
 * UX For first time users after login.
 */
public class FirstTimeUXActivity extends DelphiActivity {
    @Inject
    DelphiRequestHelper requestHelper;
    @Inject
    DelphiConfigurationManager configurationManager;

    public static void startActivity(Context context, Bundle bundle) {
        Intent firstTimeUxIntent = new Intent(context, FirstTimeUXActivity.class);
        firstTimeUxIntent.putExtras(bundle);
        context.startActivity(firstTimeUxIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When vehicles already exist, no layout is set, because startNextActivity finishes this
        // activity immediately.
        if (hasVehiclesBeenDownloadedForAccount()) {
            startNextActivity();
        } else {
            setContentView(R.layout.login_first_time_ux);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "First Time UX Screen";
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                requestHelper.logout();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * The cursor is closed in finally, and a null cursor counts as having no vehicles.
     */
    private boolean hasVehiclesBeenDownloadedForAccount() {
        boolean hasVehiclesBeenDownloadedForAccount;
        Cursor cursor = null;
        try {
            cursor = getUserVehicleCursor();
            hasVehiclesBeenDownloadedForAccount = hasVehicles(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Ln.d("hasVehiclesBeenDownloadedForAccount: %s", hasVehiclesBeenDownloadedForAccount);
        return hasVehiclesBeenDownloadedForAccount;
    }

    private Cursor getUserVehicleCursor() {
        ContentResolver cr = getContentResolver();
        return cr.query(DelphiObuContent.VehicleContent.CONTENT_URI, DelphiObuContent.VehicleContent.CONTENT_PROJECTION, "userId = ?", new String[]{getAuthenticatedUserId()}, null);
    }

    private boolean hasVehicles(Cursor cursor) {
        // moveToFirst is true only when at least one row came back, so a single vehicle is enough.
        return (cursor != null) && (cursor.moveToFirst());
    }

    private void startNextActivity() {
        String openTo  = getIntent().getStringExtra("com.jalvono.delphi.obu.intent.extra.openToScreen");
        Class classFromString = ActivityMapper.getClassFromString(openTo, configurationManager);
        Intent dashboardIntent = new Intent(this, classFromString);
        dashboardIntent.putExtra("useNavigationDrawer", true);
        // The destination is launched with FLAG_ACTIVITY_NEW_TASK, and finish removes this screen
        // so Back does not return to it.
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboardIntent);
        finish();
    }
}
