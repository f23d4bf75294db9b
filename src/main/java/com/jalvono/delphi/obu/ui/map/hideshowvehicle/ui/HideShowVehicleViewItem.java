package com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui;

/**
 * Row state for one vehicle in the hide/show list. Fields are public and mutable so the presenter
 * can change isDisabled after building the item; the constructor's isOn becomes isChecked.
 */
public class HideShowVehicleViewItem {
    public String title;
    public String subtitle;
    /**
     * Null when the vehicle is not connected; otherwise holds the localized connected label.
     */
    public String connected;
    public boolean isChecked;
    public boolean isDisabled;

    public HideShowVehicleViewItem(final String title, final String subtitle, final String connected,
            boolean isOn, boolean isDisabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.connected = connected;
        this.isChecked = isOn;
        this.isDisabled = isDisabled;
    }
}
