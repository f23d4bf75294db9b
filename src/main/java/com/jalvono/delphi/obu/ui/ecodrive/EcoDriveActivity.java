/*
 * Hosts the eco-drive screen, whose five layout fragments are filled through an injected
 * presenter. onCreate shows a non-cancellable progress dialog, sets the layout, subscribes to
 * current-vehicle updates and wires the three tab buttons. Each valid vehicle triggers
 * addFragment, which looks up the fragments, sizes them, selects the trip details pane and
 * initialises the presenter with that vehicle. The presenter is attached in onResume and detached
 * in onPause, and update and updateEcoDriveInfo are the public entry points that pass EcoDrive
 * data to the fragments. onDestroy destroys the presenter and cancels the vehicle subscription.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveInfo;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.widget.SegmentedControlButton;
import com.jalvono.delphi.obu.util.DateFormatCompat;
import com.jalvono.delphi.obu.util.ThemeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EcoDriveActivity extends DelphiMenuActivity {

    @javax.inject.Inject
    private EcoDrivePresenter ecoDrivePresenter;


    /**
     * These fragment references stay null until addFragment runs for the first valid vehicle, so
     * the tab listeners, update and updateEcoDriveInfo need a vehicle to have arrived first.
     */
    private EcoDriveSummaryFragment ecoDriveSummaryFragment;
    private EcoDriveTripDetailsFragment ecoDriveTripDetailsFragment;
    private EcoDriveBreakdownFragment ecoDriveBreakdownFragment;
    private EcoDriveScoreHistoryFragment ecoDriveScoreHistoryFragment;
    private EcoDriveInfoFragment ecoDriveInfoFragment;

    private TextView ecoDriveDateRange;

    private ScrollView scrollView;
    private LinearLayout tabsHeader;

    @Inject
    private CurrentVehicleProvider currentVehicleProvider;
    /**
     * Kept so onDestroy can unsubscribe from the vehicle update stream.
     */
    private Subscription currentVehicleUpdateSubscription;

    /**
     * Runs again on every valid vehicle emission: it looks up the same layout fragments again and
     * re-initialises the presenter with the new vehicle. The trip details pane is shown by
     * default, matching the tab checked in onCreate.
     */
    public void addFragment(Vehicle vehicle) {
        FragmentManager fm = getSupportFragmentManager();
        this.ecoDriveBreakdownFragment = (EcoDriveBreakdownFragment) fm.findFragmentById(R.id.eco_drive_breakdown_fragment);
        this.ecoDriveSummaryFragment = (EcoDriveSummaryFragment) fm.findFragmentById(R.id.eco_drive_summary_fragment);
        this.ecoDriveTripDetailsFragment = (EcoDriveTripDetailsFragment) fm.findFragmentById(R.id.eco_drive_trip_details_fragment);
        this.ecoDriveScoreHistoryFragment = (EcoDriveScoreHistoryFragment) fm.findFragmentById(R.id.eco_drive_score_history_fragment);
        this.ecoDriveInfoFragment = (EcoDriveInfoFragment) fm.findFragmentById(R.id.eco_drive_info_fragment);

        // Sizing uses the references found just above, so it must come after the lookups.
        this.arrangeFragments();

        this.ecoDriveInfoFragment.setVisible(false);
        this.ecoDriveScoreHistoryFragment.setVisible(false);
        this.ecoDriveTripDetailsFragment.setVisible(true);

        // The presenter is initialised last, once the fragments are found, sized and their
        // visibility set.
        this.ecoDrivePresenter.init(vehicle);
    }

    /**
     * Sizes panes as fractions of the full display height in pixels using integer arithmetic. For
     * a display 1300 px tall, the breakdown pane gets 1300*5/13 = 500 and each tab pane 1300*10/13
     * = 1000. Multiplying before dividing leaves truncation to the final step.
     */
    private void arrangeFragments() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        this.ecoDriveBreakdownFragment.setHeight(size.y * 5 / 13);
        this.ecoDriveInfoFragment.setHeight(size.y * 10 / 13);
        this.ecoDriveScoreHistoryFragment.setHeight(size.y * 10 / 13);
        this.ecoDriveTripDetailsFragment.setHeight(size.y * 10 / 13);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with attach in onResume, so each resume is matched by one detach.
        ecoDrivePresenter.detach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ecoDrivePresenter.attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ecoDrivePresenter.destroy();
        // The null check covers an activity destroyed before onCreate reached the subscribe call.
        if (this.currentVehicleUpdateSubscription != null) {
            this.currentVehicleUpdateSubscription.unsubscribe();
        }
    }

    public void updateEcoDriveInfo(EcoDriveInfo ecoDriveInfo) {
        this.ecoDriveInfoFragment.update(ecoDriveInfo);
    }

    /**
     * Shows the scroll view, then refreshes the action bar subtitle, the header date range and
     * four fragments; the info pane is filled separately by updateEcoDriveInfo.
     */
    public void update(EcoDrive ecoDrive, UserConfigurationManager userConfigurationManager) {
        this.scrollView.setVisibility(View.VISIBLE);

        this.updateActionBar(ecoDrive, userConfigurationManager);
        this.updateSectionHeaders(ecoDrive);

        this.ecoDriveScoreHistoryFragment.update(ecoDrive);
        this.ecoDriveSummaryFragment.update(ecoDrive, userConfigurationManager);
        this.ecoDriveTripDetailsFragment.update(ecoDrive.trips, userConfigurationManager);
        this.ecoDriveBreakdownFragment.update(ecoDrive);
    }

    private void updateSectionHeaders(EcoDrive ecoDrive) {
        LinearLayout summaryHeader = (LinearLayout) findViewById(R.id.eco_drive_summary_header);

        // A start date at or before the epoch (getTime() <= 0) counts as no data: the header is
        // shown in both branches, but here the range text is cleared instead of showing a date
        // pair.
        if (ecoDrive.startDate.getTime() > 0) {
            DateFormat dateFormat = DateFormatCompat.getLocalizedMediumDateFormat(this);
            summaryHeader.setVisibility(View.VISIBLE);
            // Both ends use the same localized medium date format, joined by " - ".
            ecoDriveDateRange.setText(dateFormat.format(ecoDrive.startDate) + " - " + dateFormat.format(ecoDrive.endDate));
        } else {
            summaryHeader.setVisibility(View.VISIBLE);
            ecoDriveDateRange.setText("");
        }

    }

    private void updateActionBar(EcoDrive ecoDrive, UserConfigurationManager userConfigurationManager) {
        String subTitle = "";

        // Without a positive lastModified time, the titles are left as onCreate set them, with no
        // subtitle.
        if (ecoDrive.lastModified.getTime() > 0) {
            // The time uses the user's configured pattern and the date uses the localized medium
            // format, giving the last-updated label, then the time, then the date.
            DateFormat timeFormat = new SimpleDateFormat(userConfigurationManager.getTimeFormat(), Locale.getDefault());
            DateFormat dateFormat = DateFormatCompat.getLocalizedMediumDateFormat(this);

            subTitle = getResources().getString(R.string.obu__page_ecoDrive_lastUpdated)
                    + " " + timeFormat.format(ecoDrive.lastModified) + " " + dateFormat.format(ecoDrive.lastModified);
            setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_ecoDrive_ecoDrive), subTitle);
        }
    }

    /**
     * Binds the vehicle stream to this activity and subscribes on the io scheduler;
     * INVALID_VEHICLE emissions are ignored, so the screen stays without fragments set up until a
     * real vehicle arrives.
     */
    private void initializeCurrentVehicleUpdateObsersable() {
        this.currentVehicleUpdateSubscription = AndroidObservable.bindActivity(this, this.currentVehicleProvider
                .getCurrentVehicleUpdates()).subscribeOn(Schedulers.io()).subscribe(new Action1<Vehicle>() {
            @Override
            public void call(final Vehicle vehicle) {

                if (!CurrentVehicleProvider.INVALID_VEHICLE.equals(vehicle)) {
                    final Vehicle _vehicle = vehicle;

                    // addFragment is posted through a Handler rather than called inside the
                    // callback, so it runs as a later message on that Handler's looper.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            addFragment(_vehicle);
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackNavigation(true);
        showProgressDialog(true);
        setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__page_ecoDrive_ecoDrive), null);
        // The layout must be set before the findViewById calls below.
        ThemeUtil.setContentWithLayout(this, R.layout.eco_drive_activity);

        initializeCurrentVehicleUpdateObsersable();

        this.ecoDriveDateRange = (TextView) this.findViewById(R.id.eco_drive_date_range);
        this.scrollView = (ScrollView) this.findViewById(R.id.eco_drive_scroll_view);
        this.tabsHeader = (LinearLayout) this.findViewById(R.id.eco_drive_tabs_header);

        SegmentedControlButton tripDetailsButton = (SegmentedControlButton) this
                .findViewById(R.id.eco_drive_trip_details_tab);
        RadioGroup tabsGroup = (RadioGroup) findViewById(R.id.eco_drive_tabs_group);
        // Trip details is checked to match the pane addFragment shows by default.
        tabsGroup.check(R.id.eco_drive_trip_details_tab);
        // Each tab listener re-sizes the panes, shows only its own pane of the three, forces a
        // relayout, then scrolls to 7 px past the tab header's top.
        tripDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                arrangeFragments();

                ecoDriveInfoFragment.setVisible(false);
                ecoDriveScoreHistoryFragment.setVisible(false);
                ecoDriveTripDetailsFragment.setVisible(true);
                scrollView.invalidate();
                scrollView.requestLayout();
                scrollView.scrollTo(0, tabsHeader.getTop() + 7);
            }
        });

        SegmentedControlButton scoreHistoryButton = (SegmentedControlButton) this
                .findViewById(R.id.eco_drive_score_history_tab);
        // Same steps as the trip details tab, but shows the score history pane.
        scoreHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrangeFragments();

                ecoDriveInfoFragment.setVisible(false);
                ecoDriveScoreHistoryFragment.setVisible(true);
                ecoDriveTripDetailsFragment.setVisible(false);
                scrollView.invalidate();
                scrollView.requestLayout();
                scrollView.scrollTo(0, tabsHeader.getTop() + 7);
            }
        });

        SegmentedControlButton infoButton = (SegmentedControlButton) this.findViewById(R.id.eco_drive_info_tab);
        // Same steps again, but shows the info pane.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrangeFragments();

                ecoDriveInfoFragment.setVisible(true);
                ecoDriveScoreHistoryFragment.setVisible(false);
                ecoDriveTripDetailsFragment.setVisible(false);
                scrollView.invalidate();
                scrollView.requestLayout();
                scrollView.scrollTo(0, tabsHeader.getTop() + 7);
            }
        });

    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Eco Drive Screen";
    }

    /**
     * Shows or hides, according to on, a dialog the user cannot cancel, using the shared
     * please-wait and user-info retrieval strings.
     */
    public void showProgressDialog(boolean on) {
        super.showNonCancellableProgressDialog(on, getResources().getString(R.string.obu__common_pleaseWait), getResources()
                .getString(R.string.obu__dialog_common_userInfoRetrieveAction));
    }

}
