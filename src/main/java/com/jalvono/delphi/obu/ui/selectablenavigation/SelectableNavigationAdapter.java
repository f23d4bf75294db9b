/*
 * Backs the action-bar navigation spinner with a list of title and subtitle items. setItems
 * replaces the adapter's own list and signals the change. The base adapter then asks newView or
 * newDropDownView for a row and bindView or bindDropDownView to fill it. The closed spinner and
 * its open dropdown use different layouts but are filled the same way, and both layouts must
 * contain views with ids title and subtitle.
 */
package com.jalvono.delphi.obu.ui.selectablenavigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.BindableAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectableNavigationAdapter extends BindableAdapter<SelectableNavigationViewItem> {
    /**
     * This list belongs to the adapter, and setItems copies entries into it. Later changes to the
     * caller's list structure do not show until setItems is called again.
     */
    private List<SelectableNavigationViewItem> items = new ArrayList<SelectableNavigationViewItem>();

    public SelectableNavigationAdapter(Context context) {
        super(context);
    }

    public void setItems(List<SelectableNavigationViewItem> items) {
        // Clearing before addAll makes the new list replace the old one rather than extend it. An
        // empty argument leaves the spinner with no rows.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectableNavigationViewItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot rather than a vehicle, and its
        // meaning changes after each setItems call.
        return i;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // The layout used for each item in the Actionbar
        return inflater.inflate(R.layout.actionbar_spinner_item, container, false);
    }

    @Override
    public void bindView(SelectableNavigationViewItem item, int position, View view) {
        final TextView title = (TextView) view.findViewById(R.id.title);
        // Both bind methods read the same two fields, so closed and dropdown rows always show the
        // same text for an item.
        title.setText(item.title);

        final TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setText(item.subtitle);
    }

    @Override
    public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        // The layout used for each item in the dropdown in the Actionbar
        return inflater.inflate(R.layout.actionbar_spinner_dropdown_item, container, false);
    }

    @Override
    public void bindDropDownView(SelectableNavigationViewItem item, int position, View view) {
        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(item.title);

        final TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setText(item.subtitle);
    }
}
