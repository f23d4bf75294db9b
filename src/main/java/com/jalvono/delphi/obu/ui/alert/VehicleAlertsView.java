/*
 * Callbacks the alert presenter uses to show items, switch list and empty message, and confirm
 * deletes.
 */
package com.jalvono.delphi.obu.ui.alert;

import java.util.ArrayList;
import java.util.List;

public interface VehicleAlertsView {

    void addAlerts(List<VehicleAlertListItem> vehicleAlertListItems);

    void showNoAlertsMessage();

    void showListView();

    void confirmDeleteAlerts(ArrayList<String> alertIds);

}
