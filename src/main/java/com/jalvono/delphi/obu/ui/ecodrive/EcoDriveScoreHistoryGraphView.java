package com.jalvono.delphi.obu.ui.ecodrive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;

/**
 * Line graph of the score history. Each series is a line through its values in array order, dashed
 * when its style has a dash effect. A dot marks each value only when data points are on for both the
 * graph and the series.
 */
public class EcoDriveScoreHistoryGraphView extends GraphView {

    private boolean drawDataPoints;

    /**
     * constructor
     *
     * @param context   context
     * @param title     title
     */
    public EcoDriveScoreHistoryGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    public void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float graphwidth, float graphheight,
                           float border, double minX, double minY, double diffX, double diffY, float horstart,
                           GraphViewSeries.GraphViewSeriesStyle style) {
        Path line = new Path();

        paint.setColor(style.color);
        paint.setStrokeWidth(style.thickness);

        for (int i = 0; i < values.length; i++) {
            // Example: minY 30, diffY 70, graphheight 260 and border 20 put a score of 65 at y = 150.
            float x = horstart + (float) ((values[i].getX() - minX) / diffX) * graphwidth;
            float y = border + graphheight - (float) ((values[i].getY() - minY) / diffY) * graphheight;

            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }

            if (drawDataPoints && style.drawDataPoints) {
                canvas.drawCircle(x, y, style.thickness * 2, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(style.getDashPathEffect());
        canvas.drawPath(line, paint);
        // Restores the defaults on the shared paint for later draws.
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
    }

    /**
     * Set whether a dot is drawn on each value of the series whose style asks for it.
     *
     * @param drawDataPoints the draw-data-points flag
     */
    public void setDrawDataPoints(boolean drawDataPoints) {
        this.drawDataPoints = drawDataPoints;
    }
}
