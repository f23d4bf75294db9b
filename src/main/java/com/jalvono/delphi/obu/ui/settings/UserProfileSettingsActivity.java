/*
 * Opens the user settings screen. A static helper starts it, and on first creation it puts a user
 * profile settings fragment into the shared content container, with the authenticated user's id as
 * a "userId" argument. The toolbar title is then set to the user settings string.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class UserProfileSettingsActivity extends DelphiMenuActivity {

    /**
     * Builds an explicit intent with no extras, because the screen reads the user id from the
     * authenticated session.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UserProfileSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = new Bundle();
        data.putString("userId", getAuthenticatedUserId());

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
        // replace swaps out any fragment already in the container, and commitAllowingStateLoss
        // lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(),
                                UserProfileSettingsFragment.class.getName(), data))
                .addToBackStack(null).commitAllowingStateLoss();
        }

        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_accountSettings_userSettings), null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "User Settings Screen";
    }

}
