/*
 * Draws a circular geofence region in the view and, in editable mode, four handles that the user
 * drags to change the radius while the center stays fixed. Size changes place the center and
 * derive a first radius from the coverage fraction. Each layout pass moves the handles onto the
 * circle, so changes request a layout as well as a redraw. Every radius change passes the bounds
 * check in updateGeofenceRadius.
 */
package com.jalvono.delphi.obu.ui.map.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.graphics.Point;

import roboguice.util.Ln;

public class CircularGeofenceView extends GeofenceView {

	/**
	 * Circle center in view pixels; starts at (0,0) and is moved to the view's middle on each size
	 * change.
	 */
	private Point center;
	private Point point;

	private int fillColor;
	private int borderColor;

	private int editFillColor;
	private int editBorderColor;

	private float anchorRadius;
	private float strokeWidth;

	private float radius;
	private float coverage;

	private Point centerBeforeEdit;
	private float radiusBeforeEdit;

	private boolean isResizing;

	private Paint paint;

	private AnchorPoint leftAnchor;
	private AnchorPoint topAnchor;
	private AnchorPoint rightAnchor;
	private AnchorPoint bottomAnchor;

	public CircularGeofenceView(Context context) {
		super(context);
		init(context, null);
	}

	public CircularGeofenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircularGeofenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		center.set(w >> 1, h >> 1); // Divide by 2 using shift bitwise operator.
		// A zero radius means none has been set or restored; for example 800x600 with coverage 0.5
		// gives length 600, a 300 px diameter and radius 150.
		if (radius == 0.0f) {

			int length = Math.min(getMeasuredWidth(), getMeasuredHeight());
			radius = (int)(length * coverage) >> 1;

		} else if (center.x+radius > w) {
			radius = w - center.x;

		} else if (center.y+radius > h) {
			radius = h - center.y;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Handles are repositioned here, so any change to center or radius must request a layout
		// for them to follow.
		updateAnchors();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		drawCircularRegion(canvas);

		// isInEditMode is true in the layout editor preview, so the handles show there as well.
		if (isInEditableMode() || isInEditMode()) {
			drawAnchors(canvas);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if ( Bundle.class.isInstance(state) ) {

			final Bundle args = (Bundle)state;
			center = args.getParcelable("center");
			radius = args.getFloat("radius", 0.0f);
			centerBeforeEdit = args.getParcelable("center_before_edit");
			radiusBeforeEdit = args.getFloat("radius_before_edit");

			// The nested state is GeofenceView's Bundle, which restores the editable flag;
			// EMPTY_STATE then goes up because View's own restore accepts only its saved-state
			// class, not a Bundle.
			super.onRestoreInstanceState(args.getParcelable("superState"));
		}

		super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle args = new Bundle();
		args.putParcelable("superState", super.onSaveInstanceState());
		args.putParcelable("center", center);
		args.putFloat("radius", radius);
		args.putParcelable("center_before_edit", centerBeforeEdit);
		args.putFloat("radius_before_edit", radiusBeforeEdit);

		return args;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean intercept = false;

		// Outside editable mode, returning false leaves the gesture to views beneath; in editable
		// mode every event is consumed.
		if (isInEditableMode()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (isResizing) {
						isResizing = false;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (isResizing) {
						// The radius follows the finger's distance from the center: center
						// (400,300) and touch (520,460) give sqrt(120²+160²) = 200, kept if within
						// bounds.
						final int dist = centerDistanceFrom(event.getX(), event.getY());
						updateGeofenceRadius(dist);
					}
					break;

				case MotionEvent.ACTION_DOWN:
					// Resizing starts only when the press lands on a handle; a press elsewhere is
					// still consumed but changes nothing.
					isResizing = isIntersectingWithAnchors(event);
					break;
			}

			intercept = true;
		}

		return intercept;
	}

	@Override
	public void saveBeforeEditState() {
		centerBeforeEdit = new Point(center);
		radiusBeforeEdit = radius;
	}

	@Override
	public void restoreBeforeEditState() {
		if (centerBeforeEdit != null) {
			setCenter(centerBeforeEdit);
		}

		// Zero means no snapshot was taken; the restore goes through setRadius, so a saved radius
		// that now fails the bounds check is dropped.
		if (radiusBeforeEdit > 0) {
			setRadius(radiusBeforeEdit);
		}
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		this.invalidate();
		this.requestLayout();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		this.invalidate();
		this.requestLayout();
	}

	public void setEditFillColor(int editFillColor) {
		this.editFillColor = editFillColor;
		this.invalidate();
		this.requestLayout();
	}

	public void setEditBorderColor(int editBorderColor) {
		this.editBorderColor = editBorderColor;
		this.invalidate();
		this.requestLayout();
	}

	public void setCoverage(float coverage) {
		// coverage is read only when onSizeChanged finds a zero radius, so it shapes the circle
		// only before a radius exists.
		this.coverage = coverage;
		this.invalidate();
		this.requestLayout();
	}

	public Point getCenter() {
		return new Point(center.x, center.y);
	}

	public void setCenter(Point center) {
		this.center.set(center.x, center.y);
		requestLayout();
		invalidate();
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		updateGeofenceRadius(radius);
	}

	/**
	 * Accepts a radius only if the right and bottom edges stay more than 15dp inside the view and
	 * the radius is at least 50dp; at density 2.0, width 800 and center x 400, it must be under
	 * 370 and at least 100.
	 */
	private boolean isRespectingMinMaxBounds(float radius) {

		final float paddingInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				getContext().getResources().getDisplayMetrics());

		final float minInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getContext().getResources().getDisplayMetrics());

