/*
 * Contract for watching one user's vehicle and streaming its live tracking state and resource
 * status, plus writing the polling flag and disabling live tracking locally.
 */
package com.jalvono.delphi.obu.ui.map.location.model;

import com.jalvono.delphi.obu.data.rest.ResourceStatus;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;

import rx.Observable;

public interface LiveTrackingStateProvider
{

    void monitor(String userId, String vehicleId);

    Observable<LiveTrackingState> getLiveTrackingStateUpdates();

    Observable<ResourceStatus> getLiveTrackingResourceStatusUpdates();

    void updatePollingState(boolean updatePolling);

    void resetLiveTrackingState(String vehicleId);

}
