/*
 * Shows the recent trips screen by handing RecentTripFragment to the shared back-stack helper and
 * naming the screen for analytics.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.os.Bundle;

import com.jalvono.delphi.obu.ui.navdrawer.BackStackNavUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class RecentTripActivity extends DelphiMenuLoaderActivity {

    @Override
    public void addFragment(Bundle savedInstanceState) {
        // The fragment's class name is passed twice, together with the saved state, to the helper
        // that runs the fragment transaction.
        BackStackNavUtil.doManagedFragmentTransaction(RecentTripActivity.this, getBaseContext(), getSupportFragmentManager(),
                RecentTripFragment.class.getName(), RecentTripFragment.class.getName(), savedInstanceState);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Trips Screen";
    }
}
