package com.jalvono.delphi.obu.ui.graphics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An {@link android.graphics.Point} with its own CREATOR, so it comes back out of a Parcel as this
 * class.
 */
public class Point extends android.graphics.Point {

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            Point point = new Point();
            point.readFromParcel(in);
            return point;
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    public Point() {
    }

    public Point(int x, int y) {
        super(x, y);
    }

    public Point(android.graphics.Point src) {
        super(src);
    }
}
