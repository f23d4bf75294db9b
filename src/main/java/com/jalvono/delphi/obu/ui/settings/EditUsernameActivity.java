/*
 * Hosts the username settings fragment under the menu activity, passes the intent extras on as the
 * fragment's arguments, sets the page title and offers a static helper that launches the activity.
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

public class EditUsernameActivity extends DelphiMenuActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentManager fragmentManager = getSupportFragmentManager();
    // The fragment is added only on first creation. commitAllowingStateLoss lets the commit go
    // through even after state is saved, and addToBackStack puts this replacement on the back
    // stack.
    if (savedInstanceState == null) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      final Fragment fragment = Fragment.instantiate(getApplicationContext(),
          EditUsernameFragment.class.getName(), getIntent().getExtras());
      transaction.replace(R.id.obu__fragment_content, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
    // The title is set on every creation, including after recreation.
    setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_settings_accountSettings_userSettings_usernameSettings_pageTitle), null);
  }

  @Override
  protected String getAnalyticsScreenName() {
    return "Username Change Settings Screen";
  }

  /**
   * Starts this activity from any context with an intent that carries no extras, so the fragment
   * gets no arguments.
   */
  public static void startActivity(final Context context) {
    context.startActivity(new Intent(context, EditUsernameActivity.class));
  }
}
