/*
 * Shows one dealer's details and the actions that go with them. The dealer and a
 * launched-from-settings flag come from the fragment arguments, and updateUi renders the dealer
 * and can be called again with a new one. updateUi also fetches the service query string from the
 * DealerActivity, and onClick later uses it to build the appointment intent. Six clickable views
 * share one onClick that dispatches on view id. The actions open the address in Google Maps, dial
 * the phone, open the website, schedule an appointment, change the dealer, and open a configured
 * dealer-locator page.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.IntentUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.analytics.model.Event;

public class DefaultDealerFragment extends DelphiRoboFragment implements View.OnClickListener {

    @javax.inject.Inject
    private Tracker tracker;
    
    @Inject
    private ExternalConfigurationManager externalConfigurationManager;


    private TextView defaultDealerName;
    private TextView defaultDealerAddress;
    private TextView defaultDealerPhoneNumber;
    private TextView defaultDealerWebsite;
    private LinearLayout phoneNumberContainer;
    private LinearLayout websiteContainer;
    /**
     * Set from the arguments and replaced by each non-null updateUi call. The phone and website
     * clicks read it directly.
     */
    private Dealer defaultDealer;
    /**
     * Stays false when there are no arguments. It decides whether the service title or the
     * change-dealer button is hidden.
     */
    private boolean launchedFromSettings;
    private Button scheduleAppointmentButton;
    private Button locateNearbyDealerButton;

    /**
     * Filled by updateUi from the activity. The schedule button is shown only when it is
     * non-empty, so the schedule click always passes a non-empty value.
     */
    private String serviceUrlQuerystring;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	tracker.send(new AppView("Dealer Details"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dealer_default_dealer_fragment, container,
                false);

        Bundle args = getArguments();
        if (args != null) {
            launchedFromSettings = args
                    .getBoolean("com.jalvono.delphi.extra.dealers.launched.from.settings");
            defaultDealer = args.getParcelable("com.jalvono.delphi.extra.dealer.object");
        }

        TextView serviceAndMaintenanceTitle = (TextView) rootView
                .findViewById(R.id.default_dealer_fragment_service_and_maintenance_title);
        LinearLayout addressContainer = (LinearLayout) rootView
                .findViewById(R.id.default_dealer_fragment_address_container);
        phoneNumberContainer = (LinearLayout) rootView
                .findViewById(R.id.default_dealer_fragment_phone_number_container);
        websiteContainer = (LinearLayout) rootView
                .findViewById(R.id.default_dealer_fragment_dealer_website_container);
        scheduleAppointmentButton = (Button) rootView
                .findViewById(R.id.default_dealer_fragment_schedule_appointment);
        Button changeDealerButton = (Button) rootView
                .findViewById(R.id.default_dealer_fragment_change_dealer);
        locateNearbyDealerButton = (Button) rootView
        		.findViewById(R.id.default_dealer_fragment_locate_nearby_dealer);

        // All six clickables route to this fragment's onClick, which tells them apart by view id.
        addressContainer.setOnClickListener(this);
        phoneNumberContainer.setOnClickListener(this);
        websiteContainer.setOnClickListener(this);
        scheduleAppointmentButton.setOnClickListener(this);
        changeDealerButton.setOnClickListener(this);
        locateNearbyDealerButton.setOnClickListener(this);
        defaultDealerName = (TextView) rootView
                .findViewById(R.id.default_dealer_fragment_dealer_name);
        defaultDealerAddress = (TextView) rootView
                .findViewById(R.id.default_dealer_fragment_dealer_address);
        defaultDealerPhoneNumber = (TextView) rootView
                .findViewById(R.id.default_dealer_fragment_dealer_phone_number);
        defaultDealerWebsite = (TextView) rootView
                .findViewById(R.id.default_dealer_fragment_dealer_website);



        // The two launch modes are exclusive. From settings, the service title is hidden and
        // change-dealer stays visible. Otherwise change-dealer is hidden.
        if (launchedFromSettings) {
            serviceAndMaintenanceTitle.setVisibility(View.GONE);
        } else {
            changeDealerButton.setVisibility(View.GONE);
        }

        // If the arguments held no dealer, updateUi does nothing and the views keep their layout
        // defaults.
        updateUi(defaultDealer);

        return rootView;
    }

    /**
     * A null dealer is ignored, so whatever was shown before stays. The view fields must already
     * be assigned, and the host must be a DealerActivity for the cast below.
     */
    public void updateUi(Dealer defaultDealer) {
        if (defaultDealer != null) {
            this.defaultDealer = defaultDealer;

            DealerActivity activity = (DealerActivity) getActivity();
            serviceUrlQuerystring = activity.performServiceUrlQuery();

            // Commas join the street lines, city and state, and the zip gets a space. For example,
            // "1 A St", an empty address2, "Springfield", "IL" and "62701" give "1 A St,
            // Springfield, IL 62701".
            StringBuilder addressSB = new StringBuilder();
            if (!TextUtils.isEmpty(defaultDealer.address1)) {
                addressSB.append(defaultDealer.address1);
            }
            if (!TextUtils.isEmpty(defaultDealer.address2)) {
                addressSB.append(addressSB.length() > 0 ? ", " : "").append(defaultDealer.address2);
            }
            if (!TextUtils.isEmpty(defaultDealer.address3)) {
                addressSB.append(addressSB.length() > 0 ? ", " : "").append(defaultDealer.address3);
            }
            if (!TextUtils.isEmpty(defaultDealer.city)) {
                addressSB.append(addressSB.length() > 0 ? ", " : "").append(defaultDealer.city);
            }
            if (!TextUtils.isEmpty(defaultDealer.state)) {
                addressSB.append(addressSB.length() > 0 ? ", " : "").append(defaultDealer.state);
            }
            if (!TextUtils.isEmpty(defaultDealer.zip)) {
                addressSB.append(addressSB.length() > 0 ? " " : "").append(defaultDealer.zip);
            }
            defaultDealerName.setText(defaultDealer.dealerName);
            defaultDealerAddress.setText(addressSB.toString());

            setHideableFields(phoneNumberContainer, defaultDealerPhoneNumber, defaultDealer.phone);
            setHideableFields(websiteContainer, defaultDealerWebsite, defaultDealer.websiteUrl);

            if (!TextUtils.isEmpty(serviceUrlQuerystring)) {
                scheduleAppointmentButton.setVisibility(View.VISIBLE);
            } else {
                scheduleAppointmentButton.setVisibility(View.GONE);
            }
            
            // The locate-dealer button appears only when the external configuration holds a
            // locator URL. The click handler reads that same key back as a Uri.
            String dealerLocatorExternalSiteUrl = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.DealerLocatorExternalSiteUrl);
            if(!TextUtils.isEmpty(dealerLocatorExternalSiteUrl)) {
            	locateNearbyDealerButton.setVisibility(View.VISIBLE);
            }
            else {
            	locateNearbyDealerButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * An empty value hides the whole row, label included. The text view is not cleared then, but
     * it is not visible.
     */
    private void setHideableFields(LinearLayout layoutContainer, TextView targetTextView, String dataString) {
        if (!TextUtils.isEmpty(dataString)) {
            layoutContainer.setVisibility(View.VISIBLE);
            targetTextView.setText(dataString);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.default_dealer_fragment_address_container) {
            // Queries the maps app with the text already displayed, so it matches the address
            // built in updateUi. The 0,0 coordinates with a q parameter ask for a search rather
            // than a fixed point.
            final Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(defaultDealerAddress.getText().toString()));
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Pinned to the Google Maps package. If that app is missing, isAvailable fails and the
            // tap does nothing.
            mapIntent.setPackage("com.google.android.apps.maps");

            if (IntentUtil.isAvailable(getContext(), mapIntent)) {
                getContext().startActivity(mapIntent);
            }
        } else if (v.getId() == R.id.default_dealer_fragment_phone_number_container) {
            // ACTION_DIAL only opens the dialer with the number filled in. The call event is
            // tracked only when the dialer actually starts.
            final Intent callDealerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + defaultDealer.phone));
            if (IntentUtil.isAvailable(getContext(), callDealerIntent)) {
                getContext().startActivity(callDealerIntent);
                tracker.send(new Event("Dealer", "Click Button Call My Dealer", "Call My Dealer", null));
            }
        } else if (v.getId() == R.id.default_dealer_fragment_dealer_website_container) {
            final Uri uri = Uri.parse(defaultDealer.websiteUrl);
            loadWebpage(uri);
        } else if (v.getId() == R.id.default_dealer_fragment_schedule_appointment) {
        	tracker.send(new Event("Dealer", "Click Button Schedule Appointment", "Schedule Appointment", null));
            // Tracks the tap before starting the appointment intent built from the string cached
            // by updateUi.
            startActivity(IntentUtil.createServiceAppointmentIntent(serviceUrlQuerystring));
        } else if (v.getId() == R.id.default_dealer_fragment_change_dealer) {
            DealerActivity dealerActivity = (DealerActivity) getActivity();
            dealerActivity.showDealerSearchFragment();
        } else if (v.getId() == R.id.default_dealer_fragment_locate_nearby_dealer) {
        	Uri uri = externalConfigurationManager.getExternalUri(ExternalConfigurationKey.DealerLocatorExternalSiteUrl);
        	loadWebpage(uri);
            tracker.send(new Event("Dealer", "Click Button Locate Dealer Near Me", "Locate Dealer Near Me", null));
        }
    }

    /**
     * Sets the URI together with an explicit text/html type, so the VIEW intent resolves to apps
     * that handle HTML pages.
     */
    private void loadWebpage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
    }
}
