/*
 * Contract for tracking which vehicle is selected: one change listener, a selected check, and the
 * current selected vehicle id.
 */
package com.jalvono.delphi.obu.domain.interactor.monitor;

public interface SelectedVehicleMonitor {

	public interface OnSelectedVehicleChangedListener {
		void onSelectedVehicleChanged(int vehicleId);
	}

	void setOnSelectedVehicleChangedListener(OnSelectedVehicleChangedListener listener);

	void removeOnSelectedVehicleChangedListener();

	boolean isAnyVehicleSelected();

	int getCurrentlySelectedVehicleId();
}
