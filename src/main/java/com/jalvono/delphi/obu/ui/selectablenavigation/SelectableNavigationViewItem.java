package com.jalvono.delphi.obu.ui.selectablenavigation;

/**
 * One vehicle entry of the action-bar spinner.
 */
public class SelectableNavigationViewItem {

    public final String title;
    public final String subtitle;
    /**
     * True for the entry of the current vehicle.
     */
    public final boolean isSelected;

    public SelectableNavigationViewItem(String title, String subtitle, boolean isSelected) {
        this.title = title;
        this.subtitle = subtitle;
        this.isSelected = isSelected;
    }
}
