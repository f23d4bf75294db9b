/*
 * Shows a paged list of dealer search results and lets the user pick one. The first page arrives
 * as a Dealers parcelable in the fragment arguments. Later pages are requested from the hosting
 * DealerActivity when the list asks for more, and they come back through addDealers or
 * setListViewLoadError from DealerSearchResultsView. The hasNextPage flag is shared by these
 * paths: the argument load and each added page set it, and the load-more listener reads it. A
 * row's select button hands its dealer to the activity, and refine search goes back through the
 * activity's back handling.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.model.dealer.Dealers;
import com.jalvono.delphi.obu.ui.BindableAdapter;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.widget.RefreshingListView;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DealerSearchResultsFragment extends DelphiRoboFragment implements DealerSearchResultsView {

    @Inject
    private Tracker tracker;

    private DealersAdapter dealersAdapter;
    private RefreshingListView dealerListView;
    /**
     * Starts false, and it stays false if the arguments carry no dealers or a null flag. When it
     * is false, a load-more request shows the all-loaded footer instead of fetching another page.
     */
    private boolean hasNextPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view on every resume, not only on first creation.
        tracker.send(new AppView("Search Dealers Results"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dealer_search_results_fragment, container, false);
        // A new adapter is built each time the view is created, so the list is refilled from the
        // arguments alone. Pages added later through addDealers are not restored.
        dealersAdapter = new DealersAdapter(getContext());
        dealerListView = (RefreshingListView) rootView
                .findViewById(R.id.dealer_search_results_dealer_list);
        // Sets the two footer messages for the finished state and the failed-load state.
        // setListViewLoadError switches the footer to the second one.
        dealerListView.setUpFooter(R.string.obu__dealer_searchDealers_allSearchResultsLoaded, R.string.obu__dealer_searchDealers_searchError);
        dealerListView.setAdapter(dealersAdapter);
        dealerListView.setOnLoadMoreListener(new RefreshingListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasNextPage) {
                    // The cast requires the host to be a DealerActivity, or it throws
                    // ClassCastException. The fragment passes itself so the activity can call
                    // addDealers or setListViewLoadError when the page arrives.
                    DealerActivity dealerActivity = (DealerActivity) getActivity();
                    dealerActivity.performNextPageSearch(DealerSearchResultsFragment.this);
                } else {
                    dealerListView.showAllLoadedView();
                }
            }
        });
        Button refineSearchButton = (Button) rootView
                .findViewById(R.id.dealer_search_results_refine_search_button);
        refineSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, so leaving this screen follows the
                // back stack.
                getActivity().onBackPressed();
            }
        });
        Bundle args = getArguments();
        if (args != null) {
            Dealers dealers = args.getParcelable("com.jalvono.delphi.extra.dealers.object");
            if (dealers != null) {
                // hasNextPage is a boxed Boolean. The null check avoids an unboxing
                // NullPointerException and leaves the flag at false.
                if (dealers.hasNextPage != null) {
                    hasNextPage = dealers.hasNextPage;
                }
                // setItems clears the list before adding. dealerRecords must be non-null, because
                // ArrayList.addAll throws on null.
                dealersAdapter.setItems(dealers.dealerRecords);
            }
        }

        return rootView;
    }

    @Override
    public void addDealers(Dealers dealers) {
        // Unlike the argument path, there is no null check here, so dealers.hasNextPage must be
        // non-null or unboxing throws.
        hasNextPage = dealers.hasNextPage;
        dealersAdapter.addItems(dealers.dealerRecords);
        dealerListView.onItemsAdded();
    }

    @Override
    public void setListViewLoadError() {
        dealerListView.onLoadError();
    }

    /**
     * Caches a row's views along with the dealer currently bound to it. The single click listener
     * made in newView then reads the right dealer after the row is recycled.
     */
    private static class ViewHolder {
        TextView dealerName;
        TextView dealerAddress;
        Button selectButton;
        Dealer heldDealer;
    }

    private class DealersAdapter extends BindableAdapter<Dealer> {

        /**
         * The adapter owns this list. Positions index into it directly, and getCount reports its
         * size.
         */
        private List<Dealer> items = new ArrayList<Dealer>();

        DealersAdapter(Context context) {
            super(context);
        }

        public void setItems(List<Dealer> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        /**
         * Appends pages in the order they arrive, so earlier results keep their positions.
         */
        void addItems(List<Dealer> newItems) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable across a setItems replacement.
            return position;
        }

        @Override
        public Dealer getItem(int position) {
            return items.get(position);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            View rowView = inflater.inflate(R.layout.dealer_list_item, container, false);
            assert rowView != null;
            final ViewHolder holder = new ViewHolder();
            holder.dealerName = (TextView) rowView
                    .findViewById(R.id.dealer_search_results_listitem_dealer_name);
            holder.dealerAddress = (TextView) rowView
                    .findViewById(R.id.dealer_search_results_listitem_dealer_address);
            holder.selectButton = (Button) rowView
                    .findViewById(R.id.dealer_search_results_listitem_select_button);
            // The listener is attached only once per row view. It reads holder.heldDealer at click
            // time, and bindView refreshes that field on each bind.
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DealerActivity dealerActivity = (DealerActivity) getActivity();
                    dealerActivity.setDefaultDealer(holder.heldDealer);
                }
            });

            rowView.setTag(holder);
            return rowView;
        }

        @Override
        public void bindView(Dealer dealerListViewItem, int position, View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.dealerName.setText(dealerListViewItem.dealerName);

            // Joins the non-empty parts with ", ", adding a separator only after something is
            // already in the builder. For example, address1 "12 Main St", an empty city and state
            // "OH" give "12 Main St, OH". All three empty give "".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(dealerListViewItem.address1)) {
                sb.append(dealerListViewItem.address1);
            }
            if (!TextUtils.isEmpty(dealerListViewItem.city)) {
                sb.append(sb.length() > 0 ? ", " : "").append(dealerListViewItem.city);
            }
            if (!TextUtils.isEmpty(dealerListViewItem.state)) {
                sb.append(sb.length() > 0 ? ", " : "").append(dealerListViewItem.state);
            }
            holder.dealerAddress.setText(sb.toString());
            // Stored last so the select button's listener picks up the dealer now shown in this
            // row.
            holder.heldDealer = dealerListViewItem;
        }
    }
}
