/*
 * Stand-in for Google Maps: a closed shape drawn on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapObject;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends MapObject {

    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Polygon(GoogleMap map, PolygonOptions options) {
        super(map, options.zIndex, options.visible);
        points = new ArrayList<LatLng>(options.points);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Paint paint) {
        // Straight screen edges only: unlike Google Maps, this stub draws no holes and no geodesic
        // edges.
        Path path = path(projection, points);
        path.close();
        fillAndStroke(canvas, paint, path, fillColor, strokeColor, strokeWidth);
    }
}
