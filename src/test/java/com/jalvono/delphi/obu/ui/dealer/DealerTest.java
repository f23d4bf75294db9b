/*
 * Exercises the dealer screens through a Host: the default dealer reached from the drawer, the
 * search opened from settings, the rules the search form enforces, server failures shown as an
 * AlertDialogFragment, and paging through search results. Tests edit the backend's JSON state
 * before signing in, or read it afterwards to see which dealer id became the default. The helpers
 * fill the search form and press search, then read and dismiss the dialog the activity shows under
 * the tag ALERT_DIALOG.
 */
package com.jalvono.delphi.obu.ui.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.State;
import com.jalvono.delphi.obu.ui.widget.RefreshingListView;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealerTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        // Sign-in is left to each test because one test edits the backend's dealers before signing
        // in.
        host = Host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void drawerShowsTheDefaultDealer() throws Exception {
        host.signIn();
        host.drawer(R.layout.slidingmenu_service_and_maintenance);
        assertEquals(DealerActivity.class, host.current().getClass());
        assertEquals("Lakeside Ford", text(R.id.default_dealer_fragment_dealer_name));
        assertEquals("2200 W Maple Rd, Troy, MI 48084", text(R.id.default_dealer_fragment_dealer_address));
        assertEquals("2485550110", text(R.id.default_dealer_fragment_dealer_phone_number));
        assertEquals("https://lakeside-ford.example.com", text(R.id.default_dealer_fragment_dealer_website));
        // Reached from the drawer, locating a nearby dealer is offered while changing the dealer
        // is not; the settings path used below does show that button.
        assertTrue(view(R.id.default_dealer_fragment_locate_nearby_dealer).isShown());
        assertFalse(view(R.id.default_dealer_fragment_change_dealer).isShown());
    }

    @Test
    public void settingsChangeDealerSearchesByStateAndCityAndMakesTheChoiceTheDefault() throws Exception {
        openSearchFromSettings();
        // Arguments are name, city, state abbreviation, ZIP code.
        search("", "Columbus", "OH", "");
        ListView results = (ListView) view(R.id.dealer_search_results_dealer_list);
        // getCount() includes the list's footer views, so they are subtracted to count dealers
        // only.
        assertEquals(1, results.getCount() - results.getFooterViewsCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Buckeye Ford", ((TextView) row.findViewById(R.id.dealer_search_results_listitem_dealer_name)).getText().toString());
        row.findViewById(R.id.dealer_search_results_listitem_select_button).performClick();
        host.settle();

        assertEquals("Buckeye Ford", text(R.id.default_dealer_fragment_dealer_name));
        synchronized (host.backend) {
            assertEquals("D-2001", host.backend.state().get("defaultDealerId").getAsString());
        }
    }

    @Test
    public void aDefaultDealerChoiceTheServerRefusesShowsAnErrorAndLeavesTheDefault() throws Exception {
        openSearchFromSettings();
        search("", "Columbus", "OH", "");
        ListView results = (ListView) view(R.id.dealer_search_results_dealer_list);
        // The failure is set only after the results have loaded, so the search GET succeeds and
        // only the POST that sets the default fails.
        host.backend.failNext("POST", ".*/users/1001/dealer/?", 500, null);
        results.getAdapter().getView(0, null, results).findViewById(R.id.dealer_search_results_listitem_select_button).performClick();
        host.settle();

        assertDialog(R.string.obu__dealer_errorAction_setDefaultDealer);
        synchronized (host.backend) {
            // The refused choice leaves the previous default, D-1001, in the backend's state.
            assertEquals("D-1001", host.backend.state().get("defaultDealerId").getAsString());
        }
    }

    @Test
    public void searchRulesAndFailures() throws Exception {
        openSearchFromSettings();
        // Each incomplete form shows its own message: a city without a state, a state without a
        // city, and nothing at all.
        search("", "Columbus", "", "");
        assertDialog(R.string.obu__dealer_searchDealers_stateEmpty);
        search("", "", "OH", "");
        assertDialog(R.string.obu__dealer_searchDealers_cityEmpty);
        search("", "", "", "");
        assertDialog(R.string.obu__dealer_searchDealers_allEmpty);

        // A ZIP code alone, or a name alone, is enough and is sent alone.
        search("", "", "", "99999");
        // The request carries the page size and only the ZIP code; the empty name, city and state
        // add no parameters.
        assertEquals("/mobile.svc/dealers?pageSize=20&zipcode=99999", host.backend.lastCall("GET", ".*/dealers\\?.*").path);
        assertDialog(R.string.obu__dealer_searchDealers_noResultsFound);

        // A name alone is a valid search, so this request does reach the backend and the 500 it
        // gets is reported as a search failure.
        host.backend.failNext("GET", ".*/dealers\\?.*", 500, null);
        search("Honda", "", "", "");
        assertDialog(R.string.obu__dealer_errorAction_searchDealers);
    }

    @Test
    public void withoutADefaultDealerTheDrawerOpensTheSearchWhoseResultsPageOnAndTheChoiceBecomesTheDefault() throws Exception {
        // With no default dealer, the drawer opens the search. Twenty-one copies of the dealer at
        // index 4 are appended with ids D-90 up to D-920; with the original that makes 22 matches
        // for "Prairie", as the later count expects.
        synchronized (host.backend) {
            host.backend.state().remove("defaultDealerId");
            for (int i = 0; i < 21; i++) {
                JsonObject dealer = host.backend.state().getAsJsonArray("dealers").get(4).getAsJsonObject().deepCopy();
                dealer.addProperty("dealerId", "D-9" + i);
                host.backend.state().getAsJsonArray("dealers").add(dealer);
            }
        }
        host.signIn();
        host.drawer(R.layout.slidingmenu_service_and_maintenance);
        search("Prairie", "", "", "");
        RefreshingListView results = (RefreshingListView) view(R.id.dealer_search_results_dealer_list);
        // The first page holds 20 dealers, the pageSize sent with each search.
        assertEquals(20, results.getCount() - results.getFooterViewsCount());
        results.onLoadMore();
        host.settle();
        assertEquals(22, results.getCount() - results.getFooterViewsCount());
        // Loading more asks for page 2, which brings the last 2 of the 22.
        assertTrue(host.backend.lastCall("GET", ".*/dealers\\?.*").path.endsWith("&pageNumber=2"));
        // Once all 22 are listed, a further onLoadMore must send no request, so the count of
        // recorded calls stays the same.
        int calls = host.backend.calls().size();
        results.onLoadMore();
        host.settle();
        assertEquals(calls, host.backend.calls().size());

        // Row 21 is the last one, the copy appended last (i = 20), hence id D-920.
        results.getAdapter().getView(21, null, results).findViewById(R.id.dealer_search_results_listitem_select_button).performClick();
        host.settle();
        assertEquals("Prairie State Ford", text(R.id.default_dealer_fragment_dealer_name));
        synchronized (host.backend) {
            assertEquals("D-920", host.backend.state().get("defaultDealerId").getAsString());
        }
    }

    private void openSearchFromSettings() throws Exception {
        host.signIn();
        host.drawer(R.layout.slidingmenu_settings);
        // The settings screen's page script is told to load the dealer settings, whose change
        // button leads to the search.
        host.js("loadPage", "{\"setting\":\"dealerSettings\"}");
        view(R.id.default_dealer_fragment_change_dealer).performClick();
        host.settle();
    }

    private void search(String name, String city, String state, String zip) {
        ((EditText) view(R.id.dealer_search_fragment_dealer_name)).setText(name);
        ((EditText) view(R.id.dealer_search_fragment_city)).setText(city);
        ((EditText) view(R.id.dealer_search_fragment_zipcode)).setText(zip);
        // The state whose abbreviation equals the argument is selected; if none matches, the
        // spinner keeps its current selection.
        Spinner states = (Spinner) view(R.id.dealer_search_fragment_state_spinner);
        for (int i = 0; i < states.getCount(); i++) {
            if (((State) states.getItemAtPosition(i)).abbreviation.equals(state)) {
                states.setSelection(i);
            }
        }
        // The form settles before search is pressed, and again after, so the results or a dialog
        // are in place when read.
        host.settle();
        view(R.id.dealer_search_fragment_search_button).performClick();
        host.settle();
    }

    /**
     * The message is read from the fragment's "msg" argument; dismissing and settling removes it
     * so a later check does not find this same dialog.
     */
    private void assertDialog(int message) {
        AlertDialogFragment dialog = (AlertDialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("ALERT_DIALOG");
        assertEquals(host.current().getString(message), dialog.getArguments().getString("msg"));
        dialog.dismiss();
        host.settle();
    }

    private View view(int id) {
        return host.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
