/*
 * Stand-in for Google Maps: the map's on-screen controls. The stand-in draws neither zoom controls
 * nor a my-location button, so these settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
