/*
 * Stand-in for Google Maps: something a GoogleMap draws. Markers, circles, polygons and polylines
 * extend it; the real library has no such class.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class MapObject {

    private final GoogleMap map;
    /** Objects with a higher zIndex are drawn over those with a lower one. */
    final float zIndex;
    protected boolean visible;

    protected MapObject(GoogleMap map, float zIndex, boolean visible) {
        this.map = map;
        this.zIndex = zIndex;
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * Redraws the map after this object changed.
     */
    protected void changed() {
        map.redraw();
    }

    protected Resources getResources() {
        return map.context.getResources();
    }

    /**
     * The screen area that a tap on this object hits, or null: only markers take taps.
     */
    protected RectF bounds(Projection projection) {
        return null;
    }

    protected abstract void draw(Canvas canvas, Projection projection, Paint paint);

    protected static Path path(Projection projection, List<LatLng> points) {
        Path path = new Path();
        for (LatLng point : points) {
            Point p = projection.toScreenLocation(point);
            if (path.isEmpty()) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }

    protected static void fillAndStroke(Canvas canvas, Paint paint, Path path, int fillColor, int strokeColor, float strokeWidth) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }
}