		final boolean respectBounds =
				center.x + radius < getWidth() - paddingInPixels &&
				center.y + radius < getHeight() - paddingInPixels &&
				radius >= minInPixels;

		return respectBounds;
	}

	private int centerDistanceFrom(float x, float y) {
		return (int)Math.sqrt(Math.pow(center.x - x, 2.0) + Math.pow(center.y - y, 2.0));
	}

	private boolean isIntersectingWithAnchors(MotionEvent event) {
		return leftAnchor.intersects(event.getX(), event.getY()) ||
			   topAnchor.intersects(event.getX(), event.getY()) ||
			   rightAnchor.intersects(event.getX(), event.getY()) ||
			   bottomAnchor.intersects(event.getX(), event.getY());
	}

	private void updateGeofenceRadius(float radius) {
		// A rejected radius is ignored, so dragging past a limit leaves the circle at the last
		// accepted size.
		if (isRespectingMinMaxBounds(radius)) {
			this.radius = radius;
			Ln.d("new radius %s", radius);

			requestLayout();
			invalidate();
		}
	}

	private void init(Context context, AttributeSet attrs) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Without attributes, colors, stroke, handle radius and coverage keep Java zero defaults,
        // so onSizeChanged derives a zero radius.
        if (attrs != null) {

			TypedArray array = context.getTheme().obtainStyledAttributes(
					attrs, R.styleable.CircularGeofenceView, 0, 0 );

			try {

				final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

				fillColor = array.getColor(R.styleable.CircularGeofenceView_fillColor, 0);
				editFillColor = array.getColor(R.styleable.CircularGeofenceView_editFillColor, 0);

				borderColor = array.getColor(R.styleable.CircularGeofenceView_borderColor, 0);
				editBorderColor = array.getColor(R.styleable.CircularGeofenceView_editBorderColor, 0);

				strokeWidth = array.getDimension(R.styleable.CircularGeofenceView_lineWidth,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));

				anchorRadius = array.getDimension(R.styleable.CircularGeofenceView_anchorRadius,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics));

				coverage = array.getFloat(R.styleable.CircularGeofenceView_coverage, 0.5f);
				if (coverage < 0.0f || coverage > 1.0f) {
					throw new IllegalArgumentException("Invalid coverage.  Value should be between 0.0f - 1.0f");
				}
			} finally {

				array.recycle();
			}
		}

		center = new Point(0, 0);
		point = new Point();

		// Handles take editBorderColor, strokeWidth and anchorRadius at construction, so they are
		// built after the attributes are read and later setter calls do not change them.
		leftAnchor = new AnchorPoint(getContext(), point, anchorRadius, Color.WHITE,
				editBorderColor, strokeWidth);

		topAnchor = new AnchorPoint(getContext(), point, anchorRadius, Color.WHITE,
				editBorderColor, strokeWidth);

		rightAnchor = new AnchorPoint(getContext(), point, anchorRadius, Color.WHITE,
				editBorderColor, strokeWidth);

		bottomAnchor = new AnchorPoint(getContext(), point, anchorRadius, Color.WHITE,
				editBorderColor, strokeWidth);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private void drawCircularRegion(Canvas canvas) {

		final int drawBorderColor = isInEditableMode() ? editBorderColor : borderColor;
		final int fillColorToDraw = isInEditableMode() ? editFillColor : fillColor;

		Ln.d("draw region with radius %s", radius);

		// draw fill color
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColorToDraw);
		canvas.drawCircle(center.x, center.y, radius, paint);

		// draw border
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(drawBorderColor);
		canvas.drawCircle(center.x, center.y, radius, paint);
	}

	private void drawAnchors(Canvas canvas) {
		leftAnchor.onDraw(canvas);
		topAnchor.onDraw(canvas);
		rightAnchor.onDraw(canvas);
		bottomAnchor.onDraw(canvas);
	}

	private void updateAnchors() {
		// With center (400,300) and radius 150, the handles go to (250,300), (400,150), (550,300)
		// and (400,450); the int cast truncates any fraction of the radius.
		point.set((int)(center.x - radius), center.y);
		leftAnchor.setCenter(point);

		point.set(center.x, (int)(center.y - radius));
		topAnchor.setCenter(point);

		point.set((int)(center.x + radius), center.y);
		rightAnchor.setCenter(point);

		point.set(center.x, (int)(center.y + radius));
		bottomAnchor.setCenter(point);
	}

}
