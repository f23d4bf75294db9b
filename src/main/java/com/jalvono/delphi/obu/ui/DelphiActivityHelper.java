/*
 * Lifecycle hooks DelphiActivity forwards to, plus lookups for user id, dialog style and map
 * provider.
 */
package com.jalvono.delphi.obu.ui;

public interface DelphiActivityHelper {

    void onCreate();

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    int getAlertDialogStyleId();

    String getAuthenticatedUserId();

    String getMapProvider();

}
