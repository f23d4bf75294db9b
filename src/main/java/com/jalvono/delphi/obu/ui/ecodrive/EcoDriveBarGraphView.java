package com.jalvono.delphi.obu.ui.ecodrive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;

/**
 * Horizontal bar graph. A value's X is a percentage giving the bar length, and its Y is the row
 * index. Horizontal labels are not drawn.
 */
public class EcoDriveBarGraphView extends GraphView {

    private boolean drawValuesOnTop;
    private int valuesOnTopColor = Color.WHITE;

    /**
     * a basic bargraph-view
     *
     * @param context  context
     * @param attrs    attributes
     */
    public EcoDriveBarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // BORDER is a shared static, so every GraphView drawn afterwards uses 7. Only this
        // constructor sets it.
        GraphViewConfig.BORDER = 7;

        // remove the view that currently exists within the class
        if (this.viewVerLabels != null) {
            // The base label view is swapped for EcoDriveBarVerLabelsView. The content view is
            // removed and added again so it stays after the labels in the layout order.
            this.removeView(this.viewVerLabels);
        }

        if (this.graphViewContentView != null) {
            this.removeView(this.graphViewContentView);
        }

        // add the view that we know we want to have
        this.viewVerLabels = new EcoDriveBarVerLabelsView(context);
        this.addView(this.viewVerLabels);
        this.addView(this.graphViewContentView);
    }

    /**
     * constructor
     *
     * @param context   context
     * @param title     title
     */
    public EcoDriveBarGraphView(Context context, String title) {
        super(context, title);

        // remove the view that currently exists within the class
        if (this.viewVerLabels != null) {
            this.removeView(this.viewVerLabels);
        }

        if (this.graphViewContentView != null) {
            this.removeView(this.graphViewContentView);
        }

        // add the view that we know we want to have
        this.viewVerLabels = new EcoDriveBarVerLabelsView(context);
        this.addView(this.viewVerLabels);
        this.addView(this.graphViewContentView);
    }

    @Override
    protected void drawHorizontalLabels(Canvas canvas, float border, float horstart, float height, String[] horlabels,
                                        float graphwidth) {
        // return nothing to prevent the drawing of horizontal labels...
    }

    @Override
    public void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float graphwidth, float graphheight,
                           float border, double minX, double minY, double diffX, double diffY, float horstart,
                           GraphViewSeries.GraphViewSeriesStyle style) {
        // height of one row on the y-axis
        float rowheight = graphheight / values.length;
        float offset = 0.0F;

        // paint single bars
        paint.setStrokeWidth(style.thickness);

        for (int i = 0; i < values.length; i++) {
            // x values are percentages
            float ratX = (float) (values[i].getX() - 0.0) / 100.0F;
            float x = ratX * (graphwidth - 7.0F); // We make space for the Value text on the X-axis

            // hook for value-dependent colors
            if (style.getValueDependentColor() != null) {
                paint.setColor(style.getValueDependentColor().get(values[i]));
            } else {
                paint.setColor(style.color);
            }

            // Example: Y = 2, rowheight 60, border 7 gives top 127. With thickness 50, bottom =
            // 127 + 50*60/100 - 1 = 156.
            float top = (float) (values[i].getY() * rowheight) + border - offset;

            float left = horstart;
            float bottom = (float) values[i].getY() * rowheight + border + (style.thickness * (rowheight) / 100.0f - 1)
                    - offset;

            canvas.drawRect(left, top, x, bottom, paint);

            if (drawValuesOnTop) {
                top -= 4;
                if (top <= border) {
                    top += border + 4;
                }

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(valuesOnTopColor);
            }
        }
    }

    /**
     * get if values get drawn on top
     *
     * @return the draw-values-on-top flag
     */
    public boolean getDrawValuesOnTop() {
        return drawValuesOnTop;
    }

    /**
     * @return the color of values above the bars
     */
    public int getValuesOnTopColor() {
        return valuesOnTopColor;
    }

    /**
     * Set whether values should be drawn on top of the bars.
     *
     * @param drawValuesOnTop the draw-values-on-top flag
     */
    public void setDrawValuesOnTop(boolean drawValuesOnTop) {
        this.drawValuesOnTop = drawValuesOnTop;
    }

    /**
     * Set the color of the values above the bars.
     *
     * @param valuesOnTopColor color of the values above the bars
     */
    public void setValuesOnTopColor(int valuesOnTopColor) {
        this.valuesOnTopColor = valuesOnTopColor;
    }

    /**
     * Vertical labels, each centred in its own row of the label area.
     */
    public class EcoDriveBarVerLabelsView extends VerLabelsView {
        public EcoDriveBarVerLabelsView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStrokeWidth(0);
            paint.setTextSize(dipToPixel(getGraphViewStyle().getTextSize()));
            // Measured once and cached. The longest label is chosen by character count, and the "|
            // " prefix adds padding to the measured width.
            if (labelTextHeight == null || verLabelTextWidth == null) {
                // find out the largest string
                String longestLabel = "";

                for (int i = 0; i < verlabels.length; i++) {
                    if (verlabels[i].length() > longestLabel.length()) {
                        longestLabel = verlabels[i];
                    }
                }
                longestLabel = "|  " + longestLabel;

                paint.getTextBounds(longestLabel, 0, longestLabel.length(), textBounds);
                labelTextHeight = textBounds.height();

                verLabelTextWidth = textBounds.width();
            }
            // update styles
            if (getGraphViewStyle().getVerticalLabelsWidth() == 0 && getLayoutParams().width != (verLabelTextWidth
                    + GraphViewConfig.BORDER)) {
                setLayoutParams(new LinearLayout.LayoutParams((int) (verLabelTextWidth + GraphViewConfig.BORDER), LinearLayout.LayoutParams.MATCH_PARENT));
            } else if ((getGraphViewStyle().getVerticalLabelsWidth() != 0) && (getGraphViewStyle().getVerticalLabelsWidth() != getLayoutParams().width)) {
                setLayoutParams(new LinearLayout.LayoutParams(getGraphViewStyle().getVerticalLabelsWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }

            float border = GraphViewConfig.BORDER;
            border += labelTextHeight;
            float height = getHeight();
            // Example: height 300, BORDER 7 and labelTextHeight 13 give border 20 and graphheight
            // 260.
            float graphheight = height - (2 * border);
            // Labels are generated only when none were set. Static labels ignore
            // setNumVerticalLabels.
            if (verlabels == null) {
                verlabels = generateVerlabels(graphheight);
            } else if (getGraphViewStyle().getNumVerticalLabels() > 0) {
                Log.w("GraphView", "when you use static labels (via setVerticalLabels) the labels will just be shown exactly in that way, that you have set it. setNumVerticalLabels does not have any effect.");
            }

            paint.setTextAlign(getGraphViewStyle().getVerticalLabelsAlign());
            int labelsWidth = this.getWidth();
            int labelsOffset = 0;
            // Moves the text anchor to match the alignment: the right edge for RIGHT, the middle
            // for CENTER.
            if (getGraphViewStyle().getVerticalLabelsAlign() == Paint.Align.RIGHT) {
                labelsOffset = labelsWidth;
            } else if (getGraphViewStyle().getVerticalLabelsAlign() == Paint.Align.CENTER) {
                labelsOffset = labelsWidth / 2;
            }

            float rowHeight = graphheight / verlabels.length;


            // just insert provided values as is
            for (int i = 0; i < verlabels.length; i++) {
                // Example: rowHeight 52, border 20 and i = 1 give y = 52 + 20 + 26 = 98, the row's
                // centre.
                float y = ((i) * rowHeight) + border + rowHeight / 2;

                // set the label color
                paint.setColor(graphViewStyle.getVerticalLabelsColor());

                String[] labelLines = verlabels[i].split("\n");
                for (int li = 0; li < labelLines.length; li++) {
                    // The last line sits at y and earlier lines stack upward by 1.1 × text size.
                    // With 2 lines at size 20, the first line is at y - 22.
                    float y2 = y - (labelLines.length - li - 1) * graphViewStyle.getTextSize() * 1.1f;
                    canvas.drawText(labelLines[li], labelsOffset, y2, paint);
                }
            }
            // Restores the default alignment on the shared paint for later draws.
            paint.setTextAlign(Paint.Align.LEFT);
        }

    }

}
