/*
 * Stand-in for Google Maps: a camera move, either to a target and zoom or to fit some bounds.
 */
package com.google.android.gms.maps;

import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera this update leads to on a map view of the given size. Fitting bounds uses the
     * same scale as Projection: 256 dp span 360 degrees of longitude at zoom 0.
     */
    CameraPosition apply(int width, int height, Rect mapPadding, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        if (width == 0 || height == 0) {
            throw new IllegalStateException("The map view has no size yet, so bounds cannot be fitted");
        }
        LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        double cos = Math.cos(Math.toRadians(center.latitude));
        double freeWidth = width - mapPadding.left - mapPadding.right - 2 * padding;
        double freeHeight = height - mapPadding.top - mapPadding.bottom - 2 * padding;
        double zoomX = log2(freeWidth * 360 / (256 * density * (bounds.northeast.longitude - bounds.southwest.longitude)));
        double zoomY = log2(freeHeight * 360 * cos / (256 * density * (bounds.northeast.latitude - bounds.southwest.latitude)));
        return new CameraPosition(center, (float) Math.min(zoomX, zoomY));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
