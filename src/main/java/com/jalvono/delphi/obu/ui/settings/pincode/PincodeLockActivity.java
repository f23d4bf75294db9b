/*
 * Hosts PincodeLockFragment, records an analytics screen view for the requested operation, and
 * blocks the back key unless cancelling was allowed. getIntent builds the launch intent with the
 * operation and allow-cancel extras. onCreate reads those extras and passes the same bundle to the
 * fragment as its arguments, and keypad button views are forwarded to the fragment.
 */
package com.jalvono.delphi.obu.ui.settings.pincode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

/**
 * Hosts the pincode entry fragment.
 */
public class PincodeLockActivity extends DelphiActivity {

	private Fragment fragment;

	@Inject
	PincodeManager pincodeManager;

	private boolean allowCancel;

	@Inject
	private Tracker tracker;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
	 */
	public static Intent getIntent(final Context activity, final String pincodeOperation, final boolean allowCancel) {
		Intent i = new Intent(activity, PincodeLockActivity.class);
		i.putExtra("PincodeOperation.KEY", pincodeOperation);
		i.putExtra("PINCODE_FLAG_ACTIVITY_ALLOW_CANCEL", allowCancel);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pincode_lock_activity);
		final Bundle b = getIntent().getExtras();

		// Missing extras or a "CHALLENGE_PINCODE" operation are tracked as the challenge screen;
		// any other operation is tracked as the settings screen.
		if (b != null && b.containsKey("PincodeOperation.KEY")) {
			final String pincodeOperation = b.getString("PincodeOperation.KEY");
			if (!TextUtils.isEmpty(pincodeOperation) && pincodeOperation.equals("CHALLENGE_PINCODE")) {
				tracker.send(new AppView("Pincode Challenge Screen"));
			} else {
				tracker.send(new AppView("Pincode Settings Screen"));
			}
		} else {
			tracker.send(new AppView("Pincode Challenge Screen"));
		}
		addFragment(b);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The pincode manager is notified on every pause of this activity.
		pincodeManager.onPause(this);
	}

	public void addFragment(final Bundle b) {
		if (b != null) {
			// allowCancel stays false when there are no extras or the flag is absent.
			allowCancel = b.getBoolean("PINCODE_FLAG_ACTIVITY_ALLOW_CANCEL", false);
		}
		FragmentManager m = getSupportFragmentManager();
		fragment = m.findFragmentById(R.id.obu__fragment_content);
		// After recreation the existing fragment is found in the container, so it is not added
		// twice and keeps its original arguments.
		if (null == fragment) {
			fragment = new PincodeLockFragment();
			fragment.setArguments(b);
			m.beginTransaction().add(R.id.obu__fragment_content, fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Does nothing until addFragment has set the fragment.
	 */
	public void pincodeButtonClick(final View view) {
		if (null != fragment) {
			((PincodeLockFragment) fragment).pincodeButtonClick(view);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the back key here stops the user from leaving the pincode screen when
		// cancelling is not allowed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!allowCancel)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
