/*
 * Hosts ObuDetailFragment for one module. startActivity packs the obuId and obuIsPremium extras,
 * and onCreate passes those extras to the fragment as its arguments on first creation.
 * onActivityResult relays results from screens opened by the fragment: it either flags the
 * fragment to reload its hotspot configuration or passes a result back to this activity's caller
 * and closes.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class ObuDetailActivity extends DelphiMenuActivity {

    public static void startActivity(Context context, String obuId, boolean obuIsPremium) {
        Intent intent = new Intent(context, ObuDetailActivity.class);
        intent.putExtra("obuId", obuId);
        intent.putExtra("obuIsPremium", obuIsPremium);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the FragmentManager restores the existing
        // fragment, and replacing it would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.obu__fragment_content, Fragment.instantiate(getApplicationContext(), ObuDetailFragment.class.getName(), getIntent().getExtras()))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 with RESULT_OK sets the fragment's reload flag, which its next
        // onResume consumes by refetching the hotspot configuration. Any other result code for
        // 1000 does nothing.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
                if (fragment != null & fragment instanceof ObuDetailFragment) {
                    ((ObuDetailFragment)fragment).setShouldReloadObuConfig(true);
                }
            }
        }
        else if (requestCode == 1) {
            // For request code 1 the returned data is forwarded with result code 1 to whoever
            // started this activity, and the activity then closes.
            this.setResult(1, data);
            this.finish();
        }
    }

    /**
     * Override this method to set the analytics tracking screen name.
     *
     * @return The screen name
     */
    @Override
    protected String getAnalyticsScreenName() {
        return "Module Detail Screen";
    }
}
