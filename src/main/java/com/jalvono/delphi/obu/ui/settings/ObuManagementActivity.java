package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

/**
 * Hosts ObuManagementFragment and passes this activity's intent extras on as the fragment's
 * arguments.
 */
public class ObuManagementActivity extends DelphiMenuActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ObuManagementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment replaces the container content on first creation; after recreation
        // the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), ObuManagementFragment.class.getName(), getIntent().getExtras()))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        // The title is applied only after the toolbar has rendered.
        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_accountSettings_vehicleDiagnosticManagementButton), null);
    }

    /**
     * Override this method to set the analytics tracking screen name.
     *
     * @return The screen name
     */
    @Override
    protected String getAnalyticsScreenName() {
        return "Module Management Screen";
    }
}
