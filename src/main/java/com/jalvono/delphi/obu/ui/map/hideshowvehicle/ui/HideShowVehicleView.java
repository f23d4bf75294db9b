/*
 * Screen contract the presenter drives: list contents, title, leaving, short messages.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui;

import java.util.List;

public interface HideShowVehicleView {
    void setVehicles(List<HideShowVehicleViewItem> items);

    void setTitle(String format);

    void navigateBack();
    
    void displayQuickMessage(String format);
}
