/*
 * Stand-in for Google Maps: a marker image, given as a bitmap or as a drawable resource. No image
 * at all stands for the default marker, a red dot.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /**
     * A resource is drawn into a bitmap on first use.
     */
    Bitmap getBitmap(Resources resources) {
        if (bitmap == null) {
            Drawable drawable;
            if (resourceId != 0) {
                drawable = resources.getDrawable(resourceId);
            } else {
                ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                int size = Math.round(16 * resources.getDisplayMetrics().density);
                dot.setIntrinsicWidth(size);
                dot.setIntrinsicHeight(size);
                dot.getPaint().setColor(Color.RED);
                drawable = dot;
            }
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
