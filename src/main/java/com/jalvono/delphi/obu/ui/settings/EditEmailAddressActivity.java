package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class EditEmailAddressActivity extends DelphiMenuActivity {

	public static void startActivity(Context context) {		
		context.startActivity(new Intent(context, EditEmailAddressActivity.class));		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Runs only on first creation; on recreation the fragment manager restores the fragment.
        // The intent extras become the fragment's arguments. Back leaves the activity directly.
        // Committing allows state loss, so it does not throw after state is saved.
        if (savedInstanceState == null) {
        getSupportFragmentManager()
		.beginTransaction()
		.replace(
				R.id.obu__fragment_content,
				Fragment.instantiate(getApplicationContext(), EditEmailAddressFragment.class.getName(), getIntent().getExtras()))
		.addToBackStack(null)
		.commitAllowingStateLoss();
        }
		
		// The title is set only once the toolbar has rendered.
		setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_accountSettings_userSettings_emailSettings_pageTitle), null);
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Email Change Settings Screen";
	}		
}
