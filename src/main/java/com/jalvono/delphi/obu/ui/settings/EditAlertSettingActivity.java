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
        // This runs on every onCreate, including recreation, so a freshly built fragment replaces
        // whatever was restored. Because the transaction is on the back stack, Back pops it and
        // leaves an empty container before closing the activity. commitAllowingStateLoss lets it
        // commit after state was saved, at the risk of being lost on restore.
        fm.beginTransaction()
                .replace(
                        //Replace obu__fragment_content with the desired fragment
                        R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(), EditAlertSettingFragment.class.getName(), getIntent().getExtras())
                )
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Alert Settings Change Screen";
    }
}
