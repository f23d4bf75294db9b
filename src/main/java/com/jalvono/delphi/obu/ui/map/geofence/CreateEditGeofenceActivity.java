/*
 * Activity hosting the geofence create/edit screen inside the menu layout. startActivity nests any
 * caller bundle under the "BUNDLE" extra; onCreate copies those entries into the intent extras and
 * hands the result to CreateEditGeofenceFragment when the Google Maps provider is in use.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class CreateEditGeofenceActivity extends DelphiMenuActivity {
    /**
     * Helper utility for the intent needed for starting this activity.
     *
     * @param context - context used to start the activity
     * @param bundle - optional extras passed on to the fragment
     */
    public static void startActivity(final Context context, Bundle bundle) {
        final Intent intent =
                new Intent(context, CreateEditGeofenceActivity.class);
        if (bundle != null) intent.putExtra("BUNDLE", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setHomeButtonEnabled(true);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already added, so adding it again would make a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras();

            Bundle bundle = getIntent().getBundleExtra("BUNDLE");
            if (bundle != null) {
                // Lifts the nested entries to the top level of the extras so the fragment reads
                // them directly; the nested "BUNDLE" entry stays as well.
                arguments.putAll(bundle);
            }

            // Committing with state loss allowed means the transaction is not rejected if the
            // activity state was already saved; it also goes on the back stack.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.obu__fragment_content,
                            usingGoogleMapsProvider() ? CreateEditGeofenceFragment.newInstance(arguments) : null).
                    addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Geo-fence Create Screen";
    }

    public void setActivityTitle(String title, String description) {
        setTitlesAndFontAfterToolbarRendered(title, description);
    }
}
