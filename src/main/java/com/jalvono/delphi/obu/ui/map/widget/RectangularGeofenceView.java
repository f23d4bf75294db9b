/*
 * Draws a rectangular geofence region centered in the view and, in editable mode, four handles at
 * the edge midpoints. Dragging the top or bottom handle resizes the height and the left or right
 * handle the width, about the center. Size changes recenter the rectangle or build a first square
 * from the coverage fraction, and each layout pass moves the handles, so changes call
 * requestLayout.
 */
package com.jalvono.delphi.obu.ui.map.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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

public class RectangularGeofenceView extends GeofenceView {

	private Point center;
	private Point point;
	private Rect rect;

	private int fillColor;
	private int borderColor;

	private int editFillColor;
	private int editBorderColor;

	private float anchorRadius;
	private float strokeWidth;

	private float coverage;

	private Paint paint;

	private Rect rectBeforeEdit;

	private AnchorPoint leftAnchor;
	private AnchorPoint topAnchor;
	private AnchorPoint rightAnchor;
	private AnchorPoint bottomAnchor;

	/**
	 * Axis chosen on ACTION_DOWN and read on each ACTION_MOVE while isResizing is true.
	 */
	private Direction resizeDirection;
	private boolean isResizing;

	private static enum Direction {
		TOP_BOTTOM, LEFT_RIGHT,
	}

	public RectangularGeofenceView(Context context) {
		super(context);
		init(context, null);
	}

	public RectangularGeofenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RectangularGeofenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		center.set(w >> 1, h >> 1); // Divide by 2 using shift bitwise operator.

