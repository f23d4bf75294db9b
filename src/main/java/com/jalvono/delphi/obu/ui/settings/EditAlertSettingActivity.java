package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class EditAlertSettingActivity extends DelphiMenuActivity {

    /**
     * All three extras are strings and become the fragment's arguments unchanged.
     */
    public static void startActivity(final Context context, final String vehicleId, final String alertTypeId, final String alertName) {
        final Intent intent = new Intent(context, EditAlertSettingActivity.class);
        intent.putExtra("vehicleId", vehicleId);
        intent.putExtra("alertTypeId", alertTypeId);
        intent.putExtra("alertName", alertName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // This runs only on first creation, so a fragment restored on recreation is kept.
        // commitAllowingStateLoss lets it
        // commit after state was saved, at the risk of being lost on restore.
        if (savedInstanceState == null) {
        fm.beginTransaction()
                .replace(
                        //Replace obu__fragment_content with the desired fragment
                        R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(), EditAlertSettingFragment.class.getName(), getIntent().getExtras())
                )
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Alert Settings Change Screen";
    }
}
