/*
 * Opens the vehicle details screen for a vehicle id passed as the string extra "VEHICLE_ID". It
 * hosts a VehicleDetailFragment whose arguments are the launching intent's extras.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class VehicleDetailActivity extends DelphiMenuActivity {

    public static void startActivity(Context context, String vehicleId) {
        Intent intent = new Intent(context, VehicleDetailActivity.class);
        intent.putExtra("VEHICLE_ID", vehicleId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);

        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when the container is empty. This keeps two copies from stacking.
        if (fragment == null) {
            fragment = Fragment.instantiate(getApplicationContext(),
                    VehicleDetailFragment.class.getName(), getIntent().getExtras());
            fm.beginTransaction().add(R.id.obu__fragment_content, fragment).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Vehicle Details Settings Screen";
    }

}
