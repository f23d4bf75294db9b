/*
 * Stand-in for Google Maps: a line through points, drawn on the map 10 px wide.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapObject;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends MapObject {

    private final List<LatLng> points;
    private final int color;

    public Polyline(GoogleMap map, PolylineOptions options) {
        super(map, options.zIndex, options.visible);
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Paint paint) {
        // Always 10 px wide, since this stub has no width setting; Google Maps lets
        // PolylineOptions.width change it.
        fillAndStroke(canvas, paint, path(projection, points), Color.TRANSPARENT, color, 10);
    }
}
