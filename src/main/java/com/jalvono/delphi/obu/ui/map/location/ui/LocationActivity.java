package com.jalvono.delphi.obu.ui.map.location.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * Map of the user's vehicles, with the vehicle spinner in the action bar. The location fragment
 * sends the analytics screen view itself.
 */
public class LocationActivity extends DelphiMenuLoaderActivity {

    /**
     * Called for each current vehicle update; the fragment is replaced with one for the new vehicle.
     */
    @Override
    public void addFragment(Bundle bundle) {
        // The fragment builds its Google API client only with "LocationOptions" set, and asks for
        // the map once that client connects or fails to connect.
        bundle.putBoolean("LocationOptions", true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Without the Google Maps provider no fragment is added.
        if (usingGoogleMapsProvider()) {
            ft.replace(R.id.obu__fragment_content, GoogleLocationFragment.newInstance(bundle));
        }
        ft.commitAllowingStateLoss();
    }
}
