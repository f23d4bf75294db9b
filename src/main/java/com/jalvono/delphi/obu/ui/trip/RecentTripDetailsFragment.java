/*
 * Shows one trip's details and serves as the view for RecentTripDetailsPresenter. onCreate reads
 * the vehicle and user ids from the fragment arguments and the ignition cycle id from the host
 * activity's intent extras. onActivityCreated packs all three ids into a bundle for the
 * presenter's init. The presenter pushes the formatted trip, the start and end addresses, and
 * progress dialog requests back through the view methods, and does so only between the attach in
 * onResume and the detach in onPause. onDestroy releases the presenter, and the map button
 * forwards the ignition cycle id to it.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripLocationFormatted;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ProgressDialogFragment;

import java.util.List;

public class RecentTripDetailsFragment extends DelphiRoboFragment implements RecentTripDetailsView {

    /**
     * Key for the ignition cycle id in both the intent extras and the presenter bundle; the
     * presenter checks for the same key.
     */
    public static String BUNDLE_IGNITION_CYCLE_ID = "ignitionCycleId";

    @Inject
    private UserConfigurationManager userConfigurationManager;

    @Inject
    private RecentTripDetailsPresenter recentTripDetailsPresenter;

    private TextView totalDistance;
    private TextView startDate;
    private TextView startLocation;
    private TextView endDate;
    private TextView endLocation;
    private TextView engineIdle;
    /**
     * These ids stay null only when the fragment has no arguments, and the presenter's init then
     * rejects the null userId.
     */
    private String userId;
    private String vehicleId;
    private String ignitionCycleId;
    /**
     * Shared tag that lets showProgressDialog and hideProgressDialog find the same dialog
     * fragment.
     */
    private final String TAG_PROGRESS = "progress";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loads must finish before onActivityCreated builds the presenter bundle from these
        // fields.
        this.loadBundleArguments();
        this.loadBundleExtras();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init starts loading while no view is attached, and the presenter drops any trip
        // delivered before onResume calls attach.
        recentTripDetailsPresenter.init(this.createBundleForDetailsPresenter());
    }

    private Bundle createBundleForDetailsPresenter() {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("vehicleId", vehicleId);
        bundle.putString(BUNDLE_IGNITION_CYCLE_ID, ignitionCycleId);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hook Views to member variables.
        View view = inflater.inflate(R.layout.recent_trip_details_fragment, container, false);
        this.totalDistance = (TextView) view.findViewById(R.id.total_distance);
        this.startDate = (TextView) view.findViewById(R.id.recent_trip_startDate);
        this.startLocation = (TextView) view.findViewById(R.id.start_location);
        this.endDate = (TextView) view.findViewById(R.id.recent_trip_endDate);
        this.endLocation = (TextView) view.findViewById(R.id.end_location);
        this.engineIdle = (TextView) view.findViewById(R.id.engine_idle_time);
        view.findViewById(R.id.view_trip_map).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter opens the map only after it has seen exactly two locations with
                // nonzero coordinates; otherwise it calls back showNoStartEndLocationsDialog.
                recentTripDetailsPresenter.onViewTripClicked(getActivity(), ignitionCycleId);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attach and detach bracket the visible period, so presenter callbacks skip view updates
        // while the fragment is paused.
        recentTripDetailsPresenter.attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        recentTripDetailsPresenter.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the provider's location monitoring and cancels the location subscription that init
        // started.
        recentTripDetailsPresenter.destroy();
    }


    @Override
    public void showTrip(RecentTripFormatted trip) {
        // A null trip leaves the previously shown text in place.
        if (trip != null) {
            totalDistance.setText(trip.getDistance());
            startDate.setText(trip.getStartDateTime());
            endDate.setText(trip.getEndDateTime());
            engineIdle.setText(trip.getIdleTime());
        }
    }

    @Override
    public void showTripLocation(List<RecentTripLocationFormatted> vehicleLocationFormattedList) {
        // Each entry goes to the start or end field by its locationType, and other types are
        // ignored. A later entry of the same type overwrites an earlier one.
        for (RecentTripLocationFormatted vehicleLocationFormatted : vehicleLocationFormattedList) {
            String builtAddress = vehicleLocationFormatted.getDisplayString(getActivity());
            if (TextUtils.equals(vehicleLocationFormatted.locationType, "start")) {
                startLocation.setText(builtAddress);
            } else if (TextUtils.equals(vehicleLocationFormatted.locationType, "end")) {
                endLocation.setText(builtAddress);
            }
        }
    }

    private void loadBundleArguments() {
        Bundle args = this.getArguments();
        // Missing arguments are tolerated here, but arguments that are present must carry both
        // ids, or creation fails.
        if (args != null) {
            vehicleId = args.getString("vehicleId");
            if (vehicleId == null) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            userId = args.getString("userId");
            if (userId == null) {
                throw new IllegalStateException("Please provide a valid userId");
            }

        }
    }

    /**
     * The id comes from the activity's intent rather than the arguments; an intent without extras
     * makes getExtras return null and this throws.
     */
    private void loadBundleExtras() {
        Activity activity = this.getActivity();
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        ignitionCycleId = bundle.getString(BUNDLE_IGNITION_CYCLE_ID);
    }

    @Override
    public void showNoStartEndLocationsDialog() {
        String msg = getString(R.string.obu__dialog_dashboard_recentTrips_startAndEndLocationsUnknown);
        // Shown when the map cannot be drawn; the dialog is cancellable and has only an OK button.
        super.showDialog(AlertDialogFragment.builder(getActivity())
                        .cancellable(true, null)
                        .negative(R.string.obu__common_ok, null)
                        .title(R.string.obu__page_dashboard_recentTrips_recentTripDetails_headerTripMap)
                        .message(msg)
                        .build(), "ALERT_DIALOG"
        );
    }

    @Override
    public void showProgressDialog() {
        // Does nothing once detached, since the dialog lives in the activity's fragment manager.
        if (getActivity() == null) {
            return;
        }

        int msgId = R.string.obu__page_dashboard_recentTrips_recentTripDetails_retrieving;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment progressFrag = (DialogFragment) fm.findFragmentByTag(TAG_PROGRESS);
        // An existing dialog is dismissed first, so repeated calls replace the dialog instead of
        // stacking a new one on top.
        if (progressFrag != null) {
            progressFrag.dismiss();
        }
        progressFrag = ProgressDialogFragment.newInstance(getActivity(), R.string.obu__common_recentTrips, msgId, false, null);
        fm.beginTransaction().add(progressFrag, TAG_PROGRESS).commitAllowingStateLoss();
    }

    @Override
    public void hideProgressDialog() {
        if (getActivity() == null) {
            return;
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        ProgressDialogFragment progressFrag = (ProgressDialogFragment) fm.findFragmentByTag(TAG_PROGRESS);
        if (progressFrag != null) {
            progressFrag.dismiss();
        }
    }

}
