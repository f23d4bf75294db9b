/*
 * Shows the keyless configuration or pairing web page in a KeyfobConfigFragment, without the
 * navigation list. The page URL comes from the launching intent and is handed on as a fragment
 * argument. When the page reports completion, keylessConfigProcessComplete sets RESULT_OK and
 * finishes. KeyfobActivity starts this activity with request code 1 and restarts its monitoring on
 * return. The home button stops page loading, then pops the back stack or finishes.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * Activity to display/manage the configure/pair process for keyfob.
 */
public class KeyfobConfigActivity extends DelphiMenuLoaderActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationList(false);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Keyfob Config Screen";
    }

    /**
     * bundle must not be null here, because it is read before insertUrlIntoBundle's null check.
     * Any existing fragment is removed and a new one is added with a fade, so each call reloads
     * the page.
     */
    @Override
    public void addFragment(Bundle bundle) {
        String baseTitle = bundle.getString("vehicleId");
        updateActivityTitleWithSelectedVehicleId(baseTitle, true);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = new KeyfobConfigFragment();
        // Copies the intent's "url" extra into the arguments under the same key, which the
        // fragment reads in onCreate.
        insertUrlIntoBundle(bundle);
        fragment.setArguments(bundle);
        ft.add(R.id.obu__fragment_content, fragment);
        ft.commitAllowingStateLoss();
    }

    private void insertUrlIntoBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.putString(KeyfobConfigFragment.URL, getIntent().getStringExtra(KeyfobConfigFragment.URL));
        }
    }

    /**
     * Called from KeyfobConfigJSInterface when the page calls keylessComplete.
     */
    @SuppressWarnings("unused")
    public void keylessConfigProcessComplete() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Loading is stopped before leaving so the page does no more work while the screen
                // goes away.
                KeyfobConfigFragment f = (KeyfobConfigFragment) getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
                if (f != null) {
                    f.stopWebViewContentLoading();
                }

                if (getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    this.finish();
                }

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
