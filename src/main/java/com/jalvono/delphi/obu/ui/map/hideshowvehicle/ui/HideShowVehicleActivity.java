/*
 * Screen where the user picks which vehicles the location map shows, with every decision left to
 * the injected presenter. onCreate wires the list and three buttons to presenter calls, then
 * starts the presenter with the user id and force-save flag. The presenter sends results back
 * through setVehicles, setTitle, navigateBack and displayQuickMessage, and the private adapter
 * keeps its own list of rows taken from setVehicles. A row click does not change the row itself;
 * the presenter answers with a new list.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.BindableAdapter;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose which vehicles the location map shows. Expects the extra "user_id"; with
 * EXTRA_FORCE_SAVE the presenter trims the visible vehicles to the maximum and saves at once.
 */
public class HideShowVehicleActivity extends DelphiMenuActivity implements HideShowVehicleView {

    public static final String EXTRA_FORCE_SAVE = "force_save";

    @Inject
    private HideShowVehiclePresenter hideShowVehiclePresenter;

    private VehicleAdapter vehicleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and buttons looked up below come from this layout, so it has to be set before
        // any findViewById call.
        ThemeUtil.setContentWithLayout(this, R.layout.hide_show_vehicle_activity);

        vehicleAdapter = new VehicleAdapter(this);
        ListView vehicleList = (ListView) findViewById(R.id.hide_show_vehicle_list);
        vehicleList.setAdapter(vehicleAdapter);
        // Rows are shown in the presenter's order, so the position indexes its list. Disabled rows
        // are not clickable.
        vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the checked state shown before the click, read from the adapter's list;
                // the check box is not toggled here, so the row changes only when the presenter
                // sends new items through setVehicles.
                hideShowVehiclePresenter.onVehicleItemClicked(position, vehicleAdapter.getItem(position).isChecked);
            }
        });

        findViewById(R.id.hide_show_vehicle_current_only_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShowVehiclePresenter.onShowCurrentVehicleOnly();
            }
        });
        findViewById(R.id.hide_show_vehicle_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShowVehiclePresenter.onCancelClicked();
            }
        });
        findViewById(R.id.hide_show_vehicle_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShowVehiclePresenter.onSaveClicked();
            }
        });

        // init runs before attach in onResume, so the presenter has its user id and flag before it
        // gets a view. A missing "user_id" extra arrives as null and a missing EXTRA_FORCE_SAVE as
        // false.
        hideShowVehiclePresenter.init(getIntent().getStringExtra("user_id"), getIntent().getBooleanExtra(EXTRA_FORCE_SAVE, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with detach in onPause, so the presenter holds this view only while the screen is
        // in the foreground.
        hideShowVehiclePresenter.attach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideShowVehiclePresenter.detach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideShowVehiclePresenter.destroy();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Hide Show Vehicles Screen";
    }

    @Override
    public void setVehicles(List<HideShowVehicleViewItem> items) {
        vehicleAdapter.setItems(items);
    }

    @Override
    public void setTitle(String title) {
        setTitlesAndFontAfterToolbarRendered(title, null);
    }

    @Override
    public void navigateBack() {
        finish();
    }

    @Override
    public void displayQuickMessage(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * One row per vehicle: check box, title, subtitle and the "connected" label when there is one.
     */
    private static class VehicleAdapter extends BindableAdapter<HideShowVehicleViewItem> {
        private final List<HideShowVehicleViewItem> items = new ArrayList<HideShowVehicleViewItem>();

        VehicleAdapter(Context context) {
            super(context);
        }

        /**
         * The rows are replaced, not merged, and notifyDataSetChanged makes the ListView rebind
         * its visible rows, so a click position matches the presenter's latest list.
         */
        void setItems(List<HideShowVehicleViewItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HideShowVehicleViewItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever setItems changes the order.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView check isEnabled for each row, which keeps
            // disabled rows from being clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !getItem(position).isDisabled;
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.hide_show_vehicle_list_item, container, false);
        }

        @Override
        public void bindView(HideShowVehicleViewItem item, int position, View view) {
            // Every field is set on each bind because the view may be recycled from another
            // vehicle's row; a field left unset would keep that vehicle's value.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.hide_show_vehicle_item_checkbox);
            checkBox.setChecked(item.isChecked);
            checkBox.setEnabled(!item.isDisabled);

            TextView title = (TextView) view.findViewById(R.id.hide_show_vehicle_item_title);
            title.setText(item.title);
            title.setEnabled(!item.isDisabled);

            TextView subtitle = (TextView) view.findViewById(R.id.hide_show_vehicle_item_subtitle);
            subtitle.setText(item.subtitle);
            subtitle.setEnabled(!item.isDisabled);

            TextView connected = (TextView) view.findViewById(R.id.hide_show_vehicle_item_connected);
            connected.setText(item.connected);
            // Visibility is set both ways for recycled rows: a view reused from a connected
            // vehicle hides its label when this item's connected text is null.
            connected.setVisibility(item.connected == null ? View.GONE : View.VISIBLE);
        }
    }
}
