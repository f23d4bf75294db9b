/*
 * Hosts VehicleManagementFragment and passes the intent extras as its arguments. The fragment is
 * added only when the container is empty, so after recreation the restored fragment is kept.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class VehicleManagementActivity extends DelphiMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);

        // The check looks at the container rather than at savedInstanceState, so a fragment that
        // is already there is never added twice.
        if (fragment == null) {
            fm.beginTransaction().add(
                    R.id.obu__fragment_content,
                    Fragment.instantiate(getApplicationContext(),
                            VehicleManagementFragment.class.getName(), getIntent().getExtras()))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        // Runs on every creation, recreation included, so the title is always set.
        setTitlesAndFontAfterToolbarRendered(
                getString(R.string.obu__common_vehicleSettings), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Vehicle Settings Screen";
    }
}
