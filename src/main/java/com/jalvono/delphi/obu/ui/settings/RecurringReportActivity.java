/*
 * Opens the recurring report screen and places RecurringReportFragment in the menu layout's
 * content container. The optional selected vehicle travels as an intent extra and reaches the
 * fragment unchanged as its arguments bundle.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class RecurringReportActivity extends DelphiMenuActivity {

    public static void startActivity(Context context, String selectedVehicle) {
        Intent intent = new Intent(context, RecurringReportActivity.class);
        // An empty or null vehicle adds no extra, so the fragment's arguments may lack the key or
        // be null.
        if( !TextUtils.isEmpty(selectedVehicle)) {
            intent.putExtra("selectedVehicle", selectedVehicle);
        }
        context.startActivity(intent);        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);
        // The fragment is added only when none exists, so on recreation the restored fragment is
        // reused instead of being added twice.
        if (fragment == null) {
            fragment = Fragment.instantiate(getApplicationContext(), RecurringReportFragment.class.getName(), getIntent().getExtras());
            fm.beginTransaction()
                    .add(R.id.obu__fragment_content, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_csvReport_recurringReport), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Recurring Report Screen";
    }
}
