/*
 * Opens the alert settings screen for a vehicle and an alert category, and hosts an
 * AlertsSettingsFragment that receives the launch extras as its arguments. The static
 * startActivity builds the intent, and onCreate adds the fragment only when the container is
 * empty.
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

public class AlertsSettingsActivity extends DelphiMenuActivity {

    /**
     * Each extra is added only when its value is non-null and non-empty, so a missing value leaves
     * its key absent rather than present and blank. The category name is sent under the
     * displayName key.
     */
    public static void startActivity(Context context, String vehicleId, String category, String categoryName) {
        Intent intent = new Intent(context, AlertsSettingsActivity.class);
        if (!TextUtils.isEmpty(vehicleId)) {
            intent.putExtra("vehicleId", vehicleId);
        }
        if (!TextUtils.isEmpty(category)) {
            intent.putExtra("category", category);
        }
        if (!TextUtils.isEmpty(categoryName)) {
            intent.putExtra("displayName", categoryName);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment into the
        // container, and it is found here.
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);

        if (fragment == null) {
            // Don't create fragment if one already exists
            // ie: Created after a device orientation changed
            fm.beginTransaction()
                    .add(R.id.obu__fragment_content,
                            Fragment.instantiate(
                                    getApplicationContext(),
                                    AlertsSettingsFragment.class.getName(),
                                    getIntent().getExtras())
                    ).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Alert Settings Screen";
    }

}
