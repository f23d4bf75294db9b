/*
 * Rx action that writes each emitted vehicle into the activity's action bar title, plus subtitle
 * when showSubtitle is set.
 */
package com.jalvono.delphi.obu.ui;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;

import rx.functions.Action1;

class ActivityTitleUpdater implements Action1<Vehicle> {

    DelphiActivity activity;
    boolean showSubtitle;

    @Override
    public void call(Vehicle vehicle) {
        activity.updateActivityTitleWithVehicleInfo(vehicle, showSubtitle);
    }
}
