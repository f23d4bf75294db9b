/*
 * Hosts BluetoothAuthorizationActionFragment inside the menu activity shell. startActivity checks
 * the device id and vehicle id before building the intent. onCreate then hands the intent extras
 * unchanged to the fragment as its arguments. The extra keys "bluetoothDeviceId" and "vehicleId"
 * therefore have to match the keys the fragment reads.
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

import roboguice.util.Ln;

public class BluetoothAuthorizationActionActivity extends DelphiMenuActivity {

    /**
     * Logs and returns without starting anything when the device id is null or empty, or when the
     * vehicle id is 0; negative ids are not rejected.
     */
    public static void startActivity(Context context, String bluetoothDeviceId, int vehicleId) {
        if (TextUtils.isEmpty(bluetoothDeviceId)) {
            Ln.e("BluetoothAuthorizationActionActivity >> You must provide a bluetooth device id");
            return;
        }

        if (vehicleId == 0) {
            Ln.e("BluetoothAuthorizationActionActivity >> You must provide a valid vehicle id");
            return;
        }

        Intent intent = new Intent(context, BluetoothAuthorizationActionActivity.class);
        intent.putExtra("bluetoothDeviceId", bluetoothDeviceId);
        intent.putExtra("vehicleId", vehicleId);
        context.startActivity(intent);
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the content container is empty, so after a recreation
        // the restored fragment is kept and no second copy is stacked.
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);

        if (fragment == null) {
            // have to manually forward the intent extras to the fragment here, since we're passing in the name of the class
            fm.beginTransaction().add(R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), BluetoothAuthorizationActionFragment.class.getName(), getIntent().getExtras())).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Screen name reported to analytics for this activity.
        return "Bluetooth Settings Auth Screen";
    }
}
