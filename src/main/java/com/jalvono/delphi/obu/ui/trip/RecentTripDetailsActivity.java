/*
 * Hosts the trip details screen. onCreate turns off the navigation list. addFragment reads the
 * vehicle id from the given bundle, updates the title, and adds a RecentTripDetailsFragment whose
 * arguments are that same bundle.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class RecentTripDetailsActivity extends DelphiMenuLoaderActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setNavigationList(false);
        
        
    }
	
    @Override
    protected String getAnalyticsScreenName() {
        return "Trip Details Screen";
    }
    
	@Override
	public void addFragment(Bundle savedInstanceState) {

		// The bundle must be non-null here, or getString throws; its "vehicleId" entry drives the
		// title.
		String vehicleId = savedInstanceState.getString("vehicleId");
		updateActivityTitleWithSelectedVehicleId(vehicleId, true );
		
		FragmentManager fm = getSupportFragmentManager();        
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);
        
        // The fragment is added only when the content container is empty, so a fragment already
        // restored there is not added twice; commitAllowingStateLoss lets the commit run even
        // after state was saved.
        if ( fragment == null ) {
	        fragment = new RecentTripDetailsFragment();
	        fragment.setArguments(savedInstanceState);
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.add( R.id.obu__fragment_content, fragment);
	        ft.addToBackStack(null);
	        ft.commitAllowingStateLoss();
        }
		
	}
	
	
}
