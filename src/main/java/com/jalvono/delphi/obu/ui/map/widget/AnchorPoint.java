/*
 * Draws a small round handle, a filled disc with a border, at a movable center and tests whether a
 * touch lands near it. The geofence views place four of these on their shape's edges and hit-test
 * them to start a resize.
 */
package com.jalvono.delphi.obu.ui.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jalvono.delphi.obu.ui.graphics.Point;

public class AnchorPoint {

	private float radius;
	private Point center;
	private Paint paint;
	private float strokeWidth;
	private int fillColor;
	private int borderColor;
	private int touchForgiveness;

	/**
	 * Builds its own Point from the argument, and setCenter writes coordinates into that object,
	 * so a caller may reuse one Point to position several handles.
	 */
	public AnchorPoint(Context context, Point center, float radius, int fillColor, int borderColor, float strokeWidth) {
		this.center = new Point(center);
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.strokeWidth = strokeWidth;
		this.radius = radius;

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        touchForgiveness = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics) + 0.5f);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawCircle(center.x, center.y, radius, paint);

		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawCircle(center.x, center.y, radius, paint);
	}

	public void setCenter(Point center) {
		this.center.set(center.x, center.y);
	}

	/**
	 * Tests a square box, not a circle, with a 6dp slack added to the radius: with radius 10 and
	 * slack 12 px, a touch up to 22 px away on each axis hits, corners included.
	 */
	public boolean intersects(float x, float y) {
		return ( Math.abs(center.x - x) <= radius+touchForgiveness &&
				Math.abs(center.y - y)  <= radius+touchForgiveness);
	}
}
