/*
 * Contract through which the alert fragment passes arguments, lifecycle and clicks to its
 * presenter.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.os.Bundle;

public interface VehicleAlertPresenter {
  void init(Bundle savedInstanceState);

  void attach(VehicleAlertsView view);

  void detach();

  void onClearClicked();

  void onAlertClicked(int alertId);

}
