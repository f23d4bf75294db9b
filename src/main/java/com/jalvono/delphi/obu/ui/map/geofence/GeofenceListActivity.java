package com.jalvono.delphi.obu.ui.map.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * Activity showing the list of geofences.
 */
public class GeofenceListActivity extends DelphiMenuLoaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationList(false);
    }

    /**
     * Helper utility for the intent needed for starting this activity.
     *
     * @param context - context used to start the activity
     * @param bundle - optional extras passed on to the fragment
     */
    public static void startActivity(final Context context, Bundle bundle) {
        final Intent intent =
                new Intent(context, GeofenceListActivity.class);
        if (bundle != null) intent.putExtra("BUNDLE", bundle);
        context.startActivity(intent);
    }

    @Override
    public void addFragment(Bundle bundle) {
        // The nested extras are merged into the caller's bundle, which must be non-null. On
        // duplicate keys, the extras' values win.
        Bundle arguments = getIntent().getBundleExtra("BUNDLE");
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        // The fragment is built by class name, with the merged bundle as its arguments. With the
        // back stack entry, Back removes it before the activity closes.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.obu__fragment_content, Fragment.instantiate(this.getApplicationContext(),
                        usingGoogleMapsProvider() ? GeofenceListFragment.class.getName() : null, bundle)).
                addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Geo-fence Screen";
    }

}
