/*
 * Hosts the vehicle make, model, VIN and year form. The extras of the starting intent, including
 * the selected vehicle id, become the fragment's arguments.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class VehicleIdentificationSettingActivity extends DelphiMenuActivity {

	/**
	 * Puts the id under "vehicleId", the key that VehicleIdentificationSettingFragment reads from
	 * its arguments.
	 */
	public static void startActivity(Context context, String selectedVehicleId) {
		final Intent intent = new Intent(context,
				VehicleIdentificationSettingActivity.class);
		intent.putExtra("vehicleId", selectedVehicleId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// Only on first creation; after recreation the restored fragment is kept. The intent
		// extras become the fragment's arguments.
		if (savedInstanceState == null) {
		// replace swaps out whatever is in the container, and the transaction goes on the back
		// stack.
		fm.beginTransaction()
				.replace(
						R.id.obu__fragment_content,
						Fragment.instantiate(getApplicationContext(),
								VehicleIdentificationSettingFragment.class
										.getName(), getIntent().getExtras()))
				.addToBackStack(null).commitAllowingStateLoss();
		}

		// Runs on every creation, so the toolbar title is set again after recreation.
		setTitlesAndFontAfterToolbarRendered(
				getString(R.string.obu__page_settings_vehicleSettings_vehicleInformationHeading),
				null);
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Vehicle ID Screen";
	}
}
