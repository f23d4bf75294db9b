/*
 * Shows the dealer search form and sends validated input to the hosting DealerActivity, which must
 * be that class because of the cast. A search starts from the button or from the search action of
 * the keyboard on the zip code field; both paths trim the texts, take the abbreviation of the
 * selected state and check the combination, which shows a dialog when it is rejected. Each time
 * the view is created, the state list for the spinner is parsed with Gson from a raw JSON
 * resource.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.State;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

import roboguice.util.Ln;

public class DealerSearchFragment extends DelphiRoboFragment {

    private EditText dealerName;

    private EditText city;

    private Spinner stateSpinner;

    private EditText zipcode;

    private Button searchButton;

    /**
     * Set by the spinner listener; while null, the search sends an empty state abbreviation.
     */
    private State selectedState;

    @Inject
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view with analytics on every resume.
        tracker.send(new AppView("Search Dealers"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vieww = inflater.inflate(R.layout.dealer_search_fragment, container, false);

        dealerName = (EditText) vieww.findViewById(R.id.dealer_search_fragment_dealer_name);
        city = (EditText) vieww.findViewById(R.id.dealer_search_fragment_city);
        stateSpinner = (Spinner) vieww.findViewById(R.id.dealer_search_fragment_state_spinner);
        zipcode = (EditText) vieww.findViewById(R.id.dealer_search_fragment_zipcode);
        searchButton = (Button) vieww.findViewById(R.id.dealer_search_fragment_search_button);

        zipcode.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is handled, after hiding the keyboard; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    performDealerSearch();
                    result = true;
                }
                return result;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performDealerSearch();
            }

        });

        // Attaches all the states to the spinner.
        InputStream inputStream = getContext().getResources().openRawResource(R.raw.us_states);
        InputStreamReader reader = new InputStreamReader(inputStream);
        Gson gson = new Gson();
        State[] stateList;
        try {
            // The finally block closes the reader even when parsing throws, and the parse
            // exception still propagates.
            stateList = gson.fromJson(reader, State[].class);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Ln.w(e, "Could not close states resource.");
            }
        }
        Ln.d("States array loaded.  Size: %s", stateList.length);

        // ArrayAdapter shows each State by its toString value.
        ArrayAdapter<State> adapter = new ArrayAdapter<State>(getContext(), R.layout.dealer_state_spinner_dropdown_item, stateList);
        stateSpinner.setAdapter(adapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Takes the selected item from the adapter view rather than indexing the array
                // with pos.
                selectedState = (State) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return vieww;
    }

    private void performDealerSearch() {
        String dn = dealerName.getText().toString().trim();
        String c = city.getText().toString().trim();
        String z = zipcode.getText().toString().trim();
        String s = "";
        if (selectedState != null) {
            s = selectedState.abbreviation;
        }

        // The validator takes the zip code before the state, but performSearch takes the state
        // before the zip code.
        if (isSearchCriteriaCombinationValid(dn, c, z, s)) {
            ((DealerActivity) getActivity()).performSearch(dn, c, s, z);
        }
    }

    /**
     * A dealer name alone always passes. Without one, the input is rejected when city, zip code
     * and state are all empty, when there is a city but neither a state nor a zip code, or when
     * there is a state but neither a city nor a zip code. A zip code alone passes. These three
     * cases exclude each other, so at most one dialog appears; for example, city "Austin" with no
     * state and no zip code shows the state prompt.
     */
    private boolean isSearchCriteriaCombinationValid(String dn, String c, String z, String s) {
        boolean isValid = true;

        // Dealer Name is used then no other check is needed.
        if (TextUtils.isEmpty(dn)) {
            // City, zip code and state are all empty. Prompt the user for input.
            if (TextUtils.isEmpty(c) && TextUtils.isEmpty(z) && TextUtils.isEmpty(s)) {
                isValid = false;
                showSearchDialog(R.string.obu__dealer_searchDealers_allEmpty);
            }

            // State is empty. Prompt the user to set the state.
            if (TextUtils.isEmpty(z) && !TextUtils.isEmpty(c) && TextUtils.isEmpty(s)) {
                isValid = false;
                showSearchDialog(R.string.obu__dealer_searchDealers_stateEmpty);
            }

            // City is empty. Prompt the user to set the city.
            if (TextUtils.isEmpty(z) && !TextUtils.isEmpty(s) && TextUtils.isEmpty(c)) {
                isValid = false;
                showSearchDialog(R.string.obu__dealer_searchDealers_cityEmpty);
            }
        }

        return isValid;
    }

    private void showSearchDialog(int message) {
        // Uses the same dialog tag as the activity's alerts.
        super.showDialog(AlertDialogFragment.builder(getContext()).title(R.string.obu__dealer_searchDealers_findDealer).message(message)
            .positive(R.string.obu__common_ok, null).cancellable(true, null).build(), "ALERT_DIALOG");
    }
}
