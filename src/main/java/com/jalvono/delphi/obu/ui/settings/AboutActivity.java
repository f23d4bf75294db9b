/*
 * Hosts the about screen: a menu activity whose content area holds an AboutFragment, with a
 * localized page title and its own analytics screen name.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class AboutActivity extends DelphiMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after recreation the restored fragment is kept. The intent
        // extras become the fragment's arguments.
        if (savedInstanceState == null) {
        // The transaction goes on the back stack, so Back first pops the fragment.
        // commitAllowingStateLoss commits even if state was already saved, but such a commit can
        // be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.obu__fragment_content,
                Fragment.instantiate(
                        getApplicationContext(),
                        AboutFragment.class.getName(),
                        getIntent().getExtras())
        ).addToBackStack(null)
                .commitAllowingStateLoss();
        }

        //------------------------
        // SET TITLE
        //------------------------
        this.setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_aboutButton), null);

    }

    @Override
    protected String getAnalyticsScreenName() {
        return "About Screen";
    }
}
