/*
 * Shows a roadside-assistance screen with a button that dials an emergency number. The button
 * label and main title come from the external configuration as string tokens, which are resolved
 * into localized text. The subtitle, info title and HTML body are looked up from string resources
 * by name. update fills every view once, right after onCreateView finds them, and onClick reads
 * the number from configuration at tap time.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.IntentUtil;
import com.jalvono.delphi.obu.util.ResourceUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.analytics.model.Event;
import com.jalvono.delphi.obu.util.ui.HtmlListTagHandler;

import javax.inject.Inject;

public class RoadsideAssistanceFragment extends DelphiRoboFragment implements
		View.OnClickListener {

	@Inject
	private Tracker tracker;

	@Inject
	private ExternalConfigurationManager externalConfigurationManager;

	private TextView brandedTitle;
	private Button brandedCallButton;
	private TextView infoTitle;
	private TextView subtitle;
	private TextView htmlContent;
	private ImageView logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Uses the same screen name as DefaultDealerFragment, so analytics views from the two
		// screens carry the same label.
		tracker.send(new AppView("Dealer Details"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.dealer_roadside_assistance_fragment, container, false);

		brandedTitle = (TextView) rootView.findViewById(R.id.dealer_roadside_assistance_fragment_title);
		infoTitle = (TextView) rootView.findViewById(R.id.dealer_roadside_assistance_fragment_info_title);
		subtitle = (TextView) rootView.findViewById(R.id.dealer_roadside_assistance_fragment_info_subtitle);
		htmlContent = (TextView) rootView.findViewById(R.id.dealer_roadside_assistance_fragment_html_content);
		brandedCallButton = (Button) rootView.findViewById(R.id.dealer_roadside_assistance_fragment_call);
		brandedCallButton.setOnClickListener(this);
		logo = (ImageView) rootView.findViewById(R.id.roadside_assistance_logo);
		update();

		return rootView;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dealer_roadside_assistance_fragment_call) {
			// Read at tap time, so it reflects the configuration as it is then, not at view
			// creation.
			final String emergencyContactNumber = externalConfigurationManager
					.retrieveConfigurationValue(ExternalConfigurationKey.EmergencyContactNumber);
			final Intent callDealerIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + emergencyContactNumber));
			// The dialer opens with the number filled in, and the event is sent only when a dialer
			// is available.
			if (IntentUtil.isAvailable(getContext(), callDealerIntent)) {
				getContext().startActivity(callDealerIntent);
				tracker.send(new Event("Dealer", "Click Button Roadside Assistance", "Roadside Assistance", null));
			}
		}
	}

	/**
	 * Must run after the view fields are assigned in onCreateView, because it writes to all of
	 * them.
	 */
	private void update() {
		String callButtonLabelToken = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.EmergencyContactButtonLabel);
		// The configured value is a token, not display text, and ResourceUtil resolves it into a
		// localized string for the button.
		String callButtonLabelText = ResourceUtil.getLocalizedStringFromStringToken(getContext(), callButtonLabelToken);
		brandedCallButton.setText(callButtonLabelText);

		String titleToken = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.EmergencyContactText);
		String titleText = ResourceUtil.getLocalizedStringFromStringToken(getContext(), titleToken);
		brandedTitle.setText(titleText);

		// These are fixed resource names resolved by name at run time, not through generated R
		// ids.
		String subtitleToken = "obu__emergency_contact_info_subtitle";
		String subtitleText = ResourceUtil.getStringResourceByName(getContext(), subtitleToken);
		subtitle.setText(subtitleText);

		String infoTitleToken = "obu__emergency_contact_info_title";
		String infoTitleText = ResourceUtil.getStringResourceByName(getActivity(), infoTitleToken);
		infoTitle.setText(infoTitleText);

		htmlContent.setText(Html.fromHtml(getContext().getString(R.string.obu__emergency_contact_info_text_refactored), null, new HtmlListTagHandler()));
		String htmlText = ResourceUtil.getStringResourceByName(getActivity(), "obu__emergency_contact_info_text_refactored");
		// HtmlListTagHandler is passed as the TagHandler, which Html.fromHtml calls for tags it
		// does not handle itself. This call sets the text again and replaces what the line above
		// set.
		htmlContent.setText(Html.fromHtml(htmlText, null, new HtmlListTagHandler()));
	}
}
