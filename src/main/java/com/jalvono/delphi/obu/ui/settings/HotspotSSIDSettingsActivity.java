/*
 * Hosts HotspotSSIDSettingsActivityFragment in the menu layout and passes the intent extras,
 * including obuId, on as the fragment's arguments.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class HotspotSSIDSettingsActivity extends DelphiMenuActivity {
    /**
     * Launches with request code 1001, so the result goes back to the calling activity;
     * HotspotSettingsActivity handles that code.
     */
    public static void startActivity(Activity activity, String obuId) {
        Intent intent = new Intent(activity.getApplicationContext(), HotspotSSIDSettingsActivity.class);
        intent.putExtra("obuId", obuId);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would place a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), HotspotSSIDSettingsActivityFragment.class.getName(), getIntent().getExtras()))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_wifi_hotspot_ssid), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Hotspot SSID Settings Screen";
    }
}
