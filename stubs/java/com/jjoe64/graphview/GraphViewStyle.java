// Stand-in for GraphView 3.x (com.jjoe64.graphview): colours, text size and label layout of a graph.
package com.jjoe64.graphview;

import android.graphics.Color;
import android.graphics.Paint;

public class GraphViewStyle {

    public enum GridStyle {
        BOTH, NONE
    }

    private int verticalLabelsWidth;
    private Paint.Align verticalLabelsAlign = Paint.Align.LEFT;
    private float textSize = 14;
    private int gridColor = Color.DKGRAY;
    private int verticalLabelsColor = Color.WHITE;
    private int horizontalLabelsColor = Color.WHITE;
    private GridStyle gridStyle = GridStyle.BOTH;

    /**
     * @return width of the vertical labels in px, 0 to fit the widest label
     */
    public int getVerticalLabelsWidth() {
        return verticalLabelsWidth;
    }

    public void setVerticalLabelsWidth(int verticalLabelsWidth) {
        this.verticalLabelsWidth = verticalLabelsWidth;
    }

    public Paint.Align getVerticalLabelsAlign() {
        return verticalLabelsAlign;
    }

    public void setVerticalLabelsAlign(Paint.Align verticalLabelsAlign) {
        this.verticalLabelsAlign = verticalLabelsAlign;
    }

    /**
     * @return label text size in dip
     */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getVerticalLabelsColor() {
        return verticalLabelsColor;
    }

    public void setVerticalLabelsColor(int verticalLabelsColor) {
        this.verticalLabelsColor = verticalLabelsColor;
    }

    public int getHorizontalLabelsColor() {
        return horizontalLabelsColor;
    }

    public void setHorizontalLabelsColor(int horizontalLabelsColor) {
        this.horizontalLabelsColor = horizontalLabelsColor;
    }

    public GridStyle getGridStyle() {
        return gridStyle;
    }

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
    }

    /**
     * @return always 0: this stand-in has no way to ask for a count, so generated labels follow the
     *         graph height
     */
    public int getNumVerticalLabels() {
        return 0;
    }
}
