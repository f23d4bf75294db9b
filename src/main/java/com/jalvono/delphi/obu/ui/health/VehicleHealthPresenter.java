/*
 * Lifecycle contract the health fragment calls: init, attach, detach, destroy.
 */
package com.jalvono.delphi.obu.ui.health;

import android.os.Bundle;

public interface VehicleHealthPresenter {
    void init(Bundle args);
    void attach(VehicleHealthView vehicleHealthView);
    void detach();
    void destroy();
}
