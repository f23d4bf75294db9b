/*
 * Hosts RoadsideAssistanceFragment in the menu-loader content area with the navigation list turned
 * off. The launching intent's extras are passed on unchanged as the fragment's arguments, and the
 * title is updated with the vehicle id.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class RoadsideAssistanceActivity extends DelphiMenuLoaderActivity {
	private String vehicleId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationList(false);
	}
	
	@Override
	public void addFragment(Bundle savedInstanceState) {
		// vehicleId is read only from saved state, so on a first launch it is still null when the
		// title is updated.
		if (savedInstanceState != null) {
			this.vehicleId = savedInstanceState.getString("vehicleId");
		}
		updateActivityTitleWithSelectedVehicleId(vehicleId, true);
		// replace keeps a single fragment in the container when this runs again.
		// commitAllowingStateLoss lets the commit go through even after state is saved, though
		// that change may then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.obu__fragment_content, Fragment
                .instantiate(getApplicationContext(), RoadsideAssistanceFragment.class.getName(), getIntent().getExtras()))
                .commitAllowingStateLoss();
	}
}
