/*
 * Declares the presenter contract for the hide/show screen: loading, view attachment and teardown,
 * and the user actions the view forwards.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui;

public interface HideShowVehiclePresenter {
    void init(String userId, boolean forceSave);

    void attach(HideShowVehicleView view);

    void destroy();

    void detach();

    void onSaveClicked();

    void onCancelClicked();

    void onShowCurrentVehicleOnly();

    void onVehicleItemClicked(int position, boolean currentCheckedState);
}
