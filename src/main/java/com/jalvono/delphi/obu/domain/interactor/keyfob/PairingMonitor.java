/*
 * Declares the pairing monitor's lifecycle (start, load pairings, release loaders) and the
 * listener callbacks that tell the UI to configure a slot, pair with a token, report that no slot
 * is free, or finish.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

public interface PairingMonitor {

    void startMonitoring(String userId, String vehicleId, String obuId);

    void destroyCursorLoaders();

    void processKeylessRidePairings();


    public static interface OnPairingChangedListener {
        void startConfigurationProcess(int slot);
        void showProgressDialog(boolean isProgressBarVisible);

        void configurationPairingProcessDone();

        void noObuSlotsAvailableForConfigurationPairingProcess();

        void startPairingProcess(String keylessRideToken);
    }
}
