/*
 * Contract for watching one vehicle's cached alerts: select the vehicle, then observe each
 * refreshed list.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;

import java.util.List;

import rx.Observable;

public interface VehicleAlertProvider {

    void monitor(final String vehicleId);
    Observable<List<VehicleAlert>> getAlertsUpdates();
}
