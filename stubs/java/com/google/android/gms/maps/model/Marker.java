/*
 * Stand-in for Google Maps: a marker on the map, drawn over all shapes. It copies its options when
 * added, so later changes to the options do not reach it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapObject;
import com.google.android.gms.maps.Projection;

public final class Marker extends MapObject {

    private static int count;

    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float anchorU;
    private final float anchorV;
    private BitmapDescriptor icon;
    private float rotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        super(map, Float.POSITIVE_INFINITY, options.visible);
        id = "m" + count++;
        // The position is fixed once the marker is added in this stub, which has no setPosition as
        // Google Maps does.
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        // With no icon this stub draws a plain red dot, where Google Maps shows its default marker
        // pin.
        icon = options.icon != null ? options.icon : new BitmapDescriptor(0, null);
        rotation = options.rotation;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    /**
     * The unrotated image.
     */
    @Override
    protected RectF bounds(Projection projection) {
        Bitmap image = icon.getBitmap(getResources());
        Point p = projection.toScreenLocation(position);
        float left = p.x - anchorU * image.getWidth();
        float top = p.y - anchorV * image.getHeight();
        return new RectF(left, top, left + image.getWidth(), top + image.getHeight());
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Paint paint) {
        RectF bounds = bounds(projection);
        Point p = projection.toScreenLocation(position);
        canvas.save();
        canvas.rotate(rotation, p.x, p.y);
        canvas.drawBitmap(icon.getBitmap(getResources()), bounds.left, bounds.top, null);
        canvas.restore();
    }
}
