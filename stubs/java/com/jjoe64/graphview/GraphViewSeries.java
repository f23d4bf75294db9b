// Stand-in for GraphView 3.x (com.jjoe64.graphview): a series of values and how to draw them.
package com.jjoe64.graphview;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class GraphViewSeries {

    final GraphViewSeriesStyle style;
    final GraphViewDataInterface[] values;

    /**
     * @param description  name of the series (not drawn by this stand-in)
     * @param style        how to draw the values
     * @param values       the values
     */
    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewDataInterface[] values) {
        this.style = style;
        this.values = values;
    }

    public static class GraphViewSeriesStyle {
        public int color = Color.rgb(0, 119, 204);
        public int thickness = 3;
        public boolean drawDataPoints;
        private ValueDependentColor valueDependentColor;
        private DashPathEffect dashPathEffect;

        /**
         * @return the per-value colour, or null when every value takes {@link #color}
         */
        public ValueDependentColor getValueDependentColor() {
            return valueDependentColor;
        }

        public void setValueDependentColor(ValueDependentColor valueDependentColor) {
            this.valueDependentColor = valueDependentColor;
        }

        /**
         * @return the dash pattern of the line, or null for a solid line
         */
        public DashPathEffect getDashPathEffect() {
            return dashPathEffect;
        }

        public void setDashPathEffect(DashPathEffect dashPathEffect) {
            this.dashPathEffect = dashPathEffect;
        }
    }
}
