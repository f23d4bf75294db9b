/*
 * Stand-in for the sliding-up panel library's SlidingUpPanelLayout, in the early API this app calls
 * (collapsePane, expandPaneToAnchor, setSlidingEnabled); the releases served today renamed those members.
 * The first child fills the layout; the second is the panel at the bottom, of which PANEL_HEIGHT_DP shows when
 * collapsed and all shows when anchored. It moves only through those two calls: dragging is not offered.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Told where the panel is: slideOffset 0 is fully open, 1 is collapsed.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private static final int PANEL_HEIGHT_DP = 68;

    private final int panelHeight;
    private float slideOffset = 1f;
    private int coveredFadeColor;
    private boolean slidingEnabled = true;
    private PanelSlideListener panelSlideListener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = Math.round(PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
        invalidate();
    }

    public void setSlidingEnabled(boolean enabled) {
        // The flag is only stored and nothing here reads it; in the library, turning sliding off
        // stops the user from dragging the panel.
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void collapsePane() {
        slideTo(1f);
        if (panelSlideListener != null) {
            panelSlideListener.onPanelCollapsed(getPanel());
        }
    }

    public void expandPaneToAnchor() {
        slideTo(0f);
        if (panelSlideListener != null) {
            panelSlideListener.onPanelAnchored(getPanel());
        }
    }

    private View getPanel() {
        return getChildAt(1);
    }

    /**
     * The offset jumps straight to its end value and onPanelSlide fires once. The library instead
     * animates the panel there and reports onPanelSlide for each step of the slide.
     */
    private void slideTo(float offset) {
        slideOffset = offset;
        requestLayout();
        invalidate();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(getPanel(), offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = i == 1 && child.getLayoutParams().height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View main = getChildAt(0);
        if (main != null) {
            main.layout(0, 0, r - l, height);
        }
        View panel = getPanel();
        if (panel != null) {
            int panelFullHeight = panel.getMeasuredHeight();
            int range = Math.max(0, panelFullHeight - panelHeight);
            int top = height - panelFullHeight + Math.round(slideOffset * range);
            panel.layout(0, top, r - l, top + panelFullHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = getPanel();
        if (coveredFadeColor != 0 && panel != null && slideOffset < 1f) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), panel.getTop());
            canvas.drawColor(coveredFadeColor);
            canvas.restore();
        }
    }
}
