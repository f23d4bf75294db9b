package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class AboutActivity extends DelphiMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every onCreate, including recreation, and replace swaps out any restored
        // fragment. The intent extras become the fragment's arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.obu__fragment_content,
                Fragment.instantiate(
                        getApplicationContext(),
                        AboutFragment.class.getName(),
                        getIntent().getExtras())
        ).addToBackStack(null)
                .commitAllowingStateLoss();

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
