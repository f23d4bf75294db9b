/*
 * Screen that shows vehicle alerts inside the menu-loader base activity. addFragment stores the
 * user and vehicle ids from the fragment arguments before it runs the managed fragment
 * transaction. loadMaintenanceFragment later reuses those stored ids to open the maintenance
 * detail fragment for one formatted alert, so it depends on addFragment having run first.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.os.Bundle;

import com.jalvono.delphi.obu.ui.navdrawer.BackStackNavUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class VehicleAlertActivity extends DelphiMenuLoaderActivity {

	private String userId;
	private String vehicleId;

	@Override
	protected String getAnalyticsScreenName() {
		return "Vehicle Alert Screen";
	}

	@Override
	public void addFragment(Bundle fragargs) {
		// When fragargs is null the ids keep their earlier values, which are null on a fresh
		// instance.
		if (fragargs != null) {
			userId = fragargs.getString("userId");
			vehicleId = fragargs.getString("vehicleId");
		}

		BackStackNavUtil.doManagedFragmentTransaction(this, this.getBaseContext(), getSupportFragmentManager(), VehicleAlertFragment.class.getName(), VehicleMaintenanceDetailFragment.class.getName(), fragargs);
	}

	/**
	 * Load the maintenance detail fragment.
	 *
	 * @param item object to use for formatting.
	 */
	public void loadMaintenanceFragment(VehicleAlertFormatted item) {
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putString("vehicleId", vehicleId);
		// The alert goes in as a Parcelable, so VehicleAlertFormatted's writeToParcel and parcel
		// constructor carry it into the detail fragment.
		args.putParcelable("com.jalvono.delphi.extra.VehicleAlertFormatted.object", item);
		// The detail screen is opened with the navigation drawer turned off, and back navigation
		// is enabled before the transaction runs.
		args.putBoolean("useNavigationDrawer", false);

		enableBackNavigation(true);

		BackStackNavUtil.doDetailFragmentTransaction(this.getBaseContext(), getSupportFragmentManager(), VehicleMaintenanceDetailFragment.class.getName(), args);
	}

}
