/*
 * Shows the details of one vehicle alert passed in the fragment arguments, with buttons to book
 * service or phone the default dealer. onCreateView binds the views, looks up the dealer and
 * service query string through DealerPresenter, fills the title, trigger, timestamp and
 * description from the parcelled VehicleAlertFormatted, and hides buttons whose data is missing.
 * onClick then reuses the query string and dealer stored during onCreateView, and each resume
 * records a screen view.
 */
package com.jalvono.delphi.obu.ui.alert;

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
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.dealer.DealerPresenter;
import com.jalvono.delphi.obu.ui.widget.DelphiButton;
import com.jalvono.delphi.obu.util.IntentUtil;
import com.jalvono.delphi.obu.util.ResourceUtil;
import com.jalvono.delphi.obu.util.ThemeUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.analytics.model.Event;
import com.jalvono.delphi.obu.util.ui.HtmlListTagHandler;

import java.text.DecimalFormat;

public class VehicleMaintenanceDetailFragment extends DelphiRoboFragment implements View.OnClickListener {
    private TextView pageTitle;
    private TextView maintenanceTitle;
    private TextView maintenanceCheckpoint;
    private TextView alertTimestamp;
    private TextView heresWhatHappens;
    private TextView htmlContent;
    private DelphiButton scheduleAppointment;
    private DelphiButton callDealer;
    private DelphiButton roadsideAssistance;

    @Inject
    private DealerPresenter dealerPresenter;
    @Inject
    private Tracker tracker;

