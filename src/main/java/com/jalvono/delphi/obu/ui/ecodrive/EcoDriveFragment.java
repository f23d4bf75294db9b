package com.jalvono.delphi.obu.ui.ecodrive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalvono.delphi.obu.ui.DelphiRoboFragment;

public abstract class EcoDriveFragment extends DelphiRoboFragment {

	/**
	 * Static, so every EcoDrive fragment shares the most recently attached activity. It stays null
	 * until some fragment's onAttach runs, and is cleared once no EcoDrive fragment is attached.
	 */
	protected static EcoDriveActivity parentActivity;

	private static int attachedCount;

	public interface OnFragmentInteractionListener {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (EcoDriveActivity) activity;
		attachedCount++;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (--attachedCount <= 0) {
			attachedCount = 0;
			parentActivity = null;
		}
	}

	/**
	 * Does nothing before the view exists. GONE also frees the space in the layout.
	 */
	public void setVisible(boolean visibility) {
		if (getView() != null) {
			if (visibility)
				getView().setVisibility(View.VISIBLE);
			else
				getView().setVisibility(View.GONE);
		}
	}

	/**
	 * The view must already have layout params, which means it is attached to a parent; otherwise
	 * this throws.
	 */
	public void setHeight(int newHeight) {
		View view = getView();

		if (view != null) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = newHeight;
			view.setLayoutParams(layoutParams);

			view.requestLayout();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
