/*
 * Hosts the password settings fragment under the menu activity, passes the intent extras on as the
 * fragment's arguments and sets the page title.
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

public class EditPasswordActivity extends DelphiMenuActivity {
  
  /**
   * Helper method to start the edit password activity.
   */
  public static void startActivity(final Context context) {
    context.startActivity(new Intent(context, EditPasswordActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      final Fragment fragment = Fragment.instantiate(getApplicationContext(),
          EditPasswordFragment.class.getName(), getIntent().getExtras());
      // commitAllowingStateLoss lets the commit go through even after state is saved.
      transaction.replace(R.id.obu__fragment_content, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
    // The title is set on every creation, including after recreation.
    setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_accountSettings_userSettings_passwordSettings_pageTitle), null);
  }

  @Override
  protected String getAnalyticsScreenName() {
    // Name returned to the base activity for analytics.
    return "Password Change Settings Screen";
  }
}
