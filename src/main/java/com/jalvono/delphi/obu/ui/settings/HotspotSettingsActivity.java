/*
 * Hosts HotspotSettingsActivityFragment and relays a successful result from its hotspot
 * sub-screens back to its own caller.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class HotspotSettingsActivity extends DelphiMenuActivity {
    /**
     * Returns the request code it used, 1000, so the caller can match it in its own
     * onActivityResult.
     */
    public static int startActivityForResult(Activity activity, String obuId) {
        Intent intent = new Intent(activity.getApplicationContext(), HotspotSettingsActivity.class);
        intent.putExtra("obuId", obuId);
        activity.startActivityForResult(intent, 1000);
        return 1000;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after recreation the restored fragment is kept
        // instead of a duplicate being added.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), HotspotSettingsActivityFragment.class.getName(), getIntent().getExtras()))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_wifi_hotspot_title), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Hotspot Settings Screen";
    }

    /**
     * For request codes 1001, which HotspotSSIDSettingsActivity uses, and for 1002 and 1003, a
     * RESULT_OK closes this screen too and passes the same data up. A saved change therefore
     * returns straight to the caller, while any other result leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 || requestCode == 1002 || requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
