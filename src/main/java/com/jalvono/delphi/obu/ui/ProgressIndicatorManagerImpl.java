/*
 * Progress indicator manager whose showProgressIndicator does nothing.
 */
package com.jalvono.delphi.obu.ui;

public class ProgressIndicatorManagerImpl implements ProgressIndicatorManager {

    @Override
    public void showProgressIndicator() {
    }

}
