/*
 * List adapter that renders each DrawerMenuItem with its own row layout plus optional title and
 * icon overrides.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;

public class NavigationDrawerAdapter extends ArrayAdapter<DelphiNavigationDrawer.DrawerMenuItem> {

    public NavigationDrawerAdapter(final Context context) {
        // Resource 0 is never used because getView inflates each item's own layoutRes.
        super(context, 0);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DelphiNavigationDrawer.DrawerMenuItem menuItem = getItem(position);

        // A new view is inflated on every call and convertView is not reused, because rows can
        // differ in layout.
        View rowView = LayoutInflater.from(getContext()).inflate(menuItem.layoutRes, null);

        // The layout's row_title is replaced only when customText is non-empty; null or empty
        // keeps the layout text.
        if (!TextUtils.isEmpty(menuItem.customText)) {
                TextView rowTitle = (TextView) rowView.findViewById(R.id.row_title);
                rowTitle.setText(menuItem.customText);
        }

        // Integer.MIN_VALUE is the sentinel for no custom icon, leaving the layout's row_icon as
        // it is.
        if (menuItem.customIconResoucreId != Integer.MIN_VALUE) {
            ImageView rowIcon = (ImageView) rowView.findViewById(R.id.row_icon);
            rowIcon.setImageResource(menuItem.customIconResoucreId);
        }

        return rowView;
    }
}
