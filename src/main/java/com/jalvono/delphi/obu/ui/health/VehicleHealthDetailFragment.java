/*
 * Shows one vehicle health entry in full and offers dealer and roadside actions for it.
 * onCreateView binds the views and reads the user id, vehicle id and parceled entry from the
 * arguments. It looks up the default dealer and the service query string through DealerPresenter,
 * then fills in the title, code, timestamp, and the HTML meaning and customer action. Buttons
 * whose data is missing are hidden. onClick dispatches on the clicked view id to start the
 * appointment intent, a phone dialer, or the roadside assistance activity. onResume reports the
 * screen view to the tracker each time the fragment resumes.
 */
package com.jalvono.delphi.obu.ui.health;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.dealer.DealerPresenter;
import com.jalvono.delphi.obu.ui.dealer.RoadsideAssistanceActivity;
import com.jalvono.delphi.obu.ui.widget.DelphiButton;
import com.jalvono.delphi.obu.util.IntentUtil;
import com.jalvono.delphi.obu.util.ResourceUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.analytics.model.Event;

import java.text.DateFormat;

public class VehicleHealthDetailFragment extends DelphiRoboFragment implements View.OnClickListener {

	@Inject
	private DealerPresenter dealerPresenter;

	@Inject
	private Tracker tracker;

	@Inject
	private ResourceUtil resourceUtil;

	@Inject
	private ExternalConfigurationManager externalConfigurationManager;

	private DelphiButton scheduleAppointment;
	private DelphiButton callDealer;
	private DelphiButton roadsideAssistance;

	private Dealer defaultDealer;
	private String userId;
	private String vehicleId;
	private String serviceUrlQuerystring;
	private TextView dtcTitle;
	private TextView dtcCode;
	private TextView dtcTimestamp;
	private TextView meaning;
	private TextView htmlContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health_detail_fragment, container, false);
		dtcTitle = (TextView) view.findViewById(R.id.vehicle_health_detail_fragment_dtc_title);
		dtcCode = (TextView) view.findViewById(R.id.vehicle_health_detail_fragment_dtc_code);
		dtcTimestamp = (TextView) view.findViewById(R.id.vehicle_health_detail_fragment_dtc_timestamp);
		meaning = (TextView) view.findViewById(R.id.vehicle_health_detail_fragment_meaning);
		htmlContent = (TextView) view.findViewById(R.id.vehicle_health_detail_fragment_html_content);

		scheduleAppointment = (DelphiButton) view.findViewById(R.id.vehicle_health_detail_fragment_schedule_appointment);
		callDealer = (DelphiButton) view.findViewById(R.id.vehicle_health_detail_fragment_call_dealer);
		roadsideAssistance = (DelphiButton) view.findViewById(R.id.vehicle_health_detail_fragment_roadside_assistance);
		scheduleAppointment.setOnClickListener(this);
		callDealer.setOnClickListener(this);
		roadsideAssistance.setOnClickListener(this);

		// The activity's loadDetailFragment puts the ids and the entry under the keys read here.
		// Without arguments, defaultDealer and serviceUrlQuerystring stay null, so both dealer
		// buttons are hidden below.
		Bundle bundle = getArguments();
		if (bundle != null) {
			userId = bundle.getString("userId");
			vehicleId = bundle.getString("vehicleId");
			defaultDealer = dealerPresenter.queryForDefaultDealer(userId);
			serviceUrlQuerystring = dealerPresenter.getServiceUrlQuerystring(userId, vehicleId);
			VehicleHealthFormatted vehicleHealthFormatted = (VehicleHealthFormatted) bundle.getParcelable("com.jalvono.delphi.extra.vehicleHealthFormatted.object");
			if (vehicleHealthFormatted != null) {
				dtcTitle.setText(vehicleHealthFormatted.getTitle());
				// Some DTCs have no related code, thus we display "N/A" instead of a code.
				if (TextUtils.isEmpty(vehicleHealthFormatted.getCode())) {
					dtcCode.setText(ResourceUtil.getStringResourceByName(getContext(), "obu__page_dashboard_health_dtcNotApplicable"));
				} else {
					dtcCode.setText(vehicleHealthFormatted.getCode());
				}
				// The timestamp is formatted in the device's default date-time style, unlike the
				// list row, which shows the entry's preformatted date and time strings.
				dtcTimestamp.setText(DateFormat.getDateTimeInstance().format(vehicleHealthFormatted.getTimestamp()));
				// Html.fromHtml turns the markup in the meaning and customer action into styled
				// text for the TextViews.
				meaning.setText(Html.fromHtml(vehicleHealthFormatted.getMeaning()));

				htmlContent.setText(Html.fromHtml(vehicleHealthFormatted.getCustomerAction()));
			}
		}

		// Update label button for emergency contact
		String callButtonLabelText = ResourceUtil.getLocalizedStringFromStringToken(getContext(), externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.EmergencyContactText));
		roadsideAssistance.setText(callButtonLabelText);

		// These visibility checks run after the arguments block, so they also cover the case with
		// no arguments.
		if (TextUtils.isEmpty(serviceUrlQuerystring)) {
			scheduleAppointment.setVisibility(View.GONE);
		}
		// A missing dealer or an empty phone number hides the call button, which keeps onClick
		// from reaching a dealer without a number.
		if (defaultDealer == null || TextUtils.isEmpty(defaultDealer.phone)) {
			callDealer.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(new AppView("Health Details"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vehicle_health_detail_fragment_schedule_appointment) {
			tracker.send(new Event("Dealer", "Click Button Schedule Appointment", "Schedule Appointment", null));
			// Reachable only while the button is visible, which requires a non-empty
			// serviceUrlQuerystring.
			startActivity(IntentUtil.createServiceAppointmentIntent(serviceUrlQuerystring));
		} else if (v.getId() == R.id.vehicle_health_detail_fragment_call_dealer) {
			// defaultDealer is used here without a check; this branch runs only because the button
			// is hidden whenever the dealer or its phone is missing.
			Intent callDealerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + defaultDealer.phone));
			// The dial intent is started only when IntentUtil.isAvailable returns true; otherwise
			// the tap does nothing.
			if (IntentUtil.isAvailable(getContext(), callDealerIntent)) {
				getContext().startActivity(callDealerIntent);
			}
		}
		else if(v.getId() == R.id.vehicle_health_detail_fragment_roadside_assistance){
			// Roadside assistance needs neither the dealer nor the arguments, so its button is
			// never hidden.
			Intent intent = new Intent(getContext(), RoadsideAssistanceActivity.class);
			getActivity().startActivity(intent);
		}
	}
}
