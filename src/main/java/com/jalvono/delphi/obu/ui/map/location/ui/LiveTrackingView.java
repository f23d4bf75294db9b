/*
 * Callbacks the presenter uses to drive the map screen: switching between the vehicle and live
 * tracking panels, the countdown label, progress bar, toasts and dialogs shown by tag, and marker
 * selection.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.support.v4.app.DialogFragment;

public interface LiveTrackingView {
  void setCurrentVehicleLiveTracking(boolean isLiveTracking);

  void showSelectedVehiclePanel();

  void showLiveTrackingPanel();

  void onLiveTrackingStarted();

  void showNoConnectivityToast();

  void closeSlidingPanel();

  void updateCountdownLabel(String countdownValue);

  void showProgressBar(boolean visible);

  void invalidateOptionsMenu();

  void showToast(int textResId, int duration);

  void showDialog(DialogFragment dialog, String dialogTag);

  void activateSelectedMarker(String vehicleId);
}
