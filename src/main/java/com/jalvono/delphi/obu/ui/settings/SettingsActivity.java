/*
 * Hosts SettingsFragment in the content area and passes the intent extras as the fragment's
 * arguments, then sets the toolbar title to Settings.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class SettingsActivity extends DelphiMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// replace runs on every onCreate, so after a recreation the restored fragment is swapped
		// for a new instance.
		SettingsActivity.this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.obu__fragment_content,
						Fragment.instantiate(getApplicationContext(), SettingsFragment.class.getName(), 
						getIntent().getExtras()))
				.commitAllowingStateLoss();

		setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__common_settings), null);

	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Settings Screen";
	}

}
