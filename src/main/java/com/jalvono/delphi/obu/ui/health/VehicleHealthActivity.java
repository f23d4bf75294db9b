/*
 * Hosts the vehicle health list and its detail screen on the menu-loading activity base.
 * addFragment stores the user and vehicle ids from the incoming bundle, merges the launch intent's
 * extras into that bundle, and passes the list and detail fragment class names to
 * BackStackNavUtil. loadDetailFragment later reuses the stored ids when the adapter opens one
 * entry's detail.
 */
package com.jalvono.delphi.obu.ui.health;

import android.os.Bundle;

import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.ui.navdrawer.BackStackNavUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class VehicleHealthActivity extends DelphiMenuLoaderActivity {

	private String userId;
	private String vehicleId;


	@Override
	public void addFragment(Bundle bundle) {
		if (bundle != null) {
			userId = bundle.getString("userId");
			vehicleId = bundle.getString("vehicleId");
			// Extras are merged only when a bundle was passed; with a null bundle the ids stay
			// unset and the transaction receives null.
			Bundle launchBundle = getIntent().getExtras();
			if (launchBundle != null) {
				bundle.putAll(launchBundle);
			}
		}
		BackStackNavUtil.doManagedFragmentTransaction(VehicleHealthActivity.this, getBaseContext(), getSupportFragmentManager(), VehicleHealthFragment.class.getName(), VehicleHealthDetailFragment.class.getName(), bundle);
	}

	public void loadDetailFragment(VehicleHealthFormatted vehicleHealthFormatted) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.jalvono.delphi.extra.vehicleHealthFormatted.object", vehicleHealthFormatted);
		bundle.putString("userId", userId);
		bundle.putString("vehicleId", vehicleId);
		enableBackNavigation(true);
		BackStackNavUtil.doDetailFragmentTransaction(getBaseContext(), getSupportFragmentManager(), VehicleHealthDetailFragment.class.getName(), bundle);
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Health Screen";
	}
}
