/*
 * Hosts ThirdPartyReportFragment for one vehicle under the third-party sharing title. Callers use
 * the static startActivity helper, which passes the vehicle id as an extra. onCreate forwards the
 * extras as the fragment's arguments.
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

public class ThirdPartyReportActivity extends DelphiMenuActivity {

  public static void startActivity(Context context, String selectedVehicleId) {
    Intent intent = new Intent(context, ThirdPartyReportActivity.class);
    // The extra is added only for a non-empty id. Without it, the fragment's vehicleId stays null.
    if (!TextUtils.isEmpty(selectedVehicleId)) {
      intent.putExtra("selectedVehicle", selectedVehicleId);
    }
    context.startActivity(intent);
  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fm = this.getSupportFragmentManager();
		
		Fragment fragment = fm.findFragmentById(R.id.obu__fragment_content);
		// The fragment is added only on first creation; after recreation the restored one is kept.
		// With this one back stack entry, Back closes the activity (DelphiMenuActivity).
		if(fragment == null){
			fm.beginTransaction().add(
				R.id.obu__fragment_content,
				Fragment.instantiate(getApplicationContext(), ThirdPartyReportFragment.class.getName(), 
				getIntent().getExtras())
				)
				.addToBackStack(null)
				.commitAllowingStateLoss();
		}

    // Runs on every creation, whether or not the fragment was added, so the title is set again
    // after a recreation.
    setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__common_sendToThirdParty), null);
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Third Party Reports Screen";
	}

}
