/*
 * Runs the dealer screen: one content container shows either the user's saved default dealer, the
 * search form or the search results, and presenter callbacks decide which of these to swap in, add
 * to or replace with a dialog. The first choice comes from a local lookup in addFragment, and the
 * first onResume then asks the server for a fresh default dealer. The presenter is attached in
 * onResume and detached in onPause, so callbacks only reach this activity while it is resumed.
 * Paging uses two shared fields: the results view registered by performNextPageSearch and the
 * has-more-pages flag from the latest result set.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.model.dealer.Dealers;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.analytics.Tracker;

import roboguice.util.Ln;

public class DealerActivity extends DelphiMenuLoaderActivity implements DealerView {

    @Inject
    private DealerPresenter dealerPresenter;

    @Inject
    private Tracker tracker;

    private String userId;

    private String vehicleId;

    /**
     * Results view that last asked for another page; later result pages are appended to it instead
     * of replacing the fragment.
     */
    private DealerSearchResultsView viewFragment;

    /**
     * Copied from hasNextPage of the latest non-empty result set; performNextPageSearch asks the
     * presenter only while this is true.
     */
    private boolean lastSearchHasMorePages;

    /**
     * Lets onResume start the server refresh of the default dealer once per activity instance, not
     * on every return from a pause.
     */
    private boolean firstLoad = true;

    /**
     * Chooses between the settings-style toolbar with a back arrow and the vehicle title with the
     * navigation drawer.
     */
    private boolean launchedFromSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationList(false);
        userId = getAuthenticatedUserId();

        final Bundle extraBundle = getIntent().getExtras();

        if (extraBundle != null) {
            // Bundle.getBoolean gives false when the extra is absent, so the drawer layout is the
            // default.
            launchedFromSettings = extraBundle.getBoolean("com.jalvono.delphi.extra.dealers.launched.from.settings");
        }
    }

    @Override
    public void addFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // vehicleId is filled only from the saved state here; performServiceUrlQuery later
            // passes it to the presenter.
            vehicleId = savedInstanceState.getString("vehicleId");
        }
        if (launchedFromSettings) {
            enableBackNavigation(true);
            setTitlesAndFontAfterToolbarRendered(getString(R.string.obu__common_dealerSettings), null);

        }
        else {

            updateActivityTitleWithSelectedVehicleId(vehicleId, true);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            delphiNavigationDrawer.getDrawerToggle().syncState();

        }

        // Synchronous local lookup, so a stored default dealer can be shown at once, before the
        // server refresh that onResume starts.
        final Dealer initialDefaultDealer = dealerPresenter.queryForDefaultDealer(userId);

        // Check to see if a default dealer exists in the database.
        if (initialDefaultDealer != null) {

            // If it does, then display it
            showDefaultDealerFragment(initialDefaultDealer);
        }
        else {

            // If not then load the search fragment.
            showDealerSearchFragmentNoBackStack();
        }
        delphiNavigationDrawer.getDrawerToggle().syncState();
    }

    @SuppressWarnings("unused")
    public void showDealerSearchFragment() {
        getDealerSearchFragmentTransaction().addToBackStack(null).commitAllowingStateLoss();
        delphiNavigationDrawer.getDrawerToggle().syncState();
    }

    public void showDealerSearchFragmentNoBackStack() {
        getDealerSearchFragmentTransaction().commitAllowingStateLoss();
        delphiNavigationDrawer.getDrawerToggle().syncState();
    }

    /**
     * Replaces the content container with a new search fragment that receives the intent extras;
     * each caller decides on the back stack and commits.
     */
    private FragmentTransaction getDealerSearchFragmentTransaction() {
        return getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.obu__fragment_content,
                     Fragment.instantiate(getApplicationContext(), DealerSearchFragment.class.getName(), getIntent().getExtras()),
                     "DealerSearchFragment");
    }

    private void showDealerSearchResultsFragment(Bundle argsBundle) {
        // The presenter payload, which carries the Dealers parcelable, is merged into the intent
        // extras so the results fragment gets both sets of values.
        Bundle mergedBundle = getIntent().getExtras();
        mergedBundle.putAll(argsBundle);
        // Do this to make the back button go to the search fragment.
        enableBackNavigation(true);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.obu__fragment_content,
                     Fragment.instantiate(getApplicationContext(), DealerSearchResultsFragment.class.getName(), mergedBundle),
                     "DealerSearchResultsFragment")
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    /**
     * Replaces the content only when no DefaultDealerFragment is visible and resumed, so repeated
     * calls do not stack duplicate entries on the back stack.
     */
    private void showDefaultDealerFragment(Dealer defaultDealer) {
        Bundle mergedBundle = getIntent().getExtras();
        mergedBundle.putParcelable("com.jalvono.delphi.extra.dealer.object", defaultDealer);

        if (!isFragmentActive("DefaultDealerFragment")) {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.obu__fragment_content,
                         Fragment.instantiate(getApplicationContext(), DefaultDealerFragment.class.getName(), mergedBundle),
                         "DefaultDealerFragment")
                .addToBackStack("DefaultDealerFragment")
                .commitAllowingStateLoss();
        }
    }

    private void clearBackStack() {
        // Pops entries synchronously, so the history of search and results screens is gone before
        // the default dealer fragment is shown.
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = getBackStackEntryCount();
        for (int i = 0; i <= backStackEntryCount; i++) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attaching first means the progress dialog that refreshDefaultDealer opens goes to this
        // activity.
        dealerPresenter.attach(this);

        if (firstLoad) {
            firstLoad = false;
            dealerPresenter.refreshDefaultDealer(userId);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // With the view dropped, results that arrive while paused are skipped by the presenter's
        // null checks.
        dealerPresenter.detach();
    }

    public void performSearch(String dealerName, String city, String state, String zipcode) {
        dealerPresenter.searchForDealers(dealerName, city, state, zipcode);
    }

    public void performNextPageSearch(DealerSearchResultsView dealerSearchResultsView) {
        // Stored even when no request follows, so a later page can be appended to this view.
        viewFragment = dealerSearchResultsView;
        if (lastSearchHasMorePages) {
            dealerPresenter.performNextPageSearch();
        }
    }

    public void setDefaultDealer(Dealer newDefaultDealer) {
        dealerPresenter.setDefaultDealer(userId, newDefaultDealer);
    }

    private void showNoResultsFound() {
        super.showDialog(AlertDialogFragment.builder(this).title(R.string.obu__dialog_location_geofence_noResult)
            .message(R.string.obu__dealer_searchDealers_noResultsFound)
            .positive(R.string.obu__common_ok, null)
            .cancellable(true, null)
            .build(), "ALERT_DIALOG");
    }

    /**
     * True only while a fragment with the tag exists and is both visible and resumed; a fragment
     * kept on the back stack or still in a transaction counts as inactive.
     */
    private boolean isFragmentActive(String fragTag) {
        boolean isActive = false;
        FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag(fragTag);
        if (fragment != null) {
            isActive = fragment.isVisible() && fragment.isResumed();
        }
        return isActive;
    }

    public String performServiceUrlQuery() {
        // Gives null when userId or vehicleId is empty or no vehicle row matches.
        return dealerPresenter.getServiceUrlQuerystring(userId, vehicleId);
    }

    @Override
    public void processDefaultDealerResults(final Dealer defaultDealer, boolean doHackyBackstackNavFix) {
        // The presenter sets this flag only after a set-default-dealer request, so the new default
        // dealer screen does not sit on top of the search screens.
        if (doHackyBackstackNavFix) {
            clearBackStack();
        }

        if (defaultDealer != null) {
            Ln.d("Default Dealer from Presenter: %s", defaultDealer);

            // An active default dealer screen is updated in place; otherwise it is shown; a null
            // dealer leaves the screen unchanged.
            if (isFragmentActive("DefaultDealerFragment")) {
                DefaultDealerFragment defaultDealerFrag = (DefaultDealerFragment) getSupportFragmentManager().findFragmentByTag("DefaultDealerFragment");

                defaultDealerFrag.updateUi(defaultDealer);
            }
            else {
                showDefaultDealerFragment(defaultDealer);
            }
        }
    }

    @Override
    public void processDealerSearchResults(Bundle payload) {
        Dealers dealers = payload.getParcelable("com.jalvono.delphi.extra.dealers.object");
        enableBackNavigation(true);
        // A null payload or zero records shows the no-results dialog. The first page finds
        // viewFragment null and opens the results fragment; once that fragment has requested page
        // 2 and is active, the new dealers are appended to its list.
        if (dealers != null && dealers.totalRecords != 0) {
            lastSearchHasMorePages = dealers.hasNextPage;
            if (viewFragment != null && isFragmentActive("DealerSearchResultsFragment")) {
                viewFragment.addDealers(dealers);
            }
            else {
                showDealerSearchResultsFragment(payload);
            }
        }
        else {
            showNoResultsFound();
        }

    }

    @Override
    public void showProgressIndicator(final boolean show, int titleToken, int messageToken) {
        super.showNonCancellableProgressDialog(show, titleToken, messageToken);
    }

    @Override
    public void showRefreshingListViewLoadError() {
        if (isFragmentActive("DealerSearchResultsFragment")) {
            // Next-page failures show on the results list instead of as a dialog, and only while
            // that fragment is active.
            viewFragment.setListViewLoadError();
        }
    }

    @Override
    public void showError(String errorMessage, int errorContext) {
        // This handles server errors that we don't have actual error number
        // translations for. Request types: 0 = get default dealer,
        // 1 = set default dealer, 2 = search dealers.
        if (TextUtils.isEmpty(errorMessage) || getString(R.string.obu__error_e99999).equals(errorMessage)) {
            if (errorContext == 2) {
                errorMessage = getString(R.string.obu__dealer_errorAction_searchDealers);
            }
            if (errorContext == 0) {
                errorMessage = getString(R.string.obu__dealer_errorAction_getDefaultDealer);
            }
            if (errorContext == 1) {
                errorMessage = getString(R.string.obu__dealer_errorAction_setDefaultDealer);
            }
        }

        super.showDialog(AlertDialogFragment.builder(this).title(R.string.obu__common_error).message(errorMessage).cancellable(true, null)
            .positive(R.string.obu__common_ok, null).build(), "ALERT_DIALOG");
    }
}
