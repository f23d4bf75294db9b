/*
 * Opens the vehicle detail settings screen with a VehicleInfo and an integer mode as extras. On
 * first creation it puts a VehicleDetailSettingsFragment, built from the intent's extras, into the
 * content container.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.settings.VehicleInfo;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class VehicleDetailSettingsActivity extends DelphiMenuActivity {

    public static void startActivity(Context context, VehicleInfo vehicleInfo, int mode) {
        Intent intent = new Intent(context, VehicleDetailSettingsActivity.class);
        intent.putExtra("VEHICLE_INFO", vehicleInfo);
        intent.putExtra("MODE", mode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // USER_ID is written into the intent before its extras are copied into the fragment
        // arguments. The fragment therefore receives it alongside VEHICLE_INFO and MODE.
        getIntent().putExtra("USER_ID", getAuthenticatedUserId());
        FragmentManager fm = getSupportFragmentManager();

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
        fm.beginTransaction()
                .replace(R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(),
                                VehicleDetailSettingsFragment.class.getName(), getIntent().getExtras()))
                .addToBackStack(null).commitAllowingStateLoss();
        }
    }
}
