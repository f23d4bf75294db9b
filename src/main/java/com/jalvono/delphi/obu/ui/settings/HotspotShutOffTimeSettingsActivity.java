/*
 * Hosts HotspotShutOffTimeSettingsFragment inside the app's menu activity and hands the launching
 * intent's extras to it as fragment arguments, so the fragment can read "obuId".
 */
package com.jalvono.delphi.obu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class HotspotShutOffTimeSettingsActivity extends DelphiMenuActivity {

    /**
     * Started for a result with request code 1003, so the caller can see the RESULT_OK that the
     * fragment sets before it finishes after a successful save.
     */
    public static void startActivity(Activity activity, String obuId) {
        Intent intent = new Intent(activity.getApplicationContext(), HotspotShutOffTimeSettingsActivity.class);
        intent.putExtra("obuId", obuId);
        activity.startActivityForResult(intent, 1003);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(),
                                HotspotShutOffTimeSettingsFragment.class.getName(), getIntent().getExtras()))
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }


        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_wifi_hotspot_shut_off_time), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Hotspot Shutoff Time Settings Screen";
    }

}
