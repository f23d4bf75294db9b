/*
 * Hosts the account settings screen: a menu activity whose content area holds an
 * AccountSettingsFragment built from the intent extras, with a localized title and its own
 * analytics name.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class AccountSettingsActivity extends DelphiMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after recreation the restored fragment is kept. The intent
        // extras become its arguments.
        if (savedInstanceState == null) {
        // The fragment goes on the back stack, so Back pops it first. commitAllowingStateLoss
        // still commits when state has already been saved, but such a transaction can be lost if
        // the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.obu__fragment_content,
                Fragment.instantiate(
                        getApplicationContext(),
                        AccountSettingsFragment.class.getName(),
                        getIntent().getExtras())
        ).addToBackStack(null)
                .commitAllowingStateLoss();
        }
        //------------------------
        // SET TITLE
        //------------------------
        this.setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_accountSettingsButton), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Account Settings Screen";
    }

}
