/*
 * Hosts the trip map screen. getIntent puts the trip id into an Intent, and addFragment copies it
 * into the fragment arguments and shows a TripDetailMapFragment with a fade animation when the
 * Google Maps provider is in use.
 */
package com.jalvono.delphi.obu.ui.status.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class TripDetailMapActivity extends DelphiMenuLoaderActivity {

	public TripDetailMapActivity() {
		super();
	}

	public static Intent getIntent(Context context, long tripId) {
		Intent intent = new Intent(context, TripDetailMapActivity.class);
		intent.putExtra("tripId", tripId);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationList(false);
	}

	@Override
	public void addFragment(Bundle bundle) {
		// A null bundle is replaced with an empty one; the map fragment then finds no userId and
		// throws in onCreate.
		if (bundle == null)
			bundle = new Bundle();
		else { // show the selected vehicle in the title
			String vehicleId = bundle.getString("vehicleId");
			updateActivityTitleWithSelectedVehicleId(vehicleId, true);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// A missing extra defaults to 0, which the fragment rejects as an invalid tripId.
		bundle.putLong("tripId", getIntent().getLongExtra("tripId", 0));
		// With any other map provider no fragment is added, and the empty transaction is still
		// committed.
		if (usingGoogleMapsProvider()) {
			ft.replace(R.id.obu__fragment_content, TripDetailMapFragment.newInstance(bundle));
		}
		// Lets the transaction commit even after the activity state has been saved.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Trip Map Screen";
	}
}
