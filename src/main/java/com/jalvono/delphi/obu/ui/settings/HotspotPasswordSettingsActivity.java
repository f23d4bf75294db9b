/*
 * Opens the hotspot password settings screen for one OBU. startActivity launches it for a result
 * with request code 1002 and passes the OBU id as an extra. On a first creation only, onCreate
 * forwards those extras as arguments to a new HotspotPasswordSettingsActivityFragment in the
 * content container, added to the back stack. The title is set on every creation, including after
 * a recreation, since it is outside that check.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class HotspotPasswordSettingsActivity extends DelphiMenuActivity {

    /**
     * The caller must be an Activity because a result is expected; its onActivityResult receives
     * request code 1002.
     */
    public static void startActivity(final Activity context, String obuId) {
        Intent intent = new Intent(context.getApplicationContext(), HotspotPasswordSettingsActivity.class);
        intent.putExtra("obuId", obuId);
        context.startActivityForResult(intent, 1002);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {	    
	    super.onCreate(savedInstanceState);	    

    	if (savedInstanceState == null) {
    		Bundle extras = getIntent().getExtras();
    		FragmentManager fragmentManager = getSupportFragmentManager();
    		FragmentTransaction ft = fragmentManager.beginTransaction().replace(
	        		R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), HotspotPasswordSettingsActivityFragment.class.getName(), extras)
	        ).addToBackStack(null);
	    	ft.commitAllowingStateLoss();
    	}
    	
    	setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_wifi_hotspot_password), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
    	return "Hotspot Password Settings Screen";
    }
}
