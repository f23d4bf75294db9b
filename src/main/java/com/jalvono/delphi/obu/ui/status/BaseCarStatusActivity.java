/*
 * Dashboard screen that hosts BaseCarStatusFragment inside the navigation-drawer activity and
 * reports "Dashboard Screen" as its analytics name.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class BaseCarStatusActivity extends DelphiMenuLoaderActivity
		implements ActionBar.OnNavigationListener {
	public static void startActivity(Context context) {
		Intent intent = new Intent(context,BaseCarStatusActivity.class);
		// The new-task flag lets this be started from a non-activity context such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Indicate that we want the navigation drawer displayed after onCreate
		// is finished
		getIntent().putExtra("useNavigationDrawer", true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void addFragment(Bundle extras) {
		// The replace keeps at most one dashboard fragment in the content container, and
		// commitAllowingStateLoss avoids an exception if state was already saved.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.obu__fragment_content,
						Fragment.instantiate(getApplicationContext(),
								BaseCarStatusFragment.class.getName(), extras))
				.commitAllowingStateLoss();
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Dashboard Screen";
	}
}
