/*
 * Hosts MeasurementSettingsFragment in the app's menu activity under the measurement-system page
 * title; unlike the hotspot screens, it passes no arguments and is not started for a result.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class MeasurementSettingsActivity extends DelphiMenuActivity {


    /**
     * Starts the screen from any Context with a plain startActivity call, so no result comes back
     * to the caller.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MeasurementSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on first creation, because the fragment manager restores the fragment after
        // recreation.
        if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(),
                                MeasurementSettingsFragment.class.getName()))
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }

        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_accountSettings_measurementSystem_pageTitle),
                null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Measurement System Settings Screen";
    }

}