    /**
     * These stay null when the fragment has no arguments, which hides both the schedule and call
     * buttons further down.
     */
    private String userId;
    private String vehicleId;
    private String serviceUrlQuerystring;
    private Dealer defaultDealer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_maintenance_detail_fragment, container, false);

        pageTitle = (TextView) view.findViewById(R.id.vehicle_maintenance_detail_fragment_header_text);
        maintenanceTitle = (TextView) view.findViewById(R.id.vehicle_maintenance_detail_fragment_dtc_title);
        maintenanceCheckpoint = (TextView) view.findViewById(R.id.vehicle_maintenance_detail_fragment_dtc_code);
        alertTimestamp = (TextView) view.findViewById(R.id.vehicle_maintenance_detail_fragment_dtc_timestamp);
        heresWhatHappens = (TextView) view.findViewById(R.id.vehicle_maintenance_detail_fragment_heres_what_happens);
        htmlContent = (TextView) view.findViewById(R.id.vehicle_maintenance_detail_fragment_html_content);
        scheduleAppointment = (DelphiButton) view.findViewById(R.id.vehicle_maintenance_detail_fragment_schedule_appointment);
        callDealer = (DelphiButton) view.findViewById(R.id.vehicle_maintenance_detail_fragment_call_dealer);
        roadsideAssistance = (DelphiButton) view.findViewById(R.id.vehicle_maintenance_detail_fragment_roadside_assistance);

        // One listener serves all three buttons; onClick tells them apart by view id.
        scheduleAppointment.setOnClickListener(this);
        callDealer.setOnClickListener(this);
        roadsideAssistance.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userId");
            vehicleId = bundle.getString("vehicleId");

            // The dealer and query string are looked up for the argument user and vehicle before
            // the buttons' visibility is decided below.
            defaultDealer = dealerPresenter.queryForDefaultDealer(userId);
            serviceUrlQuerystring = dealerPresenter.getServiceUrlQuerystring(userId, vehicleId);

            VehicleAlertFormatted vehicleAlertFormatted = (VehicleAlertFormatted) bundle.getParcelable("com.jalvono.delphi.extra.VehicleAlertFormatted.object");
            if (vehicleAlertFormatted != null) {
                // Alert types other than these three leave the title as the layout set it.
                switch (vehicleAlertFormatted.getAlertType()) {
                    case "FORD_SYNC":
                        maintenanceTitle.setText(getString(R.string.obu__common_alertTypes_FORD_SYNC_short));
                        break;
                    case "OIL_LIFE":
                        maintenanceTitle.setText(getString(R.string.obu__common_alertTypes_OIL_LIFE_short));
                        break;
                    case "MAINTENANCE_DUE":
                        maintenanceTitle.setText(getString(R.string.obu__common_alertTypes_MAINTENANCE_DUE_short));

                        String unitsStringResName;
                        // Any measurement system other than IMPERIAL falls back to kilometres.
                        if (vehicleAlertFormatted.getMeasurementSystemType() == MeasurementSystemType.IMPERIAL) {
                            unitsStringResName = "obu__unit_miles";
                        } else {
                            unitsStringResName = "obu__unit_kilometers";
                        }
                        // The "#,###" pattern adds grouping separators in the default locale, so a
                        // limit of 12000 becomes "12,000" in an English locale before it replaces
                        // {limitValue}.
                        DecimalFormat mileageFormat = new DecimalFormat("#,###");
                        String whatHappens = getString(R.string.obu__common_userMessages_MAINTENANCE_REMINDER_maintenanceDue_maintenanceItemsHeader)
                                .replace("{limitValue}", mileageFormat.format(vehicleAlertFormatted.getLimitValue()))
                                .replace("{units}", ResourceUtil.getStringResourceByName(getContext(), unitsStringResName));
                        // Only this alert type shows the explanation text; for the others it keeps
                        // its layout visibility.
                        heresWhatHappens.setVisibility(View.VISIBLE);
                        heresWhatHappens.setText(whatHappens);
                        break;
                }

                alertTimestamp.setText(vehicleAlertFormatted.getTimestamp());
                maintenanceCheckpoint.setText(vehicleAlertFormatted.getAlertTrigger());
                // Urgent alerts take the theme's warning colour; the others keep the layout's
                // colour.
                if (vehicleAlertFormatted.isUrgent()) {
                    maintenanceCheckpoint.setTextColor(ThemeUtil.getColorByAttr(getActivity(), R.attr.textColorWarning));
                }
                if (!TextUtils.isEmpty(vehicleAlertFormatted.getDescriptionHtml())) {
                    // The description is parsed as HTML with a tag handler for tags that Html does
                    // not handle itself; an empty or null description leaves the view as laid out.
                    htmlContent.setText(Html.fromHtml(vehicleAlertFormatted.getDescriptionHtml(), null, new HtmlListTagHandler()));
                }
            }
        }

        pageTitle.setText("");

        // Roadside assistance is hidden in every case.
        roadsideAssistance.setVisibility(View.GONE);

        // With no query string there is nothing to open, so scheduling is offered only when the
        // dealer presenter returned one.
        if (TextUtils.isEmpty(serviceUrlQuerystring)) {
            scheduleAppointment.setVisibility(View.GONE);
        }
        // Hiding the call button here means onClick only sees it when defaultDealer has a phone
        // number.
        if (defaultDealer == null || TextUtils.isEmpty(defaultDealer.phone)) {
            callDealer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen counts as a new view.
        tracker.send(new AppView("Health Details"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vehicle_maintenance_detail_fragment_schedule_appointment) {
            tracker.send(new Event("Dealer", "Click Button Schedule Appointment", "Schedule Appointment", null));
            // The query string stored in onCreateView is handed to IntentUtil to build the
            // appointment intent.
            startActivity(IntentUtil.createServiceAppointmentIntent(serviceUrlQuerystring));
        } else if (v.getId() == R.id.vehicle_maintenance_detail_fragment_call_dealer) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent callDealerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + defaultDealer.phone));
            // The intent is started only when IntentUtil.isAvailable returns true; otherwise the
            // click does nothing.
            if (IntentUtil.isAvailable(getContext(), callDealerIntent)) {
                getContext().startActivity(callDealerIntent);
            }
        }
    }
}
