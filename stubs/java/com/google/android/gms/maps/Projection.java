/*
 * Stand-in for Google Maps: converts between screen points of the map view and coordinates. It is
 * a linear mapping around the camera target: at zoom z, 256 dp * 2^z span 360 degrees of
 * longitude, and a degree of latitude is 1/cos(latitude) times as long (as on a Mercator map near
 * the target). The centre of the view, less the map padding, shows the target.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng target;
    /** Pixels per degree of longitude. */
    private final double scale;
    private final double cos;
    private final float centerX;
    private final float centerY;

    Projection(CameraPosition camera, int width, int height, Rect padding, float density) {
        target = camera.target;
        scale = 256 * density * Math.pow(2, camera.zoom) / 360;
        cos = Math.cos(Math.toRadians(target.latitude));
        centerX = padding.left + (width - padding.left - padding.right) / 2f;
        centerY = padding.top + (height - padding.top - padding.bottom) / 2f;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (location.longitude - target.longitude) * scale),
                (int) Math.round(centerY - (location.latitude - target.latitude) * scale / cos));
    }

    LatLng fromScreen(float x, float y) {
        return new LatLng(target.latitude - (y - centerY) * cos / scale, target.longitude + (x - centerX) / scale);
    }
}
