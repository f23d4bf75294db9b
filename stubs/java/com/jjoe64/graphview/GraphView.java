// Stand-in for GraphView 3.x (com.jjoe64.graphview): a graph made of a vertical labels view and a content
// view (grid, horizontal labels and the series, which subclasses draw in drawSeries).
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends LinearLayout {

    public static class GraphViewConfig {
        /** Space in px kept around the graph, shared by every graph. */
        public static float BORDER = 20;
    }

    public static class GraphViewData implements GraphViewDataInterface {
        private final double x;
        private final double y;
        private final Object tag;

        /**
         * @param x    x value
         * @param y    y value
         * @param tag  any object to keep with the value (e.g. its colour), or null
         */
        public GraphViewData(double x, double y, Object tag) {
            this.x = x;
            this.y = y;
            this.tag = tag;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public Object getTag() {
            return tag;
        }
    }

    /**
     * Labels of the y-axis, one at each horizontal grid line from the top (max) to the bottom (min).
     */
    public class VerLabelsView extends View {
        public VerLabelsView(Context context) {
            super(context);
            setLayoutParams(new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float border = getLabelBorder();
            float graphheight = getHeight() - 2 * border;
            String[] labels = verlabels != null ? verlabels : generateVerlabels(graphheight);

            verLabelTextWidth = 0;
            for (String label : labels) {
                verLabelTextWidth = Math.max(verLabelTextWidth, (int) paint.measureText(label));
            }
            int width = graphViewStyle.getVerticalLabelsWidth() != 0 ? graphViewStyle.getVerticalLabelsWidth()
                    : (int) (verLabelTextWidth + GraphViewConfig.BORDER);
            if (getLayoutParams().width != width) {
                setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            Paint.Align align = graphViewStyle.getVerticalLabelsAlign();
            float x = align == Paint.Align.RIGHT ? getWidth() : align == Paint.Align.CENTER ? getWidth() / 2f : 0;
            paint.setTextAlign(align);
            paint.setColor(graphViewStyle.getVerticalLabelsColor());
            for (int i = 0; i < labels.length; i++) {
                float y = border + spread(i, labels.length, graphheight) + labelTextHeight / 2f;
                canvas.drawText(labels[i], x, y, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Draws the grid, the horizontal labels and the series.
     */
    private class GraphViewContentView extends View {
        GraphViewContentView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float border = getLabelBorder();
            float height = getHeight();
            float graphwidth = getWidth() - 1;
            float graphheight = height - 2 * border;

            if (graphViewStyle.getGridStyle() != GraphViewStyle.GridStyle.NONE) {
                int rows = (verlabels != null ? verlabels : generateVerlabels(graphheight)).length;
                paint.setStrokeWidth(0);
                paint.setColor(graphViewStyle.getGridColor());
                for (int i = 0; i < rows; i++) {
                    float y = border + spread(i, rows, graphheight);
                    canvas.drawLine(0, y, graphwidth, y, paint);
                }
            }
            if (horlabels != null) {
                drawHorizontalLabels(canvas, border, 0, height, horlabels, graphwidth);
            }

            double minX = extreme(false, false);
            double minY = getMinY();
            for (GraphViewSeries s : series) {
                drawSeries(canvas, s.values, graphwidth, graphheight, border, minX, minY,
                        extreme(false, true) - minX, getMaxY() - minY, 0, s.style);
            }
        }
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Rect textBounds = new Rect();
    protected VerLabelsView viewVerLabels;
    protected View graphViewContentView;
    protected GraphViewStyle graphViewStyle = new GraphViewStyle();
    /** Labels of the y-axis; null to generate them from the Y bounds. */
    protected String[] verlabels;
    /** Height and width in px of the label text; null until measured again after a change. */
    protected Integer labelTextHeight;
    protected Integer verLabelTextWidth;
    private String[] horlabels;
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private boolean manualYAxis;
    private double manualMaxY;
    private double manualMinY;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addViews(context);
    }

    /**
     * @param context  context
     * @param title    title (not drawn by this stand-in)
     */
    public GraphView(Context context, String title) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addViews(context);
    }

    private void addViews(Context context) {
        viewVerLabels = new VerLabelsView(context);
        addView(viewVerLabels);
        graphViewContentView = new GraphViewContentView(context);
        addView(graphViewContentView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Draws the values of one series into the graph area, which starts at (horstart, border).
     *
     * @param diffX  max X minus min X of all series
     * @param diffY  max Y minus min Y (the manual bounds when set)
     */
    protected abstract void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float graphwidth,
                                       float graphheight, float border, double minX, double minY, double diffX,
                                       double diffY, float horstart, GraphViewSeries.GraphViewSeriesStyle style);

    /**
     * Draws the labels spread evenly from horstart to horstart + graphwidth below the graph, with a
     * vertical grid line at each.
     */
    protected void drawHorizontalLabels(Canvas canvas, float border, float horstart, float height, String[] horlabels,
                                        float graphwidth) {
        paint.setStrokeWidth(0);
        for (int i = 0; i < horlabels.length; i++) {
            float x = horstart + spread(i, horlabels.length, graphwidth);
            if (graphViewStyle.getGridStyle() != GraphViewStyle.GridStyle.NONE) {
                paint.setColor(graphViewStyle.getGridColor());
                canvas.drawLine(x, border, x, height - border, paint);
            }
            // The first and last labels are kept inside the view.
            paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == horlabels.length - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            paint.setColor(graphViewStyle.getHorizontalLabelsColor());
            canvas.drawText(horlabels[i], x, height - GraphViewConfig.BORDER / 2, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * @return labels from the max down to the min Y, about one for every three text heights
     */
    protected String[] generateVerlabels(float graphheight) {
        int count = Math.max(2, (int) (graphheight / (3 * paint.getTextSize())) + 1);
        double max = getMaxY();
        double min = getMinY();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = format.format(max - (max - min) * i / (count - 1));
        }
        return labels;
    }

    protected float dipToPixel(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    public GraphViewStyle getGraphViewStyle() {
        return graphViewStyle;
    }

    public void setGraphViewStyle(GraphViewStyle graphViewStyle) {
        this.graphViewStyle = graphViewStyle;
        labelTextHeight = null;
        verLabelTextWidth = null;
        redraw();
    }

    /**
     * @param verlabels  labels from the top down, or null to generate them
     */
    public void setVerticalLabels(String[] verlabels) {
        this.verlabels = verlabels;
        labelTextHeight = null;
        verLabelTextWidth = null;
        redraw();
    }

    public void setHorizontalLabels(String[] horlabels) {
        this.horlabels = horlabels;
        redraw();
    }

    /**
     * This stand-in does not scroll or scale, so there is no touch handling to turn off.
     */
    public void setDisableTouch(boolean disableTouch) {
    }

    public void addSeries(GraphViewSeries series) {
        this.series.add(series);
        redraw();
    }

    public void removeAllSeries() {
        series.clear();
        redraw();
    }

    /**
     * Fixes the Y bounds instead of taking them from the values.
     */
    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYAxis = true;
        redraw();
    }

    private void redraw() {
        viewVerLabels.invalidate();
        graphViewContentView.invalidate();
    }

    /**
     * Sets the label text size on paint and returns the space kept above and below the graph.
     */
    private float getLabelBorder() {
        paint.setTextSize(dipToPixel(graphViewStyle.getTextSize()));
        if (labelTextHeight == null) {
            paint.getTextBounds("0", 0, 1, textBounds);
            labelTextHeight = textBounds.height();
        }
        return GraphViewConfig.BORDER + labelTextHeight;
    }

    private double getMaxY() {
        return manualYAxis ? manualMaxY : extreme(true, true);
    }

    private double getMinY() {
        return manualYAxis ? manualMinY : extreme(true, false);
    }

    /**
     * @return the smallest or largest X or Y of all series, 0 when there are no values
     */
    private double extreme(boolean y, boolean max) {
        double result = Double.NaN;
        for (GraphViewSeries s : series) {
            for (GraphViewDataInterface value : s.values) {
                double v = y ? value.getY() : value.getX();
                if (Double.isNaN(result) || (max ? v > result : v < result)) {
                    result = v;
                }
            }
        }
        return Double.isNaN(result) ? 0 : result;
    }

    /**
     * @return offset of item i of count spread evenly over length, both ends included
     */
    private static float spread(int i, int count, float length) {
        return count > 1 ? length * i / (count - 1) : 0;
    }
}
