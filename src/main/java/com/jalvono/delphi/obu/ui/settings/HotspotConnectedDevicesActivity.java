/*
 * Hosts the list of devices connected to an OBU's Wi-Fi hotspot. startActivity puts the OBU id in
 * the intent extras. On a first creation only, onCreate passes those extras as arguments to a new
 * HotspotConnectedDevicesFragment placed in the content container. After a recreation, the
 * fragment manager restores the existing fragment instead.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class HotspotConnectedDevicesActivity extends DelphiMenuActivity  {
	
	public static void startActivity (final Context context, String obuId) {
	    Intent intent = new Intent(context, HotspotConnectedDevicesActivity.class);
	    intent.putExtra("obuId", obuId);
	    context.startActivity(intent);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {	    
	    super.onCreate(savedInstanceState);
	    if (savedInstanceState == null) {
    		Bundle extras = getIntent().getExtras();
    		addFragment(extras);
    	}
	}
	
	public void addFragment(Bundle args) {
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	// The transaction goes on the back stack, so pressing back first pops the fragment before
    	// leaving the activity.
    	FragmentTransaction ft = fragmentManager.beginTransaction().replace(
        		R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), HotspotConnectedDevicesFragment.class.getName(), args)
        ).addToBackStack(null);
    	// Committing with state loss allowed means the transaction is not rejected if the
    	// activity's state has already been saved.
    	ft.commitAllowingStateLoss();
    	setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_wifi_hotspot_connected_devices_title), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
    	return "Hotspot Connected Devices Screen";
    }
	
}
