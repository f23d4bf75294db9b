/*
 * Hosts BluetoothSettingsFragment inside the menu activity shell. startActivity stores the vehicle
 * id under the extra key "VEHICLE_ID". onCreate passes all intent extras to the fragment as its
 * arguments, so that key is what the fragment receives. The fragment is added only when the
 * content container is empty, which keeps a restored fragment after recreation.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class BluetoothSettingsActivity extends DelphiMenuActivity
{

    /**
     * No check is made here; any int, including 0, is passed on as the vehicle id.
     */
    public static void startActivity(Context context, int selectedVehicleId)
    {
        Intent intent = new Intent(context, BluetoothSettingsActivity.class);
        intent.putExtra("VEHICLE_ID", selectedVehicleId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);

        if (fragment == null)
        {
            // have to manually forward the intent extras to the fragment here, since we're passing in the name of the class
            fm.beginTransaction().add(R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), BluetoothSettingsFragment.class.getName(), this.getIntent().getExtras())).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        // Screen name reported to analytics for this activity.
        return "Bluetooth Settings Screen";
    }

}
