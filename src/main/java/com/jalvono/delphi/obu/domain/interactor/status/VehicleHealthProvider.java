/*
 * Tracks the diagnostic trouble codes of one selected vehicle and publishes each new list as an
 * observable.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;

import java.util.List;

import rx.Observable;

public interface VehicleHealthProvider {

    void monitor(String selectedVehicleId);

    Observable<List<DiagnosticTroubleCode>> getDtcUpdates();
}
