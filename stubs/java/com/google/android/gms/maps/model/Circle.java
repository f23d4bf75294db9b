/*
 * Stand-in for Google Maps: a circle of some metres around a point, drawn on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapObject;
import com.google.android.gms.maps.Projection;

public final class Circle extends MapObject {

    /** Length of a degree of latitude. */
    private static final double METRES_PER_DEGREE = 40007863.0 / 360;

    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Circle(GoogleMap map, CircleOptions options) {
        super(map, options.zIndex, options.visible);
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Paint paint) {
        // Google Maps draws a spherical cap on the Earth; this stub draws a screen circle through
        // the point due north of the centre, for example 1000 m giving about 0.009 degrees of
        // latitude.
        Point c = projection.toScreenLocation(center);
        Point north = projection.toScreenLocation(new LatLng(center.latitude + radius / METRES_PER_DEGREE, center.longitude));
        Path path = new Path();
        path.addCircle(c.x, c.y, c.y - north.y, Path.Direction.CW);
        fillAndStroke(canvas, paint, path, fillColor, strokeColor, strokeWidth);
    }
}
