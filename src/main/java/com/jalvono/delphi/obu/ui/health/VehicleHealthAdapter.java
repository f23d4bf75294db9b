/*
 * Renders each vehicle health entry as a list row showing title, code, date and time, and links
 * rows that have a customer action to the activity's detail screen. getView reuses convertView
 * when one is given, otherwise inflates the item layout, then fills the row from getItem. Rows get
 * their own click listener rather than using the list's item clicks, because isEnabled reports
 * every position as disabled.
 */
package com.jalvono.delphi.obu.ui.health;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.util.ResourceUtil;

import java.util.List;

public class VehicleHealthAdapter extends ArrayAdapter<VehicleHealthFormatted> {
	private List<VehicleHealthFormatted> data;
	private VehicleHealthActivity vehicleHealthActivity;
	private int itemResId;

	public VehicleHealthAdapter(VehicleHealthActivity vehicleHealthActivity, int itemResId, List<VehicleHealthFormatted> data) {
		super(vehicleHealthActivity, itemResId, data);
		this.data = data;
		this.vehicleHealthActivity = vehicleHealthActivity;
		this.itemResId = itemResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the item layout's root layout params are not
			// resolved against the list.
			v = inflater.inflate(itemResId, null);
		}

		final VehicleHealthFormatted item = getItem(position);
		if (item != null) {
			((TextView) v.findViewById(R.id.vehicle_health_fragment_list_item_dtc_description)).setText(item.getTitle());

			// Some DTCs have no related code, thus we display "N/A" instead of a code.
			if (TextUtils.isEmpty(item.getCode())) {
				((TextView) v.findViewById(R.id.vehicle_health_fragment_list_item_dtc_code)).setText(ResourceUtil.getStringResourceByName(getContext(), "obu__page_dashboard_health_dtcNotApplicable"));
			} else {
				((TextView) v.findViewById(R.id.vehicle_health_fragment_list_item_dtc_code)).setText(item.getCode());
			}

			((TextView) v.findViewById(R.id.vehicle_health_fragment_list_item_dtc_date)).setText(item.getDate());
			((TextView) v.findViewById(R.id.vehicle_health_fragment_list_item_dtc_time)).setText(item.getTime());

			// The arrow marks which rows have detail content: an empty or null customer action
			// hides it, and only rows with an action get a listener that opens the detail
			// fragment.
			final ImageView rightArrow = ((ImageView) v.findViewById(R.id.vehicle_health_fragment_list_item_right_arrow));
			if (TextUtils.isEmpty(item.getCustomerAction())) {
				rightArrow.setVisibility(View.INVISIBLE);
				v.setClickable(false);
			} else {
				rightArrow.setVisibility(View.VISIBLE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vehicleHealthActivity.loadDetailFragment(item);
					}
				});
			}
		}
		return v;
	}

	/**
	 * Every row reports disabled, so the list's own selection and item-click handling stay off and
	 * the per-row listener from getView is what opens a detail.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public List<VehicleHealthFormatted> getData() {
		return data;
	}
}
