/*
 * Hosts the one-time trip report screen: startActivity builds the intent, and onCreate places
 * OneTimeReportFragment in the content container and sets the toolbar title.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class OneTimeReportActivity extends DelphiMenuActivity {

  public static void startActivity (Context context, String selectedVehicleId) {
    final Intent intent = new Intent (context, OneTimeReportActivity.class);
    // The extra is added only for a non-empty id, so the fragment gets no "selectedVehicle" key
    // for null or "".
    if(!TextUtils.isEmpty(selectedVehicleId)){
      intent.putExtra("selectedVehicle", selectedVehicleId);
    }
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FragmentManager fm = getSupportFragmentManager();
    Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);
    // A fragment already in the container after recreation is reused, so no duplicate is added.
    if (fragment == null) {
      // The intent's extras, including any selected vehicle, become the fragment's arguments.
      fragment = Fragment.instantiate(getApplicationContext(), OneTimeReportFragment.class.getName(), getIntent ().getExtras ());
      fm.beginTransaction()
              .add(R.id.obu__fragment_content, fragment)
              .addToBackStack(null)
              .commitAllowingStateLoss();
    }

    setTitlesAndFontAfterToolbarRendered (getString(R.string.obu__page_settings_csvReport_oneTimeTripReport), null);
  }

  @Override
  protected String getAnalyticsScreenName() {
    return "One Time Trip Report Screen";
  }
}