		// All-zero edges mean no rectangle yet: 800x600 with coverage 0.5 gives half 150 and rect
		// (250,150,550,450).
		if (rect.left == 0 && rect.top == 0 && rect.right == 0 && rect.bottom == 0) {
			final int length = Math.min(getMeasuredWidth(), getMeasuredHeight());
			final int half = (int)(length * coverage) >> 1;

			rect.left = center.x - half;
			rect.top = center.y - half;
			rect.right = center.x + half;
			rect.bottom = center.y + half;
		} else {
			// An existing rectangle keeps its size and is moved onto the new center; one centered
			// at (300,200) with new center (400,300) shifts by (100,100).
			rect.offset(center.x - rect.centerX(), center.y - rect.centerY());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Handles sit on the rect edges at the center lines, so they are moved after each layout.
		updateAnchors();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawRectangularRegion(canvas);

		if (isInEditableMode() || isInEditMode()) {
			drawAnchors(canvas);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle args = new Bundle();
		args.putParcelable("superState", super.onSaveInstanceState());
		args.putParcelable("center", center);
		args.putParcelable("rect", rect);
		args.putParcelable("rect_before_edit", rectBeforeEdit);

		return args;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if ( Bundle.class.isInstance(state) ) {
			final Bundle args = (Bundle)state;
			center = (Point)args.getParcelable("center");
			rect = (Rect)args.getParcelable("rect");
			rectBeforeEdit = args.getParcelable("rect_before_edit");

			// GeofenceView's nested Bundle restores the editable flag; EMPTY_STATE then goes up
			// because View's own restore accepts only its saved-state class.
			super.onRestoreInstanceState(args.getParcelable("superState"));
		}

		super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean intercept = false;

		// Outside editable mode, returning false leaves events to views beneath; in editable mode
		// every event is consumed.
		if (isInEditableMode()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Top and bottom handles are tested first, so a press that hits both a
					// vertical and a horizontal handle resizes the height.
					if (topAnchor.intersects(event.getX(), event.getY()) ||
						bottomAnchor.intersects(event.getX(), event.getY())) {
						isResizing = true;
						resizeDirection = Direction.TOP_BOTTOM;
					} else if (leftAnchor.intersects(event.getX(), event.getY()) ||
							   rightAnchor.intersects(event.getX(), event.getY())) {
						isResizing = true;
						resizeDirection = Direction.LEFT_RIGHT;
					}

					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (isResizing) {
						isResizing = false;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (isResizing) {
						switch (resizeDirection) {
							case TOP_BOTTOM:
								// The half-height is the rounded finger distance from the center
								// row, applied above and below, then held to at least 50 px and 50
								// px from the view edges; with center y 300 and height 600, y 120
								// gives top 120 and bottom 480, y 280 gives 250 and 350, and y 10
								// gives 50 and 550.
								int verticalHalf = Math.abs(center.y - (int) (event.getY() + 0.5f));
								rect.top = center.y - verticalHalf;

								if (rect.top > center.y - 50) {
									rect.top = center.y - 50;
								}

								rect.bottom = center.y + verticalHalf;
								if (rect.bottom < center.y + 50) {
									rect.bottom = center.y + 50;
								}

								if (rect.top < 50) {
									rect.top = 50;
								}

								if (rect.bottom > getHeight() - 50) {
									rect.bottom = getHeight() - 50;
								}

								break;

							case LEFT_RIGHT:
								// The same rule on the x axis: the half-width is at least 50 px
								// and the edges stay 50 px inside the view; these limits are raw
								// pixels, not dp.
								int horizontalHalf = Math.abs(center.x - (int) (event.getX() + 0.5f));
								rect.left = center.x - horizontalHalf;

								if (rect.left > center.x - 50) {
									rect.left = center.x - 50;
								}

								rect.right = center.x + horizontalHalf;
								if (rect.right < center.x + 50) {
									rect.right = center.x + 50;
								}

								if (rect.left < 50) {
									rect.left = 50;
								}

								if (rect.right > getWidth() - 50) {
									rect.right = getWidth() - 50;
								}

								break;
						}

						// requestLayout makes onLayout move the handles to the new edges.
						invalidate();
						requestLayout();
					}
					break;
			}

			intercept = true;
		}

		return intercept;
	}

	@Override
	public void saveBeforeEditState() {
		rectBeforeEdit = new Rect(rect);
	}

	@Override
	public void restoreBeforeEditState() {
		if (rectBeforeEdit != null) {
			// Only values are copied; cancelEditableMode in GeofenceView then requests the layout
			// and redraw.
			rect.set(rectBeforeEdit);
		}
	}

	public Point[] getPoints() {
		// Corners run clockwise from the top-left (top-left, top-right, bottom-right,
		// bottom-left), each as a new Point.
		final Point[] points = {
			new Point(rect.left,  rect.top),
			new Point(rect.right, rect.top),
			new Point(rect.right, rect.bottom),
			new Point(rect.left,  rect.bottom)
		};

		return points;
	}

	public void setPoints(Point[] points) {
		// top left
		rect.left = points[0].x;
		rect.top  = points[0].y;

		// bottom right
		rect.right = points[1].x;
		rect.bottom = points[3].y;

		requestLayout();
		invalidate();
	}

	private void init(Context context, AttributeSet attrs) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Without attributes, colors, stroke, handle radius and coverage keep Java zero defaults,
        // so onSizeChanged builds a zero-size rectangle at the center.
        if (attrs != null) {

			TypedArray array = context.getTheme().obtainStyledAttributes(
					attrs, R.styleable.RectangularGeofenceView, 0, 0 );

			try {

				final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

				fillColor = array.getColor(R.styleable.RectangularGeofenceView_fillColor, 0);
				editFillColor = array.getColor(R.styleable.RectangularGeofenceView_editFillColor, 0);

				borderColor = array.getColor(R.styleable.RectangularGeofenceView_borderColor, 0);
				editBorderColor = array.getColor(R.styleable.RectangularGeofenceView_editBorderColor, 0);

				strokeWidth = array.getDimension(R.styleable.RectangularGeofenceView_lineWidth,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));

				anchorRadius = array.getDimension(R.styleable.RectangularGeofenceView_anchorRadius,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics));

				coverage = array.getFloat(R.styleable.RectangularGeofenceView_coverage, 0.5f);
				if (coverage < 0.0f || coverage > 1.0f) {
					throw new IllegalArgumentException("Invalid coverage.  Value should be between 0.0f - 1.0f");
				}

			} finally {

				array.recycle();
			}
		}

		center = new Point(0, 0);
		point = new Point();
		rect = new Rect();

		// Handles take editBorderColor, strokeWidth and anchorRadius at construction, so they are
		// built after the attributes are read.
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

	private void drawRectangularRegion(Canvas canvas) {

		final int drawBorderColor = isInEditableMode() || isInEditMode() ? editBorderColor : borderColor;
		final int fillColorToDraw = isInEditableMode() || isInEditMode() ? editFillColor : fillColor;

		Ln.d("draw rect region with left: %s, top: %s, right: %s, bottom: %s", rect.left, rect.top, rect.right, rect.bottom);

		// draw fill color
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColorToDraw);
		canvas.drawRect(rect, paint);

		// draw border
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(drawBorderColor);
		canvas.drawRect(rect, paint);
	}

	private void drawAnchors(Canvas canvas) {
		leftAnchor.onDraw(canvas);
		topAnchor.onDraw(canvas);
		rightAnchor.onDraw(canvas);
		bottomAnchor.onDraw(canvas);
	}

	private void updateAnchors() {
		// With rect (250,150,550,450) and center (400,300), the handles go to (250,300),
		// (400,150), (550,300) and (400,450).
		point.set(rect.left, center.y);
		leftAnchor.setCenter(point);

		point.set(center.x, rect.top);
		topAnchor.setCenter(point);

		point.set(rect.right, center.y);
		rightAnchor.setCenter(point);

		point.set(center.x, rect.bottom);
		bottomAnchor.setCenter(point);
	}
}
