/*
 * Routes a click on a drawer row to that row's DrawerMenuItem, passing the activity given at
 * construction to its select method.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.view.View;
import android.widget.AdapterView;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private DelphiMenuActivity activity;

    public DrawerItemClickListener(DelphiMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The cast relies on the list's adapter being the NavigationDrawerAdapter set by
        // DelphiNavigationDrawer.
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) parent.getAdapter();

        DelphiNavigationDrawer.DrawerMenuItem menuItem = adapter.getItem(position);
        menuItem.select(activity);
    }
}
