/*
 * Hosts the odometer setting fragment in the navigation-drawer activity and passes it the vehicle
 * id and current odometer value from the launching intent's extras.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class OdometerSettingActivity extends DelphiMenuLoaderActivity {
    /**
     * The extras set here are the ones OdometerSettingFragment reads; a missing vehicle id makes
     * it throw.
     */
    public static void startActivity(Context context, String vehicleId, int odometerMiles) {
        Intent intent = new Intent(context, OdometerSettingActivity.class);
        intent.putExtra("vehicleId", vehicleId);
        intent.putExtra("odometerMiles", odometerMiles);
        context.startActivity(intent);
    }

    @Override
    public void addFragment(Bundle extras) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(), OdometerSettingFragment.class.getName(), getIntent().getExtras()))
                .commitAllowingStateLoss();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Odometer Setting Screen";
    }
}
