/*
 * Holds the callback interface for drawer open and close events.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

public interface DrawerStateMonitor {

    public interface DrawerStateChangedListener {
        void onDrawerOpened();
        void onDrawerClosed();
    }
}
